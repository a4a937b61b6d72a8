/*
 * Lists font names as strings and tracks which rows are checked. mFonts mirrors the adapter's own
 * item list, so add can drop duplicates and contains can answer lookups; setData replaces both
 * lists together. Selection is a map from row position to flag. getCurrentCheckedItems turns those
 * positions back into names through mFonts, so stored positions must stay valid for the current
 * data.
 */
package git.hub.font.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import git.hub.font.paid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpertTtfAdapter extends ArrayAdapter<String> {

    /**
     * Kept in step with the ArrayAdapter's items; add, setData and contains rely on both lists
     * holding the same names.
     */
    private List<String> mFonts = new ArrayList<String>();
    private LayoutInflater mInflater;
    private Context mContext;
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    public ExpertTtfAdapter(Context context) {
        super(context, R.layout.expert_font_item);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;
        if (convertView != null) {
            holder = (FontViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.expert_font_item, parent,
                    false);
            holder = new FontViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(android.R.id.title);
            holder.msg = (TextView) convertView
                    .findViewById(android.R.id.message);
            holder.background = (ViewGroup) convertView.findViewById(R.id.bg);
            convertView.setTag(holder);
        }
        String font = getItem(position);
        holder.title.setText(font);
        // The message is shown only for names containing "Roboto-Bold": "Roboto-Bold.ttf" shows it
        // and "Roboto-Regular.ttf" hides it. Both branches set visibility, so a recycled row never
        // keeps the previous row's state.
        if (font.contains("Roboto-Bold")) {
            holder.msg.setVisibility(View.VISIBLE);
        } else {
            holder.msg.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void add(String object) {
        // Adding "A.ttf" twice leaves one entry, since the second call finds it in mFonts and
        // skips both lists.
        if (!mFonts.contains(object)) {
            mFonts.add(object);
            super.add(object);
        }
    }
    
    public boolean contains(String object) {
        return mFonts.contains(object);
    }

    static class FontViewHolder {
        TextView title;
        TextView msg;
        ViewGroup background;
    }

    public List<String> getData() {
        return mFonts;
    }

    public void setData(List<String> data) {
        mFonts.clear();
        clear();
        if (data != null) {
            mFonts.addAll(data);
            // addAll does not pass through the add override above, so duplicate names inside data
            // are kept in both lists.
            addAll(data);
        }
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
    }

    public Set<String> getCurrentCheckedItems() {
        Set<String> values = new HashSet<String>();
        // Only the map's keys are read, so a position counts as checked whenever it has an entry;
        // removeSelection is what unchecks it.
        for (Integer id : mSelection.keySet()) {
            values.add(mFonts.get(id));
        }
        return values;
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
    }

    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }

}
