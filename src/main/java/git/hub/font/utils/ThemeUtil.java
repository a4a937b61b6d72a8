package git.hub.font.utils;

import android.content.Context;
import android.util.TypedValue;

import git.hub.font.ThemeActivity;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;

public class ThemeUtil {

	// Indexed by the theme_key preference (Pref.getTheme).
	private static final int[] THEMES = new int[] {
			R.style.Theme_Fonter_0, R.style.Theme_Fonter_1, R.style.Theme_Fonter_2, R.style.Theme_Fonter_3,
			R.style.Theme_Fonter_4, R.style.Theme_Fonter_5, R.style.Theme_Fonter_6, R.style.Theme_Fonter_7 };

	/**
	 * Applies the chosen theme; call before super.onCreate.
	 */
	public static void setTheme(ThemeActivity activity) {
		int theme = Pref.getTheme((Context) activity);
		// Pref.getTheme must return 0 to 7; any other value throws ArrayIndexOutOfBoundsException
		// here.
		activity.setTheme(THEMES[theme]);
		// Stored so reloadTheme can compare against the theme this activity was built with.
		activity.setMyTheme(theme);
	}

	/**
	 * Recreates the activity when the theme was changed since it was created.
	 */
	public static void reloadTheme(ThemeActivity activity) {
		if (activity.getMyTheme() != Pref.getTheme((Context) activity)) {
			activity.recreate();
		}
	}

	public static int getThemeColor(Context context, int attr) {
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(attr, tv, true);
		// For an attribute that does not resolve, tv is left untouched and data stays 0.
		return tv.data;
	}
}
