/*
 * Checks two paths of the installer package under Robolectric: which installer class
 * InstallerFactory builds from the stored preferences, and what the restore preference on the
 * settings screen does to files under /system. The first test only writes default shared
 * preferences. The second lays out a /system tree through TestDevice and fakes the state an
 * install leaves. It then clicks the restore preference and waits on the reboot log before
 * checking the files. tearDown deletes that tree after each test.
 */
package git.hub.font.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import git.hub.font.SettingsActivity;
import git.hub.font.paid.R;

/**
 * InstallerFactory's choice per setting, and restore from the settings screen, which puts the .orig
 * files back and reboots (auto reboot on; the busybox stand-in only records it).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {

	@After
	public void tearDown() {
		// remove() deletes /system only when lay() ran, so it does nothing after the factory test.
		TestDevice.remove();
	}

	@Test
	public void factoryFollowsInstallTypeAndExpertMode() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(NormalInstaller.class, InstallerFactory.getInstaller(activity).getClass());
		// Each call builds a new installer rather than handing back a shared one.
		assertNotSame(InstallerFactory.getInstaller(activity), InstallerFactory.getInstaller(activity));
		// The index is the stored install type: "0" gives NormalInstaller, "2"
		// MarshMallowInstaller, and "5" NormalInstaller again.
		Class<?>[] types = {NormalInstaller.class, NormalInstaller.class, MarshMallowInstaller.class,
				SamsungRootInstaller.class, HuaweiInstaller.class, NormalInstaller.class};
		for (int mode = 0; mode < types.length; mode++) {
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("font_install_type", "" + mode).commit();
			assertEquals(types[mode], InstallerFactory.getInstaller(activity).getClass());
		}
		// Set while install type "5" is still stored, so expert mode takes precedence over the
		// install type.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("expert_mode", true).commit();
		assertEquals(ExpertsInstaller.class, InstallerFactory.getInstaller(activity).getClass());
	}

	@Test
	public void restorePutsOriginalsBack() throws Exception {
		TestDevice.lay();
		byte[] original = Files.readAllBytes(TestDevice.ORIGINAL.toPath());
		// the state an install leaves: .orig backups and replaced files
		Files.copy(TestDevice.ORIGINAL.toPath(), new File("/system/fonts/Roboto-Regular.ttf.orig").toPath());
		TestDevice.write("/system/fonts/Roboto-Regular.ttf", "installed");
		TestDevice.write("/system/etc/fonts.xml.orig", TestDevice.FONTS_XML);
		TestDevice.write("/system/etc/fonts.xml", "<familyset>edited</familyset>");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("auto_reboot_checkbox", true).commit();
		// The log keeps lines from earlier runs, so the count is taken before the click and
		// checked relative to it.
		int reboots = TestDevice.reboots();

		Preference restore = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences_container))
				.findPreference("restore_default_fonts");
		restore.getOnPreferenceClickListener().onPreferenceClick(restore);
		// waitFor gives up silently after about 10 s (200 rounds of 50 ms), so the next assertion
		// is what reports a restore that never finished.
		TestDevice.waitFor(() -> TestDevice.reboots() > reboots);

		assertEquals(reboots + 1, TestDevice.reboots());
		// Both sides are decoded as ISO-8859-1, which maps each byte to one char, so this compares
		// the font byte for byte.
		assertEquals(new String(original, "ISO-8859-1"), TestDevice.read("/system/fonts/Roboto-Regular.ttf"));
		assertEquals(TestDevice.FONTS_XML, TestDevice.read("/system/etc/fonts.xml"));
		assertFalse(new File("/system/etc/fonts.xml.orig").exists());
	}
}
