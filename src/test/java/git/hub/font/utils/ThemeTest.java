/*
 * Compares the primary colour each screen resolves with the colour read from the matching
 * Theme_Fonter style, using ManageSpaceActivity and EmojiActivity as the two kinds of screen.
 * After theme_key changes, a pause and resume followed by a main-looper run must replace the
 * EmojiActivity instance the controller holds.
 */
package git.hub.font.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import git.hub.font.EmojiActivity;
import git.hub.font.ManageSpaceActivity;
import git.hub.font.paid.R;

/**
 * The theme_key setting picks the theme of UpActivity and BaseActivity screens; a change is
 * applied on resume by recreating the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	@Test
	public void themeKeyAppliesAndReloads() {
		Cons.IS_PRO = false;
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_key", "2").commit();
		// The reference value is read straight from the style, so the check never depends on which
		// colour it is.
		int green = ThemeUtil.getThemeColor(new ContextThemeWrapper(app, R.style.Theme_Fonter_2),
				R.attr.fonter_color_primary);

		ManageSpaceActivity up = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		assertEquals(2, up.getMyTheme());
		assertEquals(green, ThemeUtil.getThemeColor(up, R.attr.fonter_color_primary));
		ActivityController<EmojiActivity> base = Robolectric.buildActivity(EmojiActivity.class).setup();
		assertEquals(2, base.get().getMyTheme());
		assertEquals(green, ThemeUtil.getThemeColor(base.get(), R.attr.fonter_color_primary));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_key", "3").commit();
		EmojiActivity before = base.get();
		// The new key is picked up on resume; idling the main looper runs any pending work before
		// the instance is compared.
		base.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// ActivityController follows a recreation, so a different instance shows the screen was
		// rebuilt.
		assertNotSame(before, base.get());
		assertEquals(3, base.get().getMyTheme());
		assertEquals(ThemeUtil.getThemeColor(new ContextThemeWrapper(app, R.style.Theme_Fonter_3),
				R.attr.fonter_color_primary), ThemeUtil.getThemeColor(base.get(), R.attr.fonter_color_primary));
	}
}
