/*
 * Once the activity is created, builds a list of the font files in Pref's font folder. Each file
 * is named by the font name TTFParser reads from it, and the list is sorted in collator order.
 * Each row shows that name with the path beneath it, and passes the title view and the file path
 * to the host's TypefaceFetcher. A click passes the path under "fonter_ttf_path" to
 * LocalPreviewActivity.
 */
package git.hub.font.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import git.hub.font.LocalPreviewActivity;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.typeface.TypefaceFetcherBuilder;
import git.hub.font.x.adapter.Download;
import git.hub.font.x.utils.TTFParser;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the .ttf and .otf files of the custom font folder, each named by its name table or else
 * by its file name; a click opens the file in the local preview.
 */
public class CustomFontFragment extends ListFragment {

    private TypefaceFetcher mFetcher;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement TypefaceFetcherBuilder, and its fetcher must already
        // exist here, because getView uses it for every row.
        mFetcher = ((TypefaceFetcherBuilder) getActivity()).getImageFetcher();
        setEmptyText(getString(R.string.no_matching_fonts));
        // An empty list, such as one from a missing folder, shows the empty text set above.
        setListAdapter(new FontFileAdapter(getActivity(), listFontFiles()));
    }

    private List<Download> listFontFiles() {
        List<Download> fonts = new ArrayList<Download>();
        // listFiles returns null when the folder is missing or cannot be read; the list then stays
        // empty.
        File[] files = new File(Pref.getFontDir(getActivity())).listFiles();
        if (files != null) {
            // One parser is reused for every file, with parse called anew for each one.
            TTFParser parser = new TTFParser();
            for (File file : files) {
                // Lower-cased with Locale.US so the check does not depend on the device's
                // language: "Font.TTF" and "a.otf" pass, while "a.woff" is skipped.
                String lower = file.getName().toLowerCase(Locale.US);
                if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                    continue;
                }
                String name = null;
                try {
                    parser.parse(file.getAbsolutePath());
                    name = parser.getFontName();
                } catch (IOException e) {
                }
                // A file that fails to parse, or whose name comes back null or empty, is listed
                // under its file name, e.g. "myfont.ttf".
                if (TextUtils.isEmpty(name)) {
                    name = file.getName();
                }
                fonts.add(new Download(name, file.getAbsolutePath()));
            }
        }
        Collections.sort(fonts, new Comparator<Download>() {
            @Override
            public int compare(Download lhs, Download rhs) {
                // Uses the Collator of the default locale, so the order follows the device's
                // language rules rather than raw character codes.
                return Collator.getInstance().compare(lhs.name, rhs.name);
            }
        });
        return fonts;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Download item = (Download) l.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), LocalPreviewActivity.class);
        intent.putExtra("fonter_ttf_path", item.ttf);
        startActivity(intent);
    }

    private class FontFileAdapter extends ArrayAdapter<Download> {

        public FontFileAdapter(Context context, List<Download> fonts) {
            super(context, R.layout.xposed_font_list_item, fonts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.xposed_font_list_item, parent, false);
            }
            Download font = getItem(position);
            TextView title = (TextView) convertView.findViewById(android.R.id.title);
            TextView message = (TextView) convertView.findViewById(android.R.id.message);
            title.setText(font.name);
            message.setText(font.ttf);
            message.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row does not keep the previous font while loading.
            title.setTypeface(null);
            mFetcher.loadImage(font.ttf, title);
            return convertView;
        }
    }
}
