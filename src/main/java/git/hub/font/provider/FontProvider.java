/*
 * Content provider backed by FontSQLiteOpenHelper's database, which has two tables, font and
 * download. URI_MATCHER turns a URI into a code whose value indexes TABLES and whose parity tells
 * a whole table (even) from a single row (odd). query, update and delete pass that code to where
 * and whereArgs, which append the row's _id condition and its argument. Each cursor watches the
 * URI it was queried on.
 */
package git.hub.font.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.font.FontColumns;

/**
 * The font catalogue and the download table. A row URI (/font/#, /download/#) narrows the
 * selection to that _id; every change notifies the URI it was made on.
 */
public class FontProvider extends ContentProvider {
	public static final String AUTHORITY = "git.hub.font.paid.provider";

	private static final int URI_TYPE_FONT = 0;
	private static final int URI_TYPE_FONT_ID = 1;
	private static final int URI_TYPE_DOWNLOAD = 2;
	private static final int URI_TYPE_DOWNLOAD_ID = 3;

	/**
	 * Indexed by the URI_TYPE codes: 0 and 1 are font, 2 and 3 are download.
	 */
	private static final String[] TABLES = { "font", "font", "download", "download" };

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "font", URI_TYPE_FONT);
		URI_MATCHER.addURI(AUTHORITY, "font/#", URI_TYPE_FONT_ID);
		URI_MATCHER.addURI(AUTHORITY, "download", URI_TYPE_DOWNLOAD);
		URI_MATCHER.addURI(AUTHORITY, "download/#", URI_TYPE_DOWNLOAD_ID);
	}

	private FontSQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new FontSQLiteOpenHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		int match = URI_MATCHER.match(uri);
		String base = match % 2 == 0 ? ContentResolver.CURSOR_DIR_BASE_TYPE
				: ContentResolver.CURSOR_ITEM_BASE_TYPE;
		// For download/5 the code is 3, which is odd, giving
		// "vnd.android.cursor.item/vnd.git.hub.font.paid.provider.download".
		return base + "/vnd." + AUTHORITY + "." + TABLES[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = URI_MATCHER.match(uri);
		if (projection == null) {
			// Codes below URI_TYPE_DOWNLOAD belong to the font table.
			projection = match < URI_TYPE_DOWNLOAD ? FontColumns.FULL_PROJECTION
					: DownloadColumns.FULL_PROJECTION;
		}
		Cursor c = mHelper.getReadableDatabase().query(TABLES[match], projection,
				where(match, selection), whereArgs(uri, match, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow raises SQLException instead of returning -1 when the row cannot be
		// inserted.
		long id = mHelper.getWritableDatabase().insertOrThrow(
				TABLES[URI_MATCHER.match(uri)], null, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = TABLES[URI_MATCHER.match(uri)];
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// All rows go in one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful, every row is rolled back, and no notification is sent.
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				db.insertOrThrow(table, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(uri);
		// Any failed insert would have thrown before this point, so every value was inserted.
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = URI_MATCHER.match(uri);
		int count = mHelper.getWritableDatabase().update(TABLES[match], values,
				where(match, selection), whereArgs(uri, match, selectionArgs));
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = URI_MATCHER.match(uri);
		int count = mHelper.getWritableDatabase().delete(TABLES[match],
				where(match, selection), whereArgs(uri, match, selectionArgs));
		notifyChange(uri);
		return count;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * A row URI adds _id=? to the selection.
	 */
	private static String where(int match, String selection) {
		if (match % 2 == 0) {
			return selection;
		}
		// The parentheses stop an OR in the caller's selection from escaping the id test: "a=? OR
		// b=?" on font/7 becomes "(a=? OR b=?) AND _id=?".
		return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
	}

	private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
		if (match % 2 == 0) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		// The id is the last argument, matching the _id=? that where puts last; for font/7 with
		// args [x, y] this gives [x, y, "7"].
		args[n] = uri.getLastPathSegment();
		return args;
	}
}
