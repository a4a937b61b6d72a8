/*
 * Names the columns of the download table and the content URI a ContentResolver uses to reach it.
 * DownloadContentValues and DownloadCursor write and read rows by these names.
 */
package git.hub.font.provider.download;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class DownloadColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://git.hub.font.paid.provider/download");

	public static final String FID = "fid";
	public static final String DOWNID = "downid";
	public static final String VERSION = "version";
	public static final String NAME = "name";
	public static final String USER = "user";
	public static final String USERDESC = "userdesc";
	public static final String URL = "url";
	public static final String PURL = "purl";
	public static final String THUMBURL = "thumburl";
	public static final String SIZE = "size";
	public static final String BYTESSOFAR = "bytessofar";
	public static final String LOCALE = "locale";
	public static final String TYPE = "type";
	public static final String LABEL = "label";
	public static final String STATUS = "status";

	/**
	 * Each column is qualified with the "download." table prefix so it stays unambiguous if the
	 * query involves other tables. _ID is aliased back to its bare name so the result column is
	 * still called _id.
	 */
	public static final String[] FULL_PROJECTION = { "download." + _ID + " AS " + _ID,
			"download." + FID, "download." + DOWNID,
			"download." + VERSION, "download." + NAME,
			"download." + USER, "download." + USERDESC,
			"download." + URL, "download." + PURL,
			"download." + THUMBURL, "download." + SIZE,
			"download." + BYTESSOFAR, "download." + LOCALE,
			"download." + TYPE, "download." + LABEL,
			"download." + STATUS };
	/**
	 * Holds the bare names of all sixteen columns: the same ones FULL_PROJECTION lists, without
	 * the table prefix.
	 */
	private static final Set<String> ALL_COLUMNS = new HashSet<String>();

	static {
		ALL_COLUMNS.add(_ID);
		ALL_COLUMNS.add(FID);
		ALL_COLUMNS.add(DOWNID);
		ALL_COLUMNS.add(VERSION);
		ALL_COLUMNS.add(NAME);
		ALL_COLUMNS.add(USER);
		ALL_COLUMNS.add(USERDESC);
		ALL_COLUMNS.add(URL);
		ALL_COLUMNS.add(PURL);
		ALL_COLUMNS.add(THUMBURL);
		ALL_COLUMNS.add(SIZE);
		ALL_COLUMNS.add(BYTESSOFAR);
		ALL_COLUMNS.add(LOCALE);
		ALL_COLUMNS.add(TYPE);
		ALL_COLUMNS.add(LABEL);
		ALL_COLUMNS.add(STATUS);
	}
}
