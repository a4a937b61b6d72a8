package git.hub.font;

import android.app.Application;
import android.database.Cursor;

import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.font.FontColumns;
import git.hub.font.x.utils.XposedApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class App extends Application {
	/**
	 * Set in onCreate. loadDlIds reads it, so it must not run before the Application is created.
	 */
	public static App mThis;

	/**
	 * The fids of the download table's rows, replaced whole by each load.
	 */
	private static volatile Set<Long> sDlIds = Collections.emptySet();

	@Override
	public void onCreate() {
		super.onCreate();
		mThis = this;
		XposedApp.setApp(this);
		// The load runs off the main thread; until it finishes, isFontDownloaded returns false for
		// every fid.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadDlIds();
			}
		}).start();
	}

	/**
	 * Reads the fids of every download row, whatever its status, then notifies the font table's
	 * URI. Synchronized so that a later load never gets overwritten by an earlier one.
	 */
	public static synchronized void loadDlIds() {
		Set<Long> ids = new HashSet<Long>();
		Cursor c = mThis.getContentResolver().query(DownloadColumns.CONTENT_URI,
				new String[] { DownloadColumns.FID }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
			c.close();
		}
		sDlIds = ids;
		// The open font lists query again and bind their "downloaded" labels anew.
		mThis.getContentResolver().notifyChange(FontColumns.CONTENT_URI, null);
	}

	/**
	 * Reads the latest whole set without locking; volatile makes each swap visible to every
	 * thread.
	 */
	public static boolean isFontDownloaded(long fid) {
		return sDlIds.contains(fid);
	}
}
