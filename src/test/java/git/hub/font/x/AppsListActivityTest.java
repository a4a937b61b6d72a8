/*
 * Works through the per-app font screens with Robolectric. Packages are registered through
 * AppAdapterTest.install, and AppsListActivity loads them on a background loader. Each app's
 * SettingsActivity is driven through its options-menu switch, the font picker result and its
 * buttons. Results are read from two private preference files and from the application's recorded
 * broadcasts. The helpers at the bottom poll the main looper with short sleeps, because app
 * loading, filtering and font-list loading finish on other threads and post back.
 */
package git.hub.font.x;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import git.hub.font.TestServer;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.utils.Cons;
import git.hub.font.x.adapter.AppAdapterTest;
import git.hub.font.x.adapter.FontAdapter;

/**
 * Per-app fonts. The app list hides system apps until "show hidden apps" and filters by the
 * search; an app's settings write "path;weight;name;color" (main_pref for android), bold and italic
 * change the weight, kill and launch send UPDATE_PERMISSIONS; without pro the eleventh app hits
 * the limit, whose dialog leads to SettingsActivity. A setting turned off and on across a pause
 * stays; the interstitial shows once a window; the font list changes only with its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsListActivityTest {

	/**
	 * Path of the font TestServer serves, stored as the first field of every setting string.
	 */
	static final String FONT = TestServer.FONT.getPath();

	@Test
	public void perAppFonts() throws Exception {
		// Free flavour, so the app limit applies later in this test.
		Cons.IS_PRO = false;
		AppAdapterTest.install("com.example.notes", "Notes", false);
		AppAdapterTest.install("com.example.clock", "Clock", true);
		AppsListActivity apps = Robolectric.buildActivity(AppsListActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(android.R.id.list);
		// Waits up to about 5 s for the loader to fill at least two rows.
		for (int i = 0; i < 100 && list.getCount() < 2; i++) {
			idle();
		}
		assertEquals(false, labels(list).contains("Clock"));
		// The last row is the AppEntry.NULL entry; clicking it reveals hidden system apps such as
		// Clock.
		assertEquals(AppEntry.NULL, list.getItemAtPosition(list.getCount() - 1));
		list.performItemClick(null, list.getCount() - 1, 0);
		assertEquals(true, labels(list).contains("Clock"));
		// Upper-case "NOTE" still matches Notes because filtering ignores case.
		apps.onQueryTextChange("NOTE");
		for (int i = 0; i < 100 && list.getCount() != 1; i++) {
			idle();
		}
		assertEquals("[Notes]", labels(list).toString());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

		SettingsActivity settings = enableAndPick(open);
		SharedPreferences appPref = pref("app_settings_pref");
		// Fields: font path, weight 0 for regular, the name from the picker result, and colour -1.
		assertEquals(FONT + ";0;DejaVu Sans;-1", appPref.getString("com.example.notes", null));
		((CompoundButton) settings.findViewById(R.id.font_style_bold_switch)).setChecked(true);
		// The weight follows Android's Typeface style bits: bold alone is 1, bold with italic is
		// 3.
		assertEquals(FONT + ";1;DejaVu Sans;-1", appPref.getString("com.example.notes", null));
		((CompoundButton) settings.findViewById(R.id.font_style_italic_switch)).setChecked(true);
		assertEquals(FONT + ";3;DejaVu Sans;-1", appPref.getString("com.example.notes", null));
		// The kill button sends Kill as true; the launch button below sends it as false along with
		// the package.
		settings.findViewById(R.id.x_kill_btn).performClick();
		assertEquals(true, lastBroadcast().getBooleanExtra("Kill", false));
		settings.findViewById(R.id.x_Launch_btn).performClick();
		assertEquals("com.example.notes", lastBroadcast().getStringExtra("Package"));
		assertEquals(false, lastBroadcast().getBooleanExtra("Kill", true));

		// The android package is written to main_pref instead of app_settings_pref.
		enableAndPick(settingsIntent("android", "Android System"));
		assertEquals(FONT + ";0;DejaVu Sans;-1", pref("main_pref").getString("android", null));

		// With Notes these make ten entries in app_settings_pref (android went to main_pref), so
		// Clock would be the eleventh.
		for (int i = 1; i < 10; i++) {
			appPref.edit().putString("com.example.app" + i, FONT + ";0;DejaVu Sans;-1").commit();
		}
		settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent("com.example.clock", "Clock"))
				.setup().get();
		CompoundButton enable = enableSwitch(settings);
		enable.setChecked(true);
		// Over the limit the switch falls back to off and a dialog opens instead.
		assertEquals(false, enable.isChecked());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the SettingsActivity of git.hub.font, not the per-app one of
		// this package.
		assertEquals(git.hub.font.SettingsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reEnabledAppKeepsItsFont() throws Exception {
		// The setting is stored directly, as though the app had been configured earlier.
		pref("app_settings_pref").edit().putString("com.example.notes", FONT + ";0;DejaVu Sans;-1").commit();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
				settingsIntent("com.example.notes", "Notes")).setup();
		CompoundButton enable = enableSwitch(controller.get());
		enable.setChecked(false);
		// Turning the switch off, pausing, turning it on and pausing again must leave the stored
		// string exactly as it was.
		controller.pause().resume();
		enable.setChecked(true);
		controller.pause();
		assertEquals(FONT + ";0;DejaVu Sans;-1", pref("app_settings_pref").getString("com.example.notes", null));
	}

	/** The interstitial of the app settings shows on the first visit, then once in 72 hours. */
	@Test
	public void interstitialShowsOncePerWindow() {
		// No time passes between the two calls, so the second one falls inside the window opened
		// by the first.
		assertEquals(true, Pref.showInterstitialAd(RuntimeEnvironment.getApplication()));
		assertEquals(false, Pref.showInterstitialAd(RuntimeEnvironment.getApplication()));
	}

	/** The font list of PickFontActivity changes only on the main thread, with its notification. */
	@Test
	public void fontListChangesWithItsNotification() throws Exception {
		File custom = Files.createTempDirectory("custom").toFile();
		Files.copy(TestServer.FONT.toPath(), new File(custom, "mine.ttf").toPath());
		Context app = RuntimeEnvironment.getApplication();
		// Points the font list at a temporary folder that holds one copy of the server font.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("custom_font_folder", custom.getPath()).commit();
		FontAdapter adapter = new FontAdapter(app, null, new TypefaceFetcher(app));
		adapter.update(null);
		// Waits up to 5 s until the background load has posted to the main looper, without running
		// what it posted.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		// The result is posted but not yet run, so the adapter is still empty; one idle delivers
		// the single font.
		assertEquals(0, adapter.getCount());
		idle();
		assertEquals(1, adapter.getCount());
	}

	/**
	 * Enables the app, opens the picker and hands back FONT as though it had been chosen. It
	 * checks that the UPDATE_PERMISSIONS broadcast carries the package from the intent's app_pkg
	 * extra. The still-open screen is returned for further steps.
	 */
	private static SettingsActivity enableAndPick(Intent intent) throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		enableSwitch(settings).setChecked(true);
		settings.findViewById(R.id.font_button).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(PickFontActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("path_key", FONT).putExtra("name_key", "DejaVu Sans"));
		Intent update = lastBroadcast();
		assertEquals("git.hub.font.x.UPDATE_PERMISSIONS", update.getAction());
		assertEquals(intent.getStringExtra("app_pkg"), update.getStringExtra("Package"));
		return settings;
	}

	private static CompoundButton enableSwitch(SettingsActivity settings) {
		// The enable switch is the action view of the enable_app_font menu item, so the options
		// menu must already exist after setup().
		return (CompoundButton) shadowOf(settings).getOptionsMenu().findItem(R.id.enable_app_font).getActionView();
	}

	private static Intent settingsIntent(String pkg, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("app_pkg", pkg)
				.putExtra("app_name", name);
	}

	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Throws IndexOutOfBoundsException if nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	private static SharedPreferences pref(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every row must be an AppEntry, including the AppEntry.NULL row.
			labels.add(((AppEntry) list.getItemAtPosition(i)).getLabel());
		}
		return labels;
	}

	private static void idle() throws InterruptedException {
		// Runs pending main-thread work, then sleeps so background threads can post more.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}
}
