/*
 * Builds SettingsActivity with the pro flag on, taps its preference rows and dialog items, and
 * checks the results through Pref and through a freshly built MainActivity. click and choose both
 * idle the main looper after tapping, so the next dialog or started activity is ready; choose acts
 * on the newest alert dialog, so it must follow the click that opened it.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Cons;

/**
 * The settings screen writes what Pref reads, donates through the billing
 * stand-in and restores with the chosen install type.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private SettingsActivity mActivity;
	private PreferenceFragment mPrefs;

	@Before
	public void setUp() {
		// Set before the activity is built so the screen is laid out with the pro flag already on.
		Cons.IS_PRO = true;
		mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Idling lets pending fragment work finish so the preference fragment can be found.
		shadowOf(Looper.getMainLooper()).idle();
		mPrefs = (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(R.id.preferences_container);
	}

	/** Taps the row of this preference in the settings list. */
	private void click(String key) {
		Preference pref = mPrefs.findPreference(key);
		ListView list = (ListView) mPrefs.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity against the preference object; a key with no row taps
			// nothing, yet the looper is still idled.
			if (list.getAdapter().getItem(i) == pref) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps these items of the list dialog that is open. */
	private AlertDialog choose(int... items) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items) {
			// Several items are tapped one after another, as a multi-choice list needs.
			dialog.getListView().performItemClick(null, item, item);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void settingsChangeWhatTheAppShows() {
		// nothing donated: the licensed paid build stays pro and is thanked for nothing
		assertTrue(Cons.IS_PRO);
		assertEquals(mActivity.getString(R.string.pref_donate_title), mPrefs.findPreference("donate").getTitle().toString());

		// donate: the dialog, then a donation the billing stand-in answers unpaid
		click("donate");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.donate1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.donate_error), ShadowToast.getTextOfLatestToast());
		assertFalse(Pref.isDonated(mActivity));

		// the entries that open screens; expert files only in expert mode
		click("expert_font_files");
		// expert_font_files is expected to start nothing until expert_mode is on.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		click("expert_mode");
		assertTrue(Pref.isExpertModeApp(mActivity));
		click("expert_font_files");
		assertEquals(ExpertSettingActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		click("points");
		assertEquals(PointsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		click("help_experts");
		// help_experts is expected to start an activity whose extra_type is 3.
		assertEquals(3, shadowOf(mActivity).getNextStartedActivity().getIntExtra("extra_type", 0));

		click("theme_key");
		// Items are list positions: theme item 2 is expected to give theme 2, orientation item 1
		// portrait, and language items 0 and 1 the set of en and cn.
		choose(2);
		click("orientation_setting");
		choose(1);
		click("choose_language");
		// The multi-choice languages are only expected to be saved on the positive button, so it
		// is pressed after the items.
		choose(0, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Pref.getTheme(mActivity));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Pref.getOrientation(mActivity));
		assertEquals(new HashSet<String>(Arrays.asList("en", "cn")), Pref.getCheckedFonts(mActivity));

		// A new MainActivity is built so the saved settings are read at its creation.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(2, main.getMyTheme());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		PagerAdapter tabs = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
		assertEquals(2, tabs.getCount());
		assertEquals("English", tabs.getPageTitle(0));
		assertEquals("Simplified Chinese", tabs.getPageTitle(1));
	}

	@Test
	public void restoreRunsTheChosenInstallType() {
		click("font_install_type");
		// Install-type item 2 is expected to store installer mode 3, one more than the list
		// position.
		choose(2);
		assertEquals(3, Pref.getInstallerMode(mActivity));

		click("restore_default_fonts");
		// In that mode restore is expected to open an alert with the root restore message.
		assertEquals(mActivity.getString(R.string.samsung_root_restore_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
