/*
 * Watches a path for file events. When an .apk is modified, it finds the stored download row whose
 * URL ends with that path and reads that download's bytes-so-far from DownloadManager. It then
 * writes the bytes and a status back to the row. One values object and one DownloadManager query
 * are kept and reused across events.
 */
package git.hub.font;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;

import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.provider.download.DownloadCursor;
import git.hub.font.provider.download.DownloadSelection;

public class DownloadFileObserver extends FileObserver {

	/**
	 * Projection for the download-row lookup.
	 */
	static String[] PRO = new String[] {
		"_id",
		"downid",
		"size"
	};
	
	private Context mContext;
	private String mPath;
	private long mDownId;
	private long mId;
	
	private DownloadManager mMgr;
	
	private DownloadContentValues mValues;
	private DownloadManager.Query mQuery;
    public DownloadFileObserver(Context context, String path, long downId, long id) {
        // Many event types are registered, but onEvent acts only on MODIFY.
        super(path, FileObserver.MODIFY | FileObserver.ACCESS | FileObserver.ATTRIB |
                FileObserver.CLOSE_NOWRITE | FileObserver.CLOSE_WRITE | FileObserver.CREATE
                | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MODIFY
                | FileObserver.MOVE_SELF | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                | FileObserver.OPEN);
        mContext = context;
        mDownId = downId;
        mId = id;
        mPath = path;
        mMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mValues = new DownloadContentValues();
        mQuery = new DownloadManager.Query();
    }

    @Override
    public void onEvent(int event, String fullPath) {
    	// Events with no path, or for names not ending in .apk, are dropped.
    	if (fullPath == null || !fullPath.endsWith(".apk")) return;
        switch (event) {
            case MODIFY: 
            	DownloadSelection s = new DownloadSelection();
            	// The LIKE pattern has a leading wildcard, so it matches any stored URL ending in
            	// the path.
            	s.urlLike("%" + fullPath);
            	ContentResolver cr = mContext.getContentResolver();
            	Cursor cur = cr.query(DownloadColumns.CONTENT_URI, PRO, s.sel(), s.args(), null);
            	if (cur != null && cur.moveToFirst()) {
            		DownloadCursor download = new DownloadCursor(cur);
            		long downid = download.getDownid();
            		long size = download.getSize();
            		download.close();
            		// The shared query's id filter is replaced on each event.
            		mQuery.setFilterById(downid);
            		Cursor c = mMgr.query(mQuery);
            		if (c != null && c.moveToFirst()) {
            			long bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            			// 3 = finished, 1 = still in progress
            			if (bytes == size) {
            				mValues.putStatus(3);
            			} else {
            				mValues.putStatus(1);
            			}
            			mValues.putBytessofar(bytes);
            			// The same selection is used for the update, so every row whose URL
            			// matches gets these values.
            			mValues.update(mContext.getContentResolver(), s);
            			c.close();
            		} else if (c != null) {
            			c.close();
            		}
            	} else if (cur != null) {
            		cur.close();
            	}
            	break;
        }
    }

}
