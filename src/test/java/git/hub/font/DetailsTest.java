/*
 * Runs two Robolectric tests of DetailsActivity. The first inserts a catalogue row and writes a
 * PNG where TestServer serves the row's thumbnail path. It waits for MainActivity's pager to show
 * a filled list, clicks the first item and checks both the recorded intent and the details screen
 * built from it. The second starts DetailsActivity with no id at all. Both pump the main looper by
 * hand, and the first also polls with short sleeps because the list and the thumbnail arrive
 * asynchronously.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import git.hub.font.paid.R;
import git.hub.font.provider.font.FontContentValues;
import git.hub.font.utils.Cons;
import git.hub.font.utils.Tools;

/**
 * A click in MainActivity's list opens DetailsActivity on the catalogue row; a missing id
 * shows the error and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Test
	public void fontClickShowsDetails() throws Exception {
		// Cons.IS_PRO is a static shared by every test; with it true MainActivity shows the
		// unlicensed dialog (as LicenseTest checks), so it is forced off here.
		Cons.IS_PRO = false;
		// The server is stopped in the finally block, so a failed assertion still leaves no server
		// running for later tests.
		TestServer server = TestServer.start(null);
		try {
			// A real 16 by 16 PNG sits at the path the row's thumburl names, so the image fetched
			// at the end can be decoded.
			File thumb = server.cdnFile("/t/aurora_sans.png");
			thumb.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", thumb);
			// The returned uri carries the row id the click must pass on; the size of 1843200
			// bytes is what font_size must later show through Tools.getSizeString.
			Uri row = new FontContentValues().putFid(101).putName("Aurora Sans").putLocale("en")
					.putUrl("/font/aurora_sans.apk").putPurl("/p/aurora_sans.ttf").putThumburl("/t/aurora_sans.png")
					.putSize(1843200L).putType("zip").insert(RuntimeEnvironment.getApplication().getContentResolver());

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewPager pages = (ViewPager) main.findViewById(R.id.pager);
			ListView list = null;
			// Polls at most 100 times with 50 ms sleeps, about five seconds; each round idles the
			// main looper so loaded data reaches the views, and a page counts only once its list
			// has a row.
			for (int i = 0; i < 100 && list == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				for (int p = 0; p < pages.getChildCount(); p++) {
					ListView l = (ListView) pages.getChildAt(p).findViewById(android.R.id.list);
					if (l != null && l.getCount() > 0) {
						list = l;
					}
				}
			}
			// The click passes the real row view and the adapter's id for position 0, as a tap
			// would, so the listener sees the provider row id.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
			// Robolectric records a started activity instead of launching it; the intent is
			// checked here and replayed below.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
			// The default of -1 cannot equal a row id, so a missing extra fails the comparison.
			assertEquals(ContentUris.parseId(row), intent.getLongExtra("id", -1));

			// Building DetailsActivity from the same intent makes it read the row by the id the
			// click put in.
			DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
			assertEquals("Aurora Sans", ((TextView) details.findViewById(R.id.font_name)).getText().toString());
			assertEquals(Tools.getSizeString(1843200L), ((TextView) details.findViewById(R.id.font_size)).getText().toString());
			TextView download = (TextView) details.findViewById(R.id.download_btn);
			assertEquals(View.VISIBLE, download.getVisibility());
			assertEquals(details.getString(R.string.download), download.getText().toString());
			// The thumbnail page gets the image Picasso fetched from the server.
			ImageView thumbnail = (ImageView) ((ViewGroup) details.findViewById(R.id.pager)).getChildAt(0);
			// Waits up to 100 rounds of 50 ms until the thumbnail's drawable class name ends with
			// PicassoDrawable; the check goes by class name, not by instanceof.
			for (int i = 0; i < 100 && !thumbnail.getDrawable().getClass().getName().endsWith("PicassoDrawable"); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals("com.squareup.picasso.PicassoDrawable", thumbnail.getDrawable().getClass().getName());
		} finally {
			server.stop();
		}
	}

	/**
	 * The intent names the activity but has no id extra, and only create() is run on it.
	 */
	@Test
	public void missingIdShowsErrorAndFinishes() {
		// Crouton's queue is static: drop messages earlier tests left waiting
		Crouton.cancelAllCroutons();
		ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)).create();
		// Idling runs the work onCreate posted to the main looper before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		DetailsActivity details = controller.get();
		// isFinishing is true only once finish() has been called.
		assertTrue(details.isFinishing());
		// The error text is searched anywhere below fragment_container rather than at one fixed
		// view id.
		assertTrue(hasText(details.findViewById(R.id.fragment_container), details.getString(R.string.error_try_again)));
	}

	/**
	 * Depth-first search: a TextView matches only when its whole text equals the given string, a
	 * ViewGroup matches if any descendant does, and any other view gives false. For example, a
	 * frame holding a layout holding a TextView with the error text returns true two levels down.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
