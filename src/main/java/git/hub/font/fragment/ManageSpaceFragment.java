package git.hub.font.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import git.hub.font.App;
import git.hub.font.paid.R;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadCursor;
import git.hub.font.provider.download.DownloadSelection;
import git.hub.font.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of the system's "manage space" screen: shows the space taken by downloaded fonts, emoji
 * fonts, tweet pictures and the preview cache, and clears them all on request.
 */
public class ManageSpaceFragment extends Fragment implements View.OnClickListener {

    private TextView mSizeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mSizeView = new TextView(getActivity());
        layout.addView(mSizeView);
        Button clear = new Button(getActivity());
        clear.setText(R.string.manage_space_clear);
        clear.setOnClickListener(this);
        layout.addView(clear);
        // The sizes are counted on the main thread each time the view is built.
        showSizes();
        return layout;
    }

    private void showSizes() {
        // The data folder's own files are the downloaded packages and their TTF files; its
        // sub-folders are counted on their own lines.
        mSizeView.setText(getString(R.string.manage_space_fonts,
                Tools.getSizeString(walk(Tools.getFonterDataDir(), false, false)))
                + "\n" + getString(R.string.manage_space_emoji,
                Tools.getSizeString(walk(Tools.getFonterEmojiDir(), true, false)))
                + "\n" + getString(R.string.manage_space_tweet,
                Tools.getSizeString(walk(Tools.getTweetImageDir(), true, false)))
                + "\n" + getString(R.string.manage_space_cache,
                Tools.getSizeString(walk(getActivity().getCacheDir(), true, false))));
    }

    /**
     * Sums the sizes of the files in dir, and of its sub-folders when deep is set, deleting them
     * when delete is set.
     */
    private static long walk(File dir, boolean deep, boolean delete) {
        // A missing or unreadable dir counts as 0.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else if (deep) {
                    // The recursion deletes a sub-folder's contents first, so the folder is empty
                    // when it is deleted below. File.delete fails on a folder that still holds
                    // anything.
                    size += walk(file, true, delete);
                } else {
                    // Without deep, sub-folders are neither counted nor deleted.
                    continue;
                }
                if (delete) {
                    // The result is ignored, so the returned size is what was found, not what was
                    // removed.
                    file.delete();
                }
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        // The download rows whose package or TTF files are deleted go too.
        ContentResolver cr = getActivity().getContentResolver();
        // Rows are read before any folder is cleared, because each file path is derived from its
        // row's url.
        Cursor c = cr.query(DownloadColumns.CONTENT_URI,
                new String[] { DownloadColumns.FID, DownloadColumns.URL }, null, null, null);
        List<Long> fids = new ArrayList<Long>();
        if (c != null) {
            DownloadCursor dc = new DownloadCursor(c);
            while (dc.moveToNext()) {
                String url = dc.getUrl();
                // |= still calls deleteFile, so all three files are tried even after one succeeds.
                boolean deleted = deleteFile(Tools.getDownloadFilePath(url));
                deleted |= deleteFile(Tools.getEnTTFFile(url));
                deleted |= deleteFile(Tools.getZhTTFFile(url));
                // A row whose files were all already gone is kept.
                if (deleted) {
                    fids.add(dc.getFid());
                }
            }
            dc.close();
        }
        if (!fids.isEmpty()) {
            long[] values = new long[fids.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = fids.get(i);
            }
            // One delete removes every collected fid at once.
            DownloadSelection selection = new DownloadSelection().fid(values);
            cr.delete(DownloadColumns.CONTENT_URI, selection.sel(), selection.args());
            // Keeps the catalogue's "downloaded" labels in step with the rows left.
            App.loadDlIds();
        }
        // Shallow, as in showSizes: only the data folder's own files go.
        walk(Tools.getFonterDataDir(), false, true);
        walk(Tools.getFonterEmojiDir(), true, true);
        walk(Tools.getTweetImageDir(), true, true);
        walk(getActivity().getCacheDir(), true, true);
        // Recounted, so the screen shows what deletion left.
        showSizes();
    }

    private static boolean deleteFile(File file) {
        // isFile first, so a folder or a missing path counts as not deleted.
        return file.isFile() && file.delete();
    }
}
