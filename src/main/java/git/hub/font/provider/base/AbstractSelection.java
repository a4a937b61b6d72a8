package git.hub.font.provider.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a where clause and its arguments; every condition is joined with AND and every value is
 * passed as an argument.
 */
public abstract class AbstractSelection<T extends AbstractSelection<?>> {
	private final StringBuilder mSelection = new StringBuilder();
	private final List<String> mSelectionArgs = new ArrayList<String>();

	/**
	 * One value gives col=?, several give col IN (?,...), a null value gives col IS NULL.
	 */
	protected void addEquals(String column, Object[] value) {
		and();
		// An empty array is not accepted: it reaches value[0] below and throws.
		if (value == null || value.length == 1 && value[0] == null) {
			mSelection.append(column).append(" IS NULL");
		} else if (value.length > 1) {
			mSelection.append(column).append(" IN (");
			for (int i = 0; i < value.length; i++) {
				mSelection.append(i == 0 ? "?" : ",?");
				mSelectionArgs.add(String.valueOf(value[i]));
			}
			mSelection.append(")");
		} else {
			mSelection.append(column).append("=?");
			mSelectionArgs.add(String.valueOf(value[0]));
		}
	}

	/**
	 * Gives (col LIKE ? OR col LIKE ? ...); callers add the wildcards.
	 */
	protected void addLike(String column, String[] values) {
		and();
		mSelection.append("(");
		// Each pattern gets its own placeholder, so any wildcards in values stay as the caller
		// wrote them.
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				mSelection.append(" OR ");
			}
			mSelection.append(column).append(" LIKE ?");
			mSelectionArgs.add(values[i]);
		}
		mSelection.append(")");
	}

	private void and() {
		// There is no leading AND for the first condition, so two calls give "a=? AND b=?".
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
	}

	protected Object[] toObjectArray(long... array) {
		Object[] res = new Object[array.length];
		for (int i = 0; i < array.length; i++) {
			res[i] = array[i];
		}
		return res;
	}

	protected Object[] toObjectArray(int... array) {
		Object[] res = new Object[array.length];
		for (int i = 0; i < array.length; i++) {
			res[i] = array[i];
		}
		return res;
	}

	/**
	 * The where clause, or null when no condition was added.
	 */
	public String sel() {
		return mSelection.length() == 0 ? null : mSelection.toString();
	}

	/**
	 * The arguments as strings, or null when there are none.
	 */
	public String[] args() {
		// Null rather than an empty array, in step with sel(), since ContentResolver queries take
		// null for both.
		int size = mSelectionArgs.size();
		if (size == 0) {
			return null;
		}
		return mSelectionArgs.toArray(new String[size]);
	}
}
