/*
 * Shows one emoji font's name, size, preview image and tip text, and lets the user download it
 * with DownloadManager or install it once downloaded. downloadEmoji enqueues the file, stores the
 * download id in Pref under the emoji key, and starts observerDownload. observerDownload polls
 * every 500 ms until the file appears, then a FileObserver on it calls syncDownloadProgress for
 * each event. syncDownloadProgress queries the bytes so far and posts a UI update back through
 * mHandler. mHandler, mObserverAdded, mObserver and mEmojiFile hold the tracking state, and
 * updateEmoji, cancelDownload and onDestroy reset it.
 */
package git.hub.font.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import git.hub.font.adapter.Emoji;
import git.hub.font.installer.EmojiInstallerTask;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Tools;
import git.hub.font.widget.ProgressBarWithText;

import java.io.File;

public class EmojiDetailsFragment extends Fragment implements View.OnClickListener {

    
    private Emoji mEmoji;
    private TextView mFontNameView, mFontSize, mTipsView;
    private ImageView mFontPreview;
    private Button mDownloadBtn;
    private View mCancelDownloadBtn;
    private ProgressBarWithText mProgressBar;
    /**
     * Bound to the looper of the thread that builds the fragment, normally the main thread; it
     * runs the 500 ms file polls and carries progress updates off the FileObserver's own event
     * thread.
     */
    private Handler mHandler = new Handler();
    private DownloadManager mMgr;
    /**
     * Reused for every progress query; its id filter is set again on each call.
     */
    private DownloadManager.Query mQuery = new DownloadManager.Query();
    /**
     * True once the file watcher is running, so repeated observerDownload calls start neither a
     * second poll loop nor a second watcher.
     */
    private boolean mObserverAdded;
    private FileObserver mObserver;
    /**
     * Destination file derived from the emoji URL; its existence decides between tracking a
     * download and offering one.
     */
    private File mEmojiFile;

    public static EmojiDetailsFragment newInstance(Emoji font) {
        Bundle arg = new Bundle();
        arg.putSerializable("extra_emoji", font);
        EmojiDetailsFragment fragment = new EmojiDetailsFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state wins over the arguments, because it may hold an emoji
        // set later through updateEmoji.
        if (null == savedInstanceState) {
            mEmoji = (Emoji) getArguments().getSerializable("extra_emoji");
        } else {
            mEmoji = (Emoji) savedInstanceState.getSerializable("extra_emoji");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_emoji", mEmoji);
    }

    /**
     * Must only be called once the view exists, since updateData writes to the views. The previous
     * emoji's file check and watcher stop, so the new emoji's download is tracked.
     */
    public void updateEmoji(Emoji emoji) {
        mHandler.removeCallbacksAndMessages(null);
        mObserverAdded = false;
        if (mObserver != null) {
            mObserver.stopWatching();
            mObserver = null;
        }
        mEmoji = emoji;
        updateData();
    }

    private void updateData() {
        final Emoji emoji = mEmoji;
        // Colour emoji fonts get a different warning tip than other emoji fonts.
        boolean isColorEmoji = Tools.isColorEmoji(emoji.name);
        if (isColorEmoji) {
            mTipsView.setText(R.string.emoji_font_40_alert);
        } else {
            mTipsView.setText(R.string.emoji_font_alert);
        }
        mEmojiFile = Tools.getEmojiFilePath(emoji.url);
        mFontNameView.setText(emoji.name);
        mFontSize.setText(Tools.getSizeString(emoji.size));
        String url = Tools.getFullUrl(emoji.tUrl);
        Picasso.with(getActivity()).load(url).placeholder(R.drawable.web_hi_res)
                .error(R.drawable.web_hi_res)
                .into(mFontPreview);

        // If Tools.isEmojiDownloaded reports false but the destination file already exists, a
        // download is taken to be in progress and tracking resumes with the stored id; with no
        // file, the download button is offered.
        boolean downloaded = Tools.isEmojiDownloaded(getActivity(), emoji);
        if (downloaded) {
            updateDownloadedUi();
        } else if (mEmojiFile.exists()) {
            // This is the id that downloadEmoji stored under the same emoji key, so tracking
            // survives view recreation.
            final long downId = Pref.getEmojiDownloadId(getActivity(), emoji.key);
            observerDownload(downId);
            mCancelDownloadBtn.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mDownloadBtn.setVisibility(View.INVISIBLE);
        } else {
            updateNotDownloadUi();
        }
    }

    private void updateDownloadedUi() {
        mCancelDownloadBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mDownloadBtn.setText(R.string.change_emoji_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji_preview, container, false);
        mFontNameView = (TextView) view.findViewById(R.id.font_name);
        mFontSize = (TextView) view.findViewById(R.id.font_size);
        mTipsView = (TextView) view.findViewById(R.id.tips_view);
        mFontPreview = (ImageView) view.findViewById(R.id.preview_tv);
        mDownloadBtn = (Button) view.findViewById(R.id.download_btn);
        mCancelDownloadBtn = view.findViewById(R.id.cancel_download_btn);
        mProgressBar = (ProgressBarWithText) view.findViewById(R.id.download_progress);

        // Progress starts at zero before updateData, which may show the bar for a running
        // download.
        mProgressBar.setProgress(0);
        mProgressBar.setLeftText("");
        mProgressBar.setRightText("0%");

        mCancelDownloadBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        // Needs mEmoji from onCreate and the views just found, so the UI matches the current
        // download state on each view creation.
        updateData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // The same button installs or downloads, depending on the state at click time; its
                // label is set by updateDownloadedUi or updateNotDownloadUi.
                boolean downloaded = Tools.isEmojiDownloaded(getActivity(), mEmoji);
                if (downloaded) {
                    setEmoji();
                } else {
                    downloadEmoji();
                }
                break;

            case R.id.cancel_download_btn:
                cancelDownload();
                break;

            default:
                break;
        }
    }

