/*
 * With Cons.IS_PRO set, starting MainActivity shows the unlicensed dialog once the main looper
 * idles. The test checks its title and body, that pro stays on while the dialog is open, and that
 * the negative button turns the static flag off.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import git.hub.font.paid.R;
import git.hub.font.utils.Cons;

/**
 * The licence stand-in refuses, the unlicensed dialog shows, "use free version" leaves pro.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	@Test
	public void refusedLicenceOffersFreeVersion() {
		Cons.IS_PRO = true;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the work posted during setup before the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
		assertTrue(Cons.IS_PRO);

		// Here the negative button is the free-version choice; the flag is read again after
		// idling.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Cons.IS_PRO);
	}
}
