/*
 * Holds one font entry for the list, built either from a provider cursor row (name, download URL,
 * preview URL, locale) or from a local font file marked as custom. Locale checks are plain
 * substring tests on the stored locale. Each path method returns the local file path when the
 * entry has no URL but has a file; otherwise it derives a path from the URL through Tools.
 */
package git.hub.font.x.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import git.hub.font.provider.download.DownloadCursor;
import git.hub.font.provider.font.FontCursor;
import git.hub.font.utils.Tools;

import java.io.File;

public class Download {
	private boolean isOtf;
	public boolean isCustom;
	public String ttf;
	/**
	 * Custom entries leave url null, so every path method below returns this file path unchanged.
	 */
	public Download(String name, String file) {
		isCustom = true;
		this.ttf = file;
		if (file != null) {
			// Only all-lowercase or all-uppercase extensions match; "a.Otf" gives false, and a
			// null file keeps false.
			isOtf = file.endsWith(".otf") || file.endsWith(".OTF");
		}
		this.name = name;
	}

	public boolean isOtf() {
		return isOtf;
	}

	/**
	 * Cursor-built entries keep ttf null and isCustom false, so the path methods always go through
	 * the URL.
	 */
	public Download(FontCursor cursor) {
		name = cursor.getName();
		url = cursor.getUrl();
		preUrl = cursor.getPurl();
		locale = cursor.getLocale();
	}
	public boolean isArabic() {
		// Null or empty locale gives false; "fa" gives true, as does any locale containing "ar".
		return !TextUtils.isEmpty(locale) && (locale.contains("ar") || locale.contains("fa"));
	}
	public boolean isCn() {
		return TextUtils.isEmpty(locale) ? false : locale.contains("cn");
	}

	public boolean isTw() {
		return TextUtils.isEmpty(locale) ? false : locale.contains("tw");
	}
	public boolean isJa() {
		return TextUtils.isEmpty(locale) ? false : locale.contains("jp");
	}

	public boolean isKo() {
		return TextUtils.isEmpty(locale) ? false : locale.contains("kr");
	}

	public Download(Cursor c) {
		DownloadCursor cursor = new DownloadCursor(c);
		name = cursor.getName();
		url = cursor.getUrl();
		preUrl = cursor.getPurl();
		locale = cursor.getLocale();
	}

	public String getEnFilePath(Context context) {
		String result = null;
		if (url == null && ttf != null) {
			result = ttf;
		} else {
			File download = Tools.getEnTTFFile(url);
			result = download.getAbsolutePath();
		}

		return result;
	}
	public String getZhFilePath(Context context) {
		String result = null;
		if (url == null && ttf != null) {
			result = ttf;
		} else {
			File download = Tools.getZhTTFFile(url);
			result = download.getAbsolutePath();
		}

		return result;
	}
	/**
	 * Checks the Chinese file on disk first and returns the English path when that file does not
	 * exist, without checking the English one.
	 */
	public String getApkFilePath(Context context) {
		String result = null;
		if (url == null && ttf != null) {
			result = ttf;
		} else {
			// prefer the Chinese file, fall back to the English one
			File download = Tools.getZhTTFFile(url);
			if (!download.exists()) {
				download = Tools.getEnTTFFile(url);
			}
			result = download.getAbsolutePath();
		}

		return result;
	}

	public String getUrl(){
		return this.url;
	}

	private String locale;
	public String name;
	private String url;
	public String preUrl;
}
