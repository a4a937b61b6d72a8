/*
 * Shared constants and helpers: the list and action bar colors, the default font download folder,
 * this package's name, and a builder for a semicolon-separated font setting string.
 */
package git.hub.font.x;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

public class Common {
	public static final int LIST_ITEM_COLOR = Color.parseColor("#595778");
	public static final int ACTIONBAR_BG_COLOR = Color.parseColor("#5bacff");
	public static final String DEFAULT_FOLDER_FONT = getDownloadDir();
	/**
	 * Resolves to the package of Common, git.hub.font.x.
	 */
	public static final String MY_PACKAGE_NAME = Common.class.getPackage()
			.getName();

	public static String getFontSetString(String path, String name) {
		// Example: ("/f/a.ttf", "A") gives "/f/a.ttf;0;A;-1"; the second and fourth fields are
		// always 0 and -1.
		return path + ";" + "0" + ";" + name + ";" + "-1";
	}

	@SuppressLint("SdCardPath")
	private static String getDownloadDir() {
		// The hard-coded path is kept only when asking the platform for external storage throws.
		String raw = "/sdcard/fontcon/downloads/";
		try {
			raw = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fontcon/downloads/";
		} catch (Exception e) {
		}
		return raw;
	}

	public static boolean hasIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
