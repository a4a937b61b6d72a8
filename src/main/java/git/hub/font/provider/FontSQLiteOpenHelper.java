/*
 * Opens the font.db database and, on first creation, builds a font table keyed by a unique fid and
 * a download table with a per-row status. Each lifecycle step is also handed to one
 * FontSQLiteOpenHelperCallbacks object with the helper's context. Table creation sits between the
 * pre-create and post-create hooks, while opening and upgrading only call hooks.
 */
package git.hub.font.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the font and download tables; the callbacks run at create, open and upgrade.
 */
public class FontSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_FILE_NAME = "font.db";
	/**
	 * The base helper compares this with the version stored in the file; raising it makes
	 * onUpgrade run with the stored and new numbers.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * A font that comes again with the same fid replaces the old row.
	 */
	private static final String SQL_CREATE_TABLE_FONT = "CREATE TABLE IF NOT EXISTS font ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "fid INTEGER NOT NULL UNIQUE ON CONFLICT REPLACE, "
			+ "version INTEGER, "
			+ "name TEXT NOT NULL, "
			+ "user TEXT, "
			+ "userdesc TEXT, "
			+ "url TEXT NOT NULL, "
			+ "purl TEXT NOT NULL, "
			+ "thumburl TEXT, "
			+ "size INTEGER, "
			+ "locale TEXT NOT NULL, "
			+ "type TEXT NOT NULL, "
			+ "label TEXT)";

	/**
	 * Unlike font, fid here has no UNIQUE clause, so several download rows may share one fid.
	 */
	private static final String SQL_CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS download ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "fid INTEGER NOT NULL, "
			+ "downid INTEGER NOT NULL, "
			+ "version INTEGER, "
			+ "name TEXT NOT NULL, "
			+ "user TEXT, "
			+ "userdesc TEXT, "
			+ "url TEXT NOT NULL, "
			+ "purl TEXT NOT NULL, "
			+ "thumburl TEXT, "
			+ "size INTEGER, "
			+ "bytessofar INTEGER, "
			+ "locale TEXT NOT NULL, "
			+ "type TEXT NOT NULL, "
			+ "label TEXT, "
			+ "status INTEGER NOT NULL)";

	private final Context mContext;
	private final FontSQLiteOpenHelperCallbacks mOpenHelperCallbacks = new FontSQLiteOpenHelperCallbacks();

	public FontSQLiteOpenHelper(Context context) {
		super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The pre-create hook sees the database before either table exists, and the post-create
		// hook sees it after both do.
		mOpenHelperCallbacks.onPreCreate(mContext, db);
		db.execSQL(SQL_CREATE_TABLE_FONT);
		db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
		mOpenHelperCallbacks.onPostCreate(mContext, db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		mOpenHelperCallbacks.onOpen(mContext, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No table is changed here; any migration is up to the callbacks.
		mOpenHelperCallbacks.onUpgrade(mContext, db, oldVersion, newVersion);
	}
}
