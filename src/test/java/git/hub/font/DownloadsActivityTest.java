/*
 * Sets up a served copy of TestServer.FONT, download row 7 whose package and extracted zh and en
 * TTF files are copies of the same font, and a temporary custom folder saved in the default
 * preferences. run() then walks DownloadsActivity's two pager pages in order. The helpers carry
 * the shared plumbing. page finds a pager fragment by the tag its adapter gives it, and progress
 * writes a download update and waits until the list's cursor is swapped. rows counts provider
 * rows, idle pumps the main looper with a 50 ms pause, and firstChoice reads the latest dialog's
 * first list item.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import git.hub.font.fragment.FontListFragment;
import git.hub.font.paid.R;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.utils.Cons;
import git.hub.font.utils.Tools;

/**
 * My fonts. The first page lists the download rows and deletes a long-pressed one with its
 * files; the second lists a TTF of the custom folder by its font name, which opens in the local
 * preview; "set system font" there reaches the installer's font choice (an .otf the OTF one).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

	@Test
	public void myFonts() throws Exception {
		// Shared static flag; false keeps the unlicensed dialog out of this flow.
		Cons.IS_PRO = false;
		TestServer server = TestServer.start(null);
		server.cdnFile("/p/f.ttf").getParentFile().mkdirs();
		Files.copy(TestServer.FONT.toPath(), server.cdnFile("/p/f.ttf").toPath());
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		String url = "/font/aurora_sans.apk";
		// Adds download row 7 for this url through ManageSpaceActivityTest's helper; the first
		// page later shows it as "Font 7".
		ManageSpaceActivityTest.download(cr, 7, url, 5);
		// The three files Tools derives from the url: the downloaded package and its zh and en
		// TTFs. Each one must be gone after the delete.
		File[] files = { Tools.getDownloadFilePath(url), Tools.getZhTTFFile(url), Tools.getEnTTFFile(url) };
		for (File file : files) {
			Files.copy(TestServer.FONT.toPath(), file.toPath());
		}
		// A fresh temporary folder with one TTF; commit writes the preference synchronously,
		// before the activity reads custom_font_folder.
		File custom = Files.createTempDirectory("custom").toFile();
		File ttf = new File(custom, "mine.ttf");
		Files.copy(TestServer.FONT.toPath(), ttf.toPath());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("custom_font_folder", custom.getPath()).commit();

		DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
		FontListFragment downloads = (FontListFragment) page(activity, 0);
		ListView list = downloads.getListView();
		// Up to 100 idles of 50 ms for the first page's loader to fill the list.
		for (int i = 0; i < 100 && list.getCount() == 0; i++) {
			idle();
		}
		assertEquals(1, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Font 7", ((TextView) first.findViewById(R.id.font_name)).getText().toString());
		// The long press selects row 0; the delete action is then sent straight to the fragment's
		// action mode callback.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getItemIdAtPosition(0));
		// a progress change reloads the list while asked and after "cancel": nothing is asked again
		downloads.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
		// The open dialog is kept so the check after a reload can show it is still the same
		// instance and no second one was made.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		progress(cr, list);
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		progress(cr, list);
		// After cancel, a further reload leaves the latest dialog dismissed rather than asking
		// again.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		downloads.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
		// After App.loadDlIds, font 7 counts as downloaded, so the false checked later comes from
		// the delete.
		App.loadDlIds();
		assertTrue(App.isFontDownloaded(7));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete finishes asynchronously, so this polls until there are no rows and id 7 is no
		// longer downloaded, both within 100 idles.
		for (int i = 0; i < 100 && (rows(cr) > 0 || App.isFontDownloaded(7)); i++) {
			idle();
		}
		assertEquals(0, rows(cr));
		assertFalse(App.isFontDownloaded(7));
		for (File file : files) {
			assertFalse(file.exists());
		}

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Idling lets the second page build its list after the switch.
		idle();
		ListView customList = page(activity, 1).getListView();
		assertEquals(1, customList.getCount());
		TextView row = (TextView) customList.getAdapter().getView(0, null, customList).findViewById(android.R.id.title);
		// The row shows the family name read from the font, not the file name mine.ttf.
		assertEquals("DejaVu Sans", row.getText().toString());
		// A null view is enough here: the listener is handed position 0.
		customList.performItemClick(null, 0, 0);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		LocalPreviewActivity local = Robolectric.buildActivity(LocalPreviewActivity.class, preview).setup().get();
		assertEquals("DejaVu Sans", ((TextView) local.findViewById(R.id.font_name)).getText().toString());
		assertEquals(Tools.getSizeString(ttf.length()), ((TextView) local.findViewById(R.id.font_size)).getText().toString());

		// Gives /system/ StatFs figures of 100000 blocks, all free and available, for the install
		// step the button starts.
		ShadowStatFs.registerStats("/system/", 100000, 100000, 100000);
		local.findViewById(R.id.download_btn).performClick();
		// For a TTF, the dialog's first choice is the first entry of entries_font.
		assertEquals(local.getResources().getStringArray(R.array.entries_font)[0], firstChoice());

		// A file opened from another app: the .otf goes to the OTF installer's file choice.
		File otf = new File(custom, "mine.otf");
		Files.copy(TestServer.FONT.toPath(), otf.toPath());
		// ACTION_VIEW with a file uri, the way another app hands over a font file.
		local = Robolectric.buildActivity(LocalPreviewActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(otf))).setup().get();
		local.findViewById(R.id.download_btn).performClick();
		assertEquals("NotoSansHans-Regular.otf", firstChoice());
	}

	private static Object firstChoice() {
		return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString();
	}

	/**
	 * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so a page
	 * is found without going through the adapter.
	 */
	private static ListFragment page(DownloadsActivity activity, int position) {
		return (ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/**
	 * Notes the cursor now shown, then sets bytessofar to 500 on every download row (a null
	 * selection matches them all). It then waits up to 100 idles until the adapter holds a
	 * different cursor, meaning the list reloaded.
	 */
	private static void progress(ContentResolver cr, ListView list) throws InterruptedException {
		Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
		ContentValues progress = new ContentValues();
		progress.put("bytessofar", 500L);
		cr.update(DownloadColumns.CONTENT_URI, progress, null, null);
		for (int i = 0; i < 100 && ((CursorAdapter) list.getAdapter()).getCursor() == shown; i++) {
			idle();
		}
	}

	/**
	 * Counts every row of the download table and closes the cursor before returning.
	 */
	private static int rows(ContentResolver cr) {
		Cursor c = cr.query(DownloadColumns.CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * One idle of the main looper followed by a 50 ms pause for work finishing off the looper.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}
}
