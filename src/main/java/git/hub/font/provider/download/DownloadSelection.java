/*
 * Builds a where clause on download rows by chaining filters, each of which returns this. The base
 * class turns them into the sel() and args() that DownloadContentValues.update passes to the
 * resolver.
 */
package git.hub.font.provider.download;

import git.hub.font.provider.base.AbstractSelection;

public class DownloadSelection extends AbstractSelection<DownloadSelection> {
	/**
	 * fid
	 */
	public DownloadSelection fid(long... value) {
		// The long values are converted to an object array before being handed to addEquals.
		addEquals(DownloadColumns.FID, toObjectArray(value));
		return this;
	}

	/**
	 * down id for download manager
	 */
	public DownloadSelection downid(long... value) {
		addEquals(DownloadColumns.DOWNID, toObjectArray(value));
		return this;
	}

	/**
	 * url for downloading font
	 */
	public DownloadSelection urlLike(String... value) {
		addLike(DownloadColumns.URL, value);
		return this;
	}

	/**
	 * status
	 */
	public DownloadSelection status(int... value) {
		addEquals(DownloadColumns.STATUS, toObjectArray(value));
		return this;
	}
}
