package git.hub.font.provider.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Column values for one row of a table, put by the subclasses' typed put methods.
 */
public abstract class AbstractContentValues {
	/**
	 * values() hands out this same object, not a copy, so insert always sends its current
	 * contents.
	 */
	protected final ContentValues mContentValues = new ContentValues();

	/**
	 * The table URI the values are inserted into.
	 */
	public abstract Uri uri();

	public ContentValues values() {
		return mContentValues;
	}

	/**
	 * Inserts the values and returns the new row's URI.
	 */
	public Uri insert(ContentResolver contentResolver) {
		return contentResolver.insert(uri(), values());
	}
}