    private void setEmoji() {
        Activity activity = getActivity();
        if (activity != null) {
            // Install runs only while the fragment is attached to an activity.
            new EmojiInstallerTask(activity, mEmoji).myExecute();
        }
    }

    private void downloadEmoji() {
        Activity activity = getActivity();
        if (activity != null) {
            File file = mEmojiFile;
            // An existing file is removed first, so observerDownload waits for the new download's
            // file rather than seeing the old one.
            if (file.exists()) {
                file.delete();
            }

            DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            String url = Tools.getFullUrl(mEmoji.url);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.addRequestHeader("fonter", "1.1");
            Uri destination = Uri.fromFile(file);
            request.setDestinationUri(destination);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle(mEmoji.name);
            // The download stays out of the system Downloads list while its notification still
            // shows.
            request.setVisibleInDownloadsUi(false);
            final long downId = mgr.enqueue(request);
            // Stored per emoji key so updateData and cancelDownload can find this download later.
            Pref.setEmojiDownloadId(activity, mEmoji.key, downId);
            observerDownload(downId);

            // The bar stays indeterminate until the first file event reports real byte counts.
            prepareDownloading();
        }
    }
    

    // Waits for the download file to appear, then watches it to track progress
    private void observerDownload(final long downId) {
        // Once watching has started, later calls from updateData or downloadEmoji are ignored.
        if (mObserverAdded) {
            return;
        }
        // DownloadManager creates the file some time after enqueue, so the check repeats every 500
        // ms until it appears or the download is cancelled.
        if (!mEmojiFile.exists()) {
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    observerDownload(downId);
                }
            }, 500);
        } else {
            // Set before watching starts, so any poll still pending returns at once.
            mObserverAdded = true;
            if (mObserver == null) {
                mObserver = new FileObserver(mEmojiFile.getAbsolutePath(),
                        FileObserver.ALL_EVENTS) {

                    @Override
                    public void onEvent(int event, String path) {
                        // Every event type, not only writes, triggers a query; this runs on the
                        // FileObserver thread, hence the post through mHandler.
                        syncDownloadProgress(downId);
                    }
                };
            }
            mObserver.startWatching();
        }
    }

    protected void syncDownloadProgress(long id) {
        Activity activity = getActivity();
        if (activity != null) {
            if (mMgr == null) {
                mMgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            // Filter set to the current id each time, since the query object is shared.
            mQuery.setFilterById(id);
            Cursor mgrCursor = mMgr.query(mQuery);
            // With no row for the id, for example after the download was removed, nothing is
            // updated and the cursor is only closed.
            if (mgrCursor != null && mgrCursor.moveToFirst()) {
                int index = mgrCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                final long bytes = mgrCursor.getLong(index);
                // The cursor is closed before posting, so only the byte count crosses to the main
                // thread.
                mgrCursor.close();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateDownloadProgressUi(bytes);
                    }
                });
            } else if (mgrCursor != null) {
                mgrCursor.close();
            }
        }
    }

    private void updateDownloadProgressUi(final long bytes) {
        final Emoji emoji = mEmoji;
        final int total = emoji.size;
        // Completion is judged against emoji.size, not DownloadManager's total; a size of 0 always
        // lands here, which keeps the percent step below from dividing by zero.
        if (bytes >= total) {
            updateDownloadedUi();
        } else {
            mDownloadBtn.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(false);

            // Multiplied in long before dividing, e.g. 1,500,000 bytes of 3,000,000 gives
            // 150,000,000 / 3,000,000 = 50.
            int progress = (int) (bytes * 100 / total);
            mProgressBar.setProgress(progress);
            mProgressBar.setRightText(progress + "%");

            String text = Tools.getProgressBarSizeString(bytes, total);
            mProgressBar.setLeftText(text);

            mCancelDownloadBtn.setVisibility(View.VISIBLE);
        }
    }

    private void prepareDownloading() {
        mDownloadBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setRightText("");
        mProgressBar.setLeftText(R.string.downloading_font_apk);
        mCancelDownloadBtn.setVisibility(View.VISIBLE);
    }

    private void cancelDownload() {
        // Polling and watching stop before the download is removed, so no late event redraws
        // progress.
        mHandler.removeCallbacksAndMessages(null);
        mObserverAdded = false;
        if (mObserver != null) {
            mObserver.stopWatching();
            mObserver = null;
        }

        Activity activity = getActivity();
        if (activity != null) {
            DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = getDownloadId();
            // An id of -1 is skipped, so remove is called only with a stored id.
            if (id != -1) {
                mgr.remove(id);
            }
            updateNotDownloadUi();
        }
    }

    private long getDownloadId() {
        final Emoji emoji = mEmoji;
        return Pref.getEmojiDownloadId(getActivity(), emoji.key);
    }

    private void updateNotDownloadUi() {
        mCancelDownloadBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mDownloadBtn.setText(R.string.download);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the watcher stopped in onPause; mObserverAdded stays true through a pause, so
        // observerDownload does not create another one.
        if (mObserver != null) {
            mObserver.startWatching();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (mObserver != null) {
            mObserver.stopWatching();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the tracking state so a later updateData on this instance starts watching afresh.
        mObserverAdded = false;
        mObserver = null;
    }
}
