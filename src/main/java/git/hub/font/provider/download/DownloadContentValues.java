package git.hub.font.provider.download;

import android.content.ContentResolver;
import android.net.Uri;

import git.hub.font.provider.base.AbstractContentValues;

/**
 * A builder of column values for the download table; each put method returns this so calls can be
 * chained.
 */
public class DownloadContentValues extends
		AbstractContentValues {
	@Override
	public Uri uri() {
		return DownloadColumns.CONTENT_URI;
	}

	/**
	 * A null selection passes a null where clause and null arguments, which applies the update to
	 * every row behind the URI.
	 */
	public int update(ContentResolver contentResolver, DownloadSelection where) {
		return contentResolver.update(uri(), values(),
				where == null ? null : where.sel(), where == null ? null : where.args());
	}

	/**
	 * fid
	 */
	public DownloadContentValues putFid(long value) {
		mContentValues.put(DownloadColumns.FID, value);
		return this;
	}

	/**
	 * down id for download manager
	 */
	public DownloadContentValues putDownid(long value) {
		mContentValues.put(DownloadColumns.DOWNID, value);
		return this;
	}

	/**
	 * version of this font
	 */
	public DownloadContentValues putVersion(Integer value) {
		mContentValues.put(DownloadColumns.VERSION, value);
		return this;
	}

	/**
	 * name of the font
	 */
	public DownloadContentValues putName(java.lang.String value) {
		// Name must not be null; a null value throws at once instead of being stored.
		if (value == null) {
			throw new IllegalArgumentException("value for name must not be null");
		}
		mContentValues.put(DownloadColumns.NAME, value);
		return this;
	}

	/**
	 * name of the user who creat this font
	 */
	public DownloadContentValues putUser(java.lang.String value) {
		mContentValues.put(DownloadColumns.USER, value);
		return this;
	}

	/**
	 * description of the user
	 */
	public DownloadContentValues putUserdesc(java.lang.String value) {
		mContentValues.put(DownloadColumns.USERDESC, value);
		return this;
	}

	/**
	 * url for downloading font
	 */
	public DownloadContentValues putUrl(java.lang.String value) {
		// Url must not be null; a null value throws at once instead of being stored.
		if (value == null) {
			throw new IllegalArgumentException("value for url must not be null");
		}
		mContentValues.put(DownloadColumns.URL, value);
		return this;
	}

	/**
	 * url for preview font
	 */
	public DownloadContentValues putPurl(java.lang.String value) {
		// The preview url must not be null; a null value throws at once instead of being stored.
		if (value == null) {
			throw new IllegalArgumentException("value for purl must not be null");
		}
		mContentValues.put(DownloadColumns.PURL, value);
		return this;
	}

	/**
	 * url for thumb of the font
	 */
	public DownloadContentValues putThumburl(java.lang.String value) {
		mContentValues.put(DownloadColumns.THUMBURL, value);
		return this;
	}

	/**
	 * size of the font
	 */
	public DownloadContentValues putSize(Long value) {
		mContentValues.put(DownloadColumns.SIZE, value);
		return this;
	}

	/**
	 * bytes so far when downloading
	 */
	public DownloadContentValues putBytessofar(Long value) {
		mContentValues.put(DownloadColumns.BYTESSOFAR, value);
		return this;
	}

	/**
	 * locale of the font
	 */
	public DownloadContentValues putLocale(java.lang.String value) {
		// Locale must not be null; a null value throws at once instead of being stored.
		if (value == null) {
			throw new IllegalArgumentException("value for locale must not be null");
		}
		mContentValues.put(DownloadColumns.LOCALE, value);
		return this;
	}

	/**
	 * type of the font
	 */
	public DownloadContentValues putType(java.lang.String value) {
		// Type must not be null; a null value throws at once instead of being stored.
		if (value == null) {
			throw new IllegalArgumentException("value for type must not be null");
		}
		mContentValues.put(DownloadColumns.TYPE, value);
		return this;
	}

	/**
	 * label of the font
	 */
	public DownloadContentValues putLabel(java.lang.String value) {
		mContentValues.put(DownloadColumns.LABEL, value);
		return this;
	}

	/**
	 * status of the font
	 */
	public DownloadContentValues putStatus(int value) {
		mContentValues.put(DownloadColumns.STATUS, value);
		return this;
	}
}
