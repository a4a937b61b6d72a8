/*
 * Reads and writes the app's stored state through three SharedPreferences stores. The first is a
 * "fontset" file reached through App.mThis. The second is a "fonter_set" file reached through the
 * caller's context. The third is the default preferences, which hold settings-screen values.
 * Settings stored as strings are parsed to int, with a fixed fallback when parsing fails. Some
 * getters write back as they read (getMiuiThemeIndex, needShowChangeLog, showInterstitialAd), so
 * each call changes what the next one returns. Every write uses commit, which saves before
 * returning.
 */
package git.hub.font.pref;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import git.hub.font.App;
import git.hub.font.paid.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Pref {
	public static SharedPreferences getPref() {
		return App.mThis.getSharedPreferences("fontset", Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor() {
		return getPref().edit();
	}

	/**
	 * True only when time is strictly later than the stored "uptime". With nothing stored the
	 * baseline is 0, so any positive time counts as new until setUpdateTime records it.
	 */
	public static boolean needUpdate(long time) {
		long lastTime = getPref().getLong("uptime", 0);
		return time > lastTime;
	}

	public static void setUpdateTime(long time) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong("uptime", time).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("fonter_set", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getPreferencesEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static void saveInstallFontPackageName(Context ctx, String fontPkgName) {
		getPreferencesEditor(ctx).putString("font_pkg_name", fontPkgName).commit();
	}

	public static String getInstallFontPackageName(Context ctx) {
		return getPreferences(ctx).getString("font_pkg_name", null);
	}

	/**
	 * Advances a counter on every call and returns it, cycling from 1 to 10. A stored 0 gives 1
	 * and a stored 9 gives 10. A stored 10 is reset to 0 before the increment, so the next result
	 * is 1 again.
	 */
	public static int getMiuiThemeIndex(Context ctx) {
		SharedPreferences shared = getPreferences(ctx);
		int index = shared.getInt("miui_theme_index", 0);
		if (index > 9) {
			index = 0;
		}
		index++;
		shared.edit().putInt("miui_theme_index", index).commit();
		return index;
	}

	// /////////////////////////////////
	// preference
	public static boolean isAutoReboot(Context context) {
		// Settings-screen values come from the default preferences, which is a different file from
		// the two used above.
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.getBoolean("auto_reboot_checkbox", false);
	}

	public static boolean isAutoKillApp(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.getBoolean("auto_kill_app", false);
	}

	public static boolean isExpertModeApp(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.getBoolean("expert_mode", false);
	}

	public static boolean isAutoOpenFontStyle(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.getBoolean("auto_open_theme_settings", true);
	}

	public static Set<String> getCheckedFonts(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when this multi-select setting has never been saved.
		return shared.getStringSet("choose_language", null);
	}

	public static boolean isShowSetToApp(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.getBoolean("show_change_app_font", true);
	}

	public static int getInstallerMode(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		int type = 1;
		try {
			// The list setting is stored as a string, and a value that does not parse as an
			// integer leaves the default 1.
			type = Integer.valueOf(shared.getString("font_install_type", "1"));
		} catch (NumberFormatException e) {

		}
		return type;
	}

	public static int getServerIndex(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		int server = 0;
		try {
			// Stored text that is not numeric falls back to server index 0.
			server = Integer.valueOf(shared.getString("server_setting", "0"));
		} catch (NumberFormatException e) {

		}
		return server;
	}

	public static int getTheme(Context context) {
		int theme = 6;
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// The default 6 is passed as a string to match how the setting is stored, and it is
			// also kept if parsing fails.
			theme = Integer.valueOf(shared.getString("theme_key", String.valueOf(6)));
		} catch (NumberFormatException e) {

		}
		return theme;
	}

	public static String getFontDir(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		// The default folder comes from the app's resources and applies only when no custom folder
		// has been saved.
		String cf = context.getString(R.string.pref_default_custom_font_folder);
		return shared.getString("custom_font_folder", cf);
	}

	public static int getOrientation(Context context) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		int result = 0;
		try {
			result = Integer.valueOf(shared.getString("orientation_setting", "0"));
		} catch (NumberFormatException e) {

		}
		// Maps the stored choice. A 0, or text that fails to parse, gives unspecified; 1 gives
		// portrait; any other number, such as 2 or -1, gives landscape.
		if (result == 0) {
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		} else if (result == 1) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * Shows the change log at most three times per versionCode. For version 42 the key is
	 * "change_42": calls one to three return true and store 1, 2 and 3, and the fourth call
	 * returns false. A new version starts a fresh key. If the package lookup fails, the result is
	 * false.
	 */
	public static boolean needShowChangeLog(Context context) {
		boolean need = false;
		SharedPreferences shared = getPreferences(context);
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String key = "change_" + info.versionCode;
			int count = shared.getInt(key, 0);
			need = count < 3;
			if (need) {
				shared.edit().putInt(key, count + 1).commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return need;
	}

	/**
	 * init here the first application start up time
	 * 
	 * @param context
	 */
	public static void initInstallTime(Context context) {
		SharedPreferences shared = getPreferences(context);
		// The contains check keeps the first recorded time, so later calls never overwrite it.
		if (!shared.contains("ins_time_key")) {
			shared.edit().putLong("ins_time_key", System.currentTimeMillis()).commit();
		}
	}

	/**
	 * With no recorded install time, ads are shown. With one, they are shown only once more than
	 * 72 hours (259,200,000 ms) have passed since it.
	 */
	public static boolean showAds(Context context) {
		SharedPreferences shared = getPreferences(context);
		boolean show = true;
		if (shared.contains("ins_time_key")) {
			long now = System.currentTimeMillis();
			long before = shared.getLong("ins_time_key", now);
			show = now - before > (72 * 60 * 60 * 1000);
			// fix the invalid before time
			if (!show) {
				// Take before = now + 100 hours: now - before is negative, so show is false.
				// Because before - now exceeds 72 hours, now is stored and the wait restarts from
				// the current time.
				if (before - now > (72 * 60 * 60 * 1000)) {
					shared.edit().putLong("ins_time_key", now).commit();
				}
			}
		}
		return show;
	}

	/**
	 * When this returns true it stores now, so it returns true at most once per 72-hour window.
	 * With no stored time, "before" defaults to 0, so the first call returns true.
	 */
	public static boolean showInterstitialAd(Context context) {
		SharedPreferences shared = getPreferences(context);
		boolean show = false;
		long now = System.currentTimeMillis();
		long before = shared.getLong("inste_time_key", 0);
		if ((now - before) > (72 * 60 * 60 * 1000)) {
			show = true;
			shared.edit().putLong("inste_time_key", now).commit();
		}
		return show;
	}

	public static void updateDonateStatus(Context context, boolean donated) {
		SharedPreferences shared = getPreferences(context);
		shared.edit().putBoolean("donate_key", donated).commit();
	}

	public static boolean isDonated(Context context) {
		SharedPreferences shared = getPreferences(context);
		return shared.getBoolean("donate_key", false);
	}

	/**
	 * The caller's name is itself the key, in the same "fonter_set" file as the fixed keys here. A
	 * result of -1 means no id has been saved under it.
	 */
	public static long getEmojiDownloadId(Context context, String name) {
		SharedPreferences shared = getPreferences(context);
		return shared.getLong(name, -1);
	}

	public static void setEmojiDownloadId(Context context, String name, long downid) {
		SharedPreferences shared = getPreferences(context);
		shared.edit().putLong(name, downid).commit();
	}

	/**
	 * isShowColorTips defaults to true, so the tips show until this has been called once.
	 */
	public static void hideColorTipsView(Context context) {
		SharedPreferences shared = getPreferences(context);
		shared.edit().putBoolean("show_color_tips_key", false).commit();
	}

	public static boolean isShowColorTips(Context context) {
		SharedPreferences shared = getPreferences(context);
		return shared.getBoolean("show_color_tips_key", true);
	}

	public static boolean isShowExpertsModelALert(Context context) {
		SharedPreferences shared = getPreferences(context);
		return shared.getBoolean("show_experts_alert_key", true);
	}

	public static void hideExpertsModelAlert(Context context) {
		SharedPreferences shared = getPreferences(context);
		shared.edit().putBoolean("show_experts_alert_key", false).commit();
	}

	/**
	 * When nothing is stored, a new HashSet is built from the expert_default_font_files array. It
	 * is not saved, so the defaults are rebuilt on each call until setExpertsFontFiles stores a
	 * set.
	 */
	public static Set<String> getExpertsFontFiles(Context context) {
		SharedPreferences shared = getPreferences(context);
		Set<String> set = shared.getStringSet("experts_font_files_key", null);
		if (set == null) {
			String[] array = context.getResources().getStringArray(R.array.expert_default_font_files);
			set = new HashSet<String>();
			set.addAll(Arrays.asList(array));
		}
		return set;
	}

	public static void setExpertsFontFiles(Context context, Set<String> set) {
		SharedPreferences shared = getPreferences(context);
		shared.edit().putStringSet("experts_font_files_key", set).commit();
	}

	public static void hideExpertTipsView(Context context) {
		SharedPreferences shared = getPreferences(context);
		shared.edit().putBoolean("experts_hide_tips_key", true).commit();
	}

	public static boolean isShowExpertTipsView(Context context) {
		SharedPreferences shared = getPreferences(context);
		// The stored flag means hidden, so it is negated. An absent flag reads as false, so tips
		// show by default.
		return !shared.getBoolean("experts_hide_tips_key", false);
	}

	/**
	 * Builds a new set of four fixed OTF file names on each call; nothing is read from storage.
	 */
	public static Set<String> getOtfFontFiles(Activity activity) {
		Set<String> set = new HashSet<String>();
		set.add("NotoSansHans-Regular.otf");
		set.add("NotoSansHant-Regular.otf");
		set.add("NotoSansJP-Regular.otf");
		set.add("NotoSansKR-Regular.otf");
		return set;
	}

	/**
	 * Stays true until updateDonotShowOtfAlert stores false under this key.
	 */
	public static boolean showOtfAlert(Activity context) {
		SharedPreferences shared = getPreferences(context);
		return shared.getBoolean("show_otf_alert_key", true);
	}

	public static void updateDonotShowOtfAlert(Activity context) {
		SharedPreferences shared = getPreferences(context);
		shared.edit().putBoolean("show_otf_alert_key", false).commit();
	}
}
