/*
 * Builds MainActivity four times in one test with the free flavour, checking the shared list of
 * shown dialogs and the latest alert after each start.
 */
package git.hub.font.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import git.hub.font.MainActivity;
import git.hub.font.paid.R;

/**
 * MainActivity shows the change log on the first three starts of a version, not the fourth.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLogTest {

	@Test
	public void shownOnFirstThreeStarts() {
		Cons.IS_PRO = false;
		for (int i = 1; i <= 4; i++) {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Shown dialogs accumulate across starts: 1, 2, 3, then still 3 on the fourth.
			assertEquals(Math.min(i, 3), ShadowDialog.getShownDialogs().size());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.changelog_content),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// On the fourth start the latest dialog is the third one, already dismissed, so it is
			// not showing.
			assertEquals(i <= 3, dialog.isShowing());
			dialog.dismiss();
			activity.finish();
		}
	}
}
