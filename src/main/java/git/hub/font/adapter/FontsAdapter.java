/*
 * Shows font rows from a database cursor, starting with no cursor until one is given to the
 * CursorAdapter. newView inflates a row and caches its child views in a ViewHolder tag. bindView
 * reads the current row through FontCursor and fills in name, size, locale and a NEW or HOT badge.
 * It also marks downloaded fonts unless the list comes from downloads, and hands the name view to
 * the TypefaceFetcher with a preview URL built from the row's purl value. A separate position map
 * records checked rows.
 */
package git.hub.font.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import git.hub.font.App;
import git.hub.font.paid.R;
import git.hub.font.provider.font.FontCursor;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.utils.Tools;
import git.hub.font.widget.LocalTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FontsAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;
    private TypefaceFetcher mImageFetcher;
    /**
     * When true, bindView leaves the downloaded label as inflated instead of checking each font.
     */
    private boolean mFromDownload;
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    public FontsAdapter(Context context, TypefaceFetcher fetcher,
            boolean fromDl) {
        super(context, null, true);
        mImageFetcher = fetcher;
        mFromDownload = fromDl;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.font_list_item, parent,
                false);
        final ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.mDecorView = (ImageView) view.findViewById(R.id.font_decor);
        holder.mLanguageView = (LocalTextView) view
                .findViewById(R.id.font_language);
        holder.mNameView = (TextView) view.findViewById(R.id.font_name);
        holder.mSizeView = (TextView) view.findViewById(R.id.font_size);
        holder.mLabel = (TextView) view.findViewById(R.id.font_download_label);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final FontCursor c = new FontCursor(cursor);
        // Clearing the typeface first keeps a recycled row from carrying the previous font's
        // typeface before the fetcher is called for this row.
        holder.mNameView.setTypeface(null);
        holder.mNameView.setText(c.getName());
        holder.mSizeView.setText(getSizeText(c.getSize()));
        holder.mLanguageView.setRawText(c.getLocale());
        holder.mDecorView.setImageResource(getDecorDrawable(c.getLabel()));
        if (!mFromDownload) {
            long fid = c.getFid();
            boolean downloaded = App.isFontDownloaded(fid);
            holder.mLabel.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        }
        String url = Tools.getPreviewFontUrl(c.getPurl());
        mImageFetcher.loadImage(url, holder.mNameView);
    }

    private int getDecorDrawable(String label) {
        // 0 is returned for any label other than exactly "NEW" or "HOT", including null or "new".
        // setImageResource(0) then leaves the row with no badge, clearing any badge left on a
        // recycled row.
        int resId = 0;
        if (!TextUtils.isEmpty(label)) {
            if (label.equals("NEW")) {
                resId = R.drawable.indicator_new;
            } else if (label.equals("HOT")) {
                resId = R.drawable.indicator_hot;
            }
        }
        return resId;
    }

    private CharSequence getSizeText(long size) {
        return Tools.getSizeString(size);
    }

    static class ViewHolder {
        ImageView mDecorView;
        TextView mSizeView;
        TextView mLabel;
        TextView mNameView;
        LocalTextView mLanguageView;
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
    }

    public Set<Integer> getCurrentCheckedPosition() {
        // Returns the map's live key set. clearSelection swaps in a new map, so a set obtained
        // earlier stops following later changes.
        return mSelection.keySet();
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
    }

    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }

    public void setSelections(ArrayList<Integer> items) {
        // Positions are added to any already stored: stored {1} plus items [2, 5] gives {1, 2, 5}.
        for (Integer integer : items) {
            mSelection.put(integer, true);
        }
        notifyDataSetChanged();
    }
}
