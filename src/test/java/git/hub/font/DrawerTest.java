/*
 * Starts MainActivity in free mode and drives its NavigationDrawerFragment through the action
 * bar's home item. Picking position 0, the screen already shown, closes the drawer and records no
 * intent, while position 1 records a start of EmojiActivity.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import git.hub.font.utils.Cons;

/**
 * The drawer opens from the home button; picking another screen starts it, the current one
 * starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void homeOpensDrawerAndPicksScreen() {
		// Shared static flag; false keeps the unlicensed dialog from covering the drawer.
		Cons.IS_PRO = false;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavigationDrawerFragment drawer = activity.mNavigationDrawerFragment;
		assertFalse(drawer.isDrawerOpen());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(drawer.isDrawerOpen());
		// r7 wraps a fragment's view in a frame of its own
		ListView list = (ListView) ((ViewGroup) drawer.getView()).getChildAt(0);
		assertEquals("Fonts", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		assertFalse(drawer.isDrawerOpen());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The first pick closed the drawer, so it is opened again before the second pick.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals("Emoji", list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmojiActivity.class.getName(), next.getComponent().getClassName());
	}
}
