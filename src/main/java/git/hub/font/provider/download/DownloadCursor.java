package git.hub.font.provider.download;

import android.database.Cursor;

import git.hub.font.provider.base.AbstractCursor;

/**
 * Typed getters over a cursor of the download table; columns are looked up by name through a
 * cached index.
 */
public class DownloadCursor extends
		AbstractCursor {
	public DownloadCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * fid
	 */
	public long getFid() {
		return getLongOrNull(DownloadColumns.FID);
	}

	/**
	 * down id for download manager
	 */
	public long getDownid() {
		return getLongOrNull(DownloadColumns.DOWNID);
	}

	/**
	 * name of the font
	 */
	public java.lang.String getName() {
		Integer index = getCachedColumnIndexOrThrow(DownloadColumns.NAME);
		return getString(index);
	}

	/**
	 * url for downloading font
	 */
	public java.lang.String getUrl() {
		Integer index = getCachedColumnIndexOrThrow(DownloadColumns.URL);
		return getString(index);
	}

	/**
	 * url for preview font
	 */
	public java.lang.String getPurl() {
		Integer index = getCachedColumnIndexOrThrow(DownloadColumns.PURL);
		return getString(index);
	}

	/**
	 * size of the font
	 */
	public Long getSize() {
		return getLongOrNull(DownloadColumns.SIZE);
	}

	/**
	 * bytes so far when downloading
	 */
	public Long getBytessofar() {
		return getLongOrNull(DownloadColumns.BYTESSOFAR);
	}

	/**
	 * locale of the font
	 */
	public java.lang.String getLocale() {
		Integer index = getCachedColumnIndexOrThrow(DownloadColumns.LOCALE);
		return getString(index);
	}

	/**
	 * status of the font
	 */
	public int getStatus() {
		return getIntegerOrNull(DownloadColumns.STATUS);
	}
}
