/*
 * Binds an array of Emoji entries to list rows, inflating one emoji_list_item per new row. getView
 * reuses recycled rows through a ViewHolder kept in the view tag. It then fills in the entry's
 * formatted size and name, and shows the downloaded label only when Tools reports the entry as
 * downloaded.
 */
package git.hub.font.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import git.hub.font.paid.R;
import git.hub.font.utils.Tools;

public class EmojiAdapter extends ArrayAdapter<Emoji> {

    private LayoutInflater mLayoutInflater;

    public EmojiAdapter(Context context, int resource, Emoji[] objects) {
        super(context, resource, objects);
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.emoji_list_item,
                    parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.mDownloadedView = (TextView) convertView
                    .findViewById(R.id.font_download_label);
            holder.mNameView = (TextView) convertView
                    .findViewById(R.id.font_name);
            holder.mSizeView = (TextView) convertView
                    .findViewById(R.id.font_size);
        } else {
            // A recycled row was created by the branch above, so its tag is always a filled
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        Emoji emoji = this.getItem(position);
        holder.mSizeView.setText(Tools.getSizeString(emoji.size));
        holder.mNameView.setText(emoji.name);
        // Download state is checked on every bind rather than stored, so a row shows the state
        // that held when it was last drawn.
        boolean downloaded = isEmojiDownloaded(emoji);
        holder.mDownloadedView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private boolean isEmojiDownloaded(Emoji emoji) {
        return Tools.isEmojiDownloaded(getContext(), emoji);
    }

    static class ViewHolder {
        TextView mSizeView;
        TextView mDownloadedView;
        TextView mNameView;
    }

}
