/*
 * Lays an empty FonterTest-Regular.ttf in /system/fonts before the test and removes it afterwards.
 * The test then drives ExpertSettingActivity's fragment: the add button enables only on non-blank
 * text and accepts that name once, while a missing name and a repeat leave the list as it was. A
 * long press, a second checked row and a confirmed delete then remove two rows. Pref is read only
 * after the controller pauses.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import git.hub.font.fragment.ExpertSettingFragment;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;

/**
 * The expert font files take names that exist in the device's /system/fonts (laid here),
 * drop names by multi-select and are kept in Pref on pause.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertSettingActivityTest {
	/**
	 * The one name known to exist in /system/fonts while the test runs.
	 */
	private static final String NAME = "FonterTest-Regular.ttf";
	private static final File FONT = new File("/system/fonts", NAME);

	@Before
	public void layFonts() throws IOException {
		// mkdirs creates the folders when absent; createNewFile leaves an existing file in place.
		FONT.getParentFile().mkdirs();
		FONT.createNewFile();
	}

	@After
	public void removeFonts() {
		// Crouton's queue is static: drop the messages shown here
		Crouton.cancelAllCroutons();
		// the folders go only when nothing else lies in them
		FONT.delete();
		FONT.getParentFile().delete();
		new File("/system").delete();
	}

	@Test
	public void addsAndDeletesSystemFontNames() {
		ActivityController<ExpertSettingActivity> controller = Robolectric.buildActivity(ExpertSettingActivity.class).setup();
		ExpertSettingActivity activity = controller.get();
		EditText edit = (EditText) activity.findViewById(R.id.expert_font_add_edit);
		View add = activity.findViewById(R.id.expert_font_add_btn);
		ListView list = (ListView) activity.findViewById(R.id.expert_custom_font_list);
		// Names already listed before the test adds any; all later counts are relative to this
		// one.
		int count = list.getAdapter().getCount();
		assertFalse(add.isEnabled());

		edit.setText(NAME);
		assertTrue(add.isEnabled());
		add.performClick();
		assertEquals(count + 1, list.getAdapter().getCount());
		assertEquals(NAME, list.getAdapter().getItem(count));
		// Missing.ttf does not exist in /system/fonts and NAME is already listed, so neither click
		// changes the count of count + 1.
		edit.setText("Missing.ttf");
		add.performClick();
		edit.setText(NAME);
		add.performClick();
		assertEquals(count + 1, list.getAdapter().getCount());
		edit.setText(" ");
		assertFalse(add.isEnabled());

		// long press the first row, check the second too, delete them
		String first = (String) list.getAdapter().getItem(0);
		String second = (String) list.getAdapter().getItem(1);
		// The long press on row 0 starts multi-select with that row checked; row 1 is then checked
		// too.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.setItemChecked(1, true);
		ExpertSettingFragment fragment = (ExpertSettingFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two rows go from count + 1, leaving count - 1.
		assertEquals(count - 1, list.getAdapter().getCount());
		// No rows stay checked once the delete is done.
		assertEquals(0, list.getCheckedItemCount());

		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add((String) list.getAdapter().getItem(i));
		}
		assertFalse(shown.contains(first) || shown.contains(second));
		assertTrue(shown.contains(NAME));
		// Pausing is what stores the list, so the set is compared only after it, and must equal
		// exactly the names shown.
		controller.pause();
		assertEquals(shown, Pref.getExpertsFontFiles(activity));
	}
}
