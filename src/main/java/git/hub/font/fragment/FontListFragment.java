/*
 * Lists fonts from a content provider, either catalogue rows filtered by locale or by a name
 * search (loader 0) or the downloads table (loader 1), through a cursor adapter. A click either
 * notifies the hosting activity (two-panel layouts) or starts DetailsActivity with the row's
 * on-screen bounds. In downloads mode a long press enters multi-choice action mode: checked
 * positions live in the adapter, their count is kept here, and both survive recreation along with
 * whether the delete confirmation was open. Confirming deletion runs a background task that
 * removes each download's files and row. The host activity must implement TypefaceFetcherBuilder
 * and OnFontClickListener, since onActivityCreated casts it to both.
 */
package git.hub.font.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import git.hub.font.App;
import git.hub.font.DetailsActivity;
import git.hub.font.SearchActivity;
import git.hub.font.adapter.FontsAdapter;
import git.hub.font.paid.R;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadCursor;
import git.hub.font.provider.font.FontColumns;
import git.hub.font.provider.font.FontCursor;
import git.hub.font.provider.font.FontSelection;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.typeface.TypefaceFetcherBuilder;
import git.hub.font.utils.Tools;
import git.hub.font.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class FontListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AbsListView.MultiChoiceModeListener {

    /**
     * Created in onActivityCreated; it holds the current cursor and the set of checked positions.
     */
    FontsAdapter mAdapter;

    /**
     * Supplied by the host activity; typeface loading is paused while the list flings.
     */
    TypefaceFetcher mImageFetcher;

    private String mLocale;

    private boolean mShowDownloads;

    private OnFontClickListener mListener;

    /**
     * Delivers debounced search queries: message what 1 carries the query string and triggers a
     * loader restart.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String query = (String) msg.obj;
                reloadFromSearch(query);
            }
        }
    };

    /**
     * Current name filter; a saved-state value replaces the argument, because reloadFromSearch may
     * have changed it.
     */
    private String mQuery;

    /**
     * Number of checked rows in action mode, moved up and down by onItemCheckedStateChanged; zero
     * means no selection is saved or restored.
     */
    private int mSelectedItemsCount;

    private ActionMode mActionMode;
    /**
     * List positions, not row ids, of the selected rows; filled from saved state or captured when
     * delete is tapped.
     */
    private ArrayList<Integer> mSelectedItemsId;
    private boolean mShowDeleteDialog;
    private Dialog mDeleteDialog;

    /**
     * The host activity must implement this, because onActivityCreated casts the activity to it.
     */
    public interface OnFontClickListener {
        void onFontClick(View v, long id);
    }

    /**
     * A non-empty query is recorded in recent suggestions first, then the click goes to the
     * listener in two-panel layouts or opens the details activity otherwise.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (!TextUtils.isEmpty(mQuery)) {
            saveSearchQuery();
        }
        if (UIUtils.hasTwoPanel(getActivity())) {
            // Restores single choice if another mode, such as the multiple modal mode set by a
            // long press, is active, then checks the clicked row so it stays highlighted.
            if (l.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
                l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                l.setItemChecked(position, true);
            }
            showFontDetails(v, id);
        } else {
            startDetails(v, id);
        }

    }

    private void saveSearchQuery() {
        // The authority and DATABASE_MODE_QUERIES must match the suggestions provider's setup; the
        // null second argument means no second display line is stored.
        SearchRecentSuggestions recentSuggestions = new SearchRecentSuggestions(
                getActivity(), "git.hub.font.paid.SearchHistoryProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        recentSuggestions.saveRecentQuery(mQuery, null);
    }

    private void showFontDetails(View v, long id) {
        if (mListener != null) {
            mListener.onFontClick(v, id);
        }
    }

    /**
     * The extras carry the clicked view's screen rectangle and the current orientation, plus the
     * row id and whether it came from the downloads table.
     */
    private void startDetails(View v, long id) {
        int[] v_pos = new int[2];
        v.getLocationOnScreen(v_pos);
        Intent intent = new Intent(getActivity(), DetailsActivity.class);

        int orientation = getResources().getConfiguration().orientation;
        intent.putExtra("fonter.orientation", orientation)
                .putExtra("fonter.left", v_pos[0])
                .putExtra("fonter.top", v_pos[1])
                .putExtra("fonter.width", v.getWidth())
                .putExtra("fonter.height", v.getHeight());
        intent.putExtra("id", id);
        intent.putExtra("downloads", mShowDownloads);
        startActivity(intent);
        // Disable the default window transition
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; newInstance puts only "locale", so "search" stays null and
        // "downloads" false unless a caller adds them.
        Bundle args = getArguments();
        mLocale = args.getString("locale");
        mQuery = args.getString("search");
        mShowDownloads = args.getBoolean("downloads", false);
        if (savedInstanceState != null) {
            mQuery = savedInstanceState.getString("search");
            mSelectedItemsCount = savedInstanceState.getInt("selection_count");
            mSelectedItemsId = savedInstanceState
                    .getIntegerArrayList("selection_ids");
            mShowDeleteDialog = savedInstanceState.getBoolean("show_delete_dialog");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setFastScrollEnabled(true);
        setEmptyText(getString(R.string.no_matching_fonts));
        // Typeface loading pauses only during a fling and resumes on idle or touch scrolling;
        // mImageFetcher is set in onActivityCreated before any scroll can happen.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                    int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });

        final ListView listView = getListView();
        listView.setDrawSelectorOnTop(true);

        if (UIUtils.hasTwoPanel(getActivity())) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // Multi-selection by long press exists only for the downloads list.
        if (mShowDownloads) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    // Switching to multiple modal first lets setItemChecked start the action mode
                    // and report the check to onItemCheckedStateChanged.
                    enterActionMode();
                    listView.setItemChecked(position, true);
                    return true;
                }
            });
        }
    }

    protected void enterActionMode() {
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale or query selects loader 0; with neither, loader 1 runs in downloads mode and
        // otherwise nothing loads. initLoader reuses an existing loader on later resumes.
        if (TextUtils.isEmpty(mLocale) && TextUtils.isEmpty(mQuery)) {
            if (mShowDownloads) {
                getLoaderManager().initLoader(1, null, this);
            }
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImageFetcher = ((TypefaceFetcherBuilder) getActivity())
                .getImageFetcher();
        mListener = (OnFontClickListener) getActivity();
        mAdapter = new FontsAdapter(getActivity(), mImageFetcher,
                mShowDownloads);
        setListAdapter(mAdapter);
        // In SearchActivity the list, with its empty text, shows at once; elsewhere a progress
        // indicator shows until onLoadFinished.
        if (!(getActivity() instanceof SearchActivity)) {
            setListShown(false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
        CursorLoader loader = null;
        if (id == 1) {
            loader = new CursorLoader(getActivity(), DownloadColumns.CONTENT_URI, null,
                    null, null, "status ASC,name ASC");
        } else {
            FontSelection selection = new FontSelection();
            if (!TextUtils.isEmpty(mLocale)) {
                if ("en".equals(mLocale)) {
                    selection.locale(mLocale);
                } else {
                    selection.localeLike("%" + mLocale + "%");
                }
            } else if (!TextUtils.isEmpty(mQuery)) {
                selection.nameLike("%" + mQuery + "%");
            }
            loader = new CursorLoader(getActivity(), FontColumns.CONTENT_URI,
                    null, selection.sel(), selection.args(), "name ASC");
        }
        return loader;
    }

    /**
     * Projection used by DeleteTask; the url is read before the row is deleted.
     */
    static final String[] DELETE_PRO = {"url", "_id"};
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        setListShown(true);
        // After recreation, restores the saved checked positions into the adapter once data
        // exists, and reopens the delete confirmation if it was showing and is not open yet.
        if (mSelectedItemsId != null && mSelectedItemsCount > 0) {
            mAdapter.setSelections(mSelectedItemsId);
            if (mShowDeleteDialog && mDeleteDialog == null) {
                showDeleteFontsConfirmDialog();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        mAdapter.swapCursor(null);
    }

    /**
     * Only the locale goes into the arguments; position is not stored.
     */
    public static Fragment newInstance(int position, String locale) {
        FontListFragment fragmentFirst = new FontListFragment();
        Bundle args = new Bundle();
        args.putString("locale", locale);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Debounce: each call cancels the pending message and posts a new one 100 ms later, so typing
     * "a", "ab", "abc" within 100 ms of each other reloads only for "abc".
     */
    public void requestQueryUpdate(String query) {
        mHandler.removeMessages(1);
        mHandler.sendMessageDelayed(
                Message.obtain(mHandler, 1, query), 100);
    }

    /**
     * restartLoader discards loader 0 so onCreateLoader rebuilds the selection with the new query.
     */
    protected void reloadFromSearch(String query) {
        mQuery = query;
        setListShown(false);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("search", mQuery);
        // Positions are taken from the adapter rather than mSelectedItemsId, so they match the
        // checks at save time.
        if (mSelectedItemsCount > 0) {
            outState.putInt("selection_count", mSelectedItemsCount);
            Set<Integer> ids = mAdapter.getCurrentCheckedPosition();
            ArrayList<Integer> checkedIds = new ArrayList<Integer>(ids);
            outState.putIntegerArrayList("selection_ids", checkedIds);
            outState.putBoolean("show_delete_dialog", mShowDeleteDialog);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode is kept so deleteSelectedFonts can finish it; the title is set only when a
        // count already exists, such as after recreation.
        mActionMode = mode;
        getActivity().getMenuInflater().inflate(R.menu.downloads,
                menu);

        if (mSelectedItemsCount > 0) {
            mode.setTitle(getModeTitle());
        }
        return true;
    }

    private CharSequence getModeTitle() {
        return mSelectedItemsCount + " selected";
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu is left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Snapshot of the checked positions, used later when the dialog is confirmed.
                Set<Integer> ids = mAdapter.getCurrentCheckedPosition();
                mSelectedItemsId = new ArrayList<Integer>(ids);
                showDeleteFontsConfirmDialog();
                handled = true;
                break;
        }
        return handled;
    }

    private void showDeleteFontsConfirmDialog() {
        // The flag is true only while the dialog shows, so it is saved and the dialog reappears
        // after recreation while a selection remains.
        mShowDeleteDialog = true;
        Dialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_delete_title)
                .content(R.string.dialog_delete_message)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        deleteSelectedFonts();
                    }
                }).build();
        // Any dismissal, by button or cancel, clears the flag and reference, so onLoadFinished
        // will not reopen the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShowDeleteDialog = false;
                mDeleteDialog = null;
            }
        });
        mDeleteDialog = dialog;
        dialog.show();
    }

    /**
     * Converts saved positions to row ids on the UI thread, because positions are only meaningful
     * against the current adapter cursor; positions with no cursor row are skipped. The action
     * mode then ends, which clears the selection and its count.
     */
    protected void deleteSelectedFonts() {
        ArrayList<Integer> ids = mSelectedItemsId;
        ArrayList<Long> deleteIds = new ArrayList<Long>(ids.size());
        for (Integer i : ids) {
            // getItem returns the adapter cursor moved to that position, and the wrapper reads
            // that row's id.
            Cursor c = (Cursor) mAdapter.getItem(i);
            if (c != null) {
                FontCursor fc = new FontCursor(c);
                long id = fc.getId();
                deleteIds.add(id);
            }
        }
        // Deletion runs off the UI thread while the action mode ends immediately, without waiting
        // for the task.
        DeleteTask task = new DeleteTask(getActivity(), deleteIds);
        task.execute();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mAdapter.clearSelection();
        mSelectedItemsCount = 0;
        mActionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
            long id, boolean checked) {
        if (checked) {
            mSelectedItemsCount++;
            mAdapter.setNewSelection(position, checked);
        } else {
            mSelectedItemsCount--;
            mAdapter.removeSelection(position);
        }
        mode.setTitle(getModeTitle());
    }

    /**
     * Deletes download rows and their files on a background thread, showing a progress dialog from
     * onPreExecute until onPostExecute or onCancelled.
     */
    class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private Activity mActivity;
        private ArrayList<Long> mIds;
        private ProgressDialog mDialog;

        public DeleteTask(Activity activity, ArrayList<Long> ids) {
            mActivity = activity;
            mIds = ids;
            mDialog = new ProgressDialog(mActivity);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage("删除中...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Null inputs skip all work and still report true.
            if (mActivity == null || mIds == null) {
                return true;
            }
            ContentResolver cr = mActivity.getContentResolver();
            for (Long id : mIds) {
                Uri uri = ContentUris.withAppendedId(
                        DownloadColumns.CONTENT_URI, id);
                // The url must be read before the row goes, because all three file paths are
                // derived from it.
                Cursor c = cr.query(uri, DELETE_PRO, null, null, null);
                if (c != null && c.moveToFirst()) {
                    DownloadCursor dc = new DownloadCursor(c);
                    String url = dc.getUrl();
                    File f = Tools.getDownloadFilePath(url);
                    File enFile = Tools.getEnTTFFile(url);
                    File zhFile = Tools.getZhTTFFile(url);
                    deleteFile(f);
                    deleteFile(enFile);
                    deleteFile(zhFile);
                    dc.close();
                } else if (c != null) {
                    c.close();
                }
                // The row is deleted even when the query returned no row.
                cr.delete(uri, null, null);
            }
            // the catalogue's "downloaded" labels follow the rows left
            App.loadDlIds();
            return true;
        }

        private void deleteFile(File file) {
            // The delete result is ignored; absent files are skipped.
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The result is always true and is not inspected.
            mDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

    }

}
