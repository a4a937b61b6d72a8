/*
 * Supplies hook methods around database creation, upgrade and open, each receiving the context and
 * database. Every method body here is empty, so these stages do nothing extra.
 */
package git.hub.font.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class FontSQLiteOpenHelperCallbacks {
	private static final String TAG = FontSQLiteOpenHelperCallbacks.class
			.getSimpleName();

	public void onPreCreate(Context context, SQLiteDatabase db) {
	}

	public void onUpgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	public void onOpen(Context context, SQLiteDatabase db) {
	}

	public void onPostCreate(Context context, SQLiteDatabase db) {
	}
}
