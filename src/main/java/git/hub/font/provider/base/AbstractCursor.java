/*
 * Gives subclasses null-aware access to the wrapped cursor's columns by name, resolving each
 * column name to an index only once per wrapper.
 */
package git.hub.font.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * A cursor wrapper that looks columns up by name, caching each index.
 */
public abstract class AbstractCursor extends CursorWrapper {
	private final HashMap<String, Integer> mColumnIndexes = new HashMap<String, Integer>();

	public AbstractCursor(Cursor cursor) {
		super(cursor);
	}

	public long getId() {
		return getLong(getCachedColumnIndexOrThrow(BaseColumns._ID));
	}

	protected int getCachedColumnIndexOrThrow(String colName) {
		// A missing column makes getColumnIndexOrThrow throw and nothing is cached, so the next
		// call for that name throws again.
		Integer index = mColumnIndexes.get(colName);
		if (index == null) {
			index = getColumnIndexOrThrow(colName);
			mColumnIndexes.put(colName, index);
		}
		return index;
	}

	public Long getLongOrNull(String colName) {
		int index = getCachedColumnIndexOrThrow(colName);
		// A boxed null stands for SQL NULL, since getLong and getInt would give 0 there.
		if (isNull(index)) {
			return null;
		}
		return getLong(index);
	}

	public Integer getIntegerOrNull(String colName) {
		int index = getCachedColumnIndexOrThrow(colName);
		if (isNull(index)) {
			return null;
		}
		return getInt(index);
	}
}
