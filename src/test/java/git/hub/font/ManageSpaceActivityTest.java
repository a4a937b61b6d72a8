/*
 * Seeds the download table and the package, TTF, emoji and tweet files on disk, opens
 * ManageSpaceActivity, and checks its size report and what its clear button removes. The two
 * helpers are shared with other tests: first finds a view of a given type by depth-first search,
 * and download inserts a download row with fixed fields.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import git.hub.font.paid.R;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.utils.Tools;

/**
 * ManageSpaceActivity shows the space taken and its button deletes a downloaded package,
 * its TTF files and its row, plus emoji and tweet files; a queued row without files stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

	@Test
	public void clearsDownloadedData() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Row 7 has status 5 and files on disk; row 8 has status 0 and no files, and is the only
		// row expected to survive the clear.
		download(cr, 7, "/font/aurora_sans.apk", 5);
		download(cr, 8, "/font/queued.apk", 0);
		// Every seeded file gets the same bytes, so each expected size is a multiple of
		// font.length.
		byte[] font = Files.readAllBytes(TestServer.FONT.toPath());
		File[] files = { Tools.getDownloadFilePath("/font/aurora_sans.apk"), Tools.getZhTTFFile("/font/aurora_sans.apk"),
				Tools.getEnTTFFile("/font/aurora_sans.apk"), new File(Tools.getFonterEmojiDir(), "e.ttf"),
				Tools.getTweetImageFile() };
		for (File file : files) {
			Files.write(file.toPath(), font);
		}

		ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		View body = activity.findViewById(R.id.fragment_container);
		TextView sizes = first(body, TextView.class);
		assertTrue(sizes.getText().toString().contains(
				activity.getString(R.string.manage_space_fonts, Tools.getSizeString(3L * font.length))));
		Button clear = first(body, Button.class);
		assertEquals(activity.getString(R.string.manage_space_clear), clear.getText().toString());
		clear.performClick();

		for (File file : files) {
			assertFalse(file.getPath(), file.exists());
		}
		Cursor c = cr.query(DownloadColumns.CONTENT_URI, new String[] { DownloadColumns.FID }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(8, c.getLong(0));
		c.close();
		// The same TextView is read after the click, so the activity is expected to refresh it in
		// place to 0 KB.
		assertTrue(sizes.getText().toString().contains(activity.getString(R.string.manage_space_fonts, "0 KB")));
	}

	/**
	 * Pre-order depth-first search: the view itself is returned if it matches, then each child
	 * subtree in index order; null when no view of the type exists. For a layout holding a
	 * TextView then a Button, TextView.class returns the TextView.
	 */
	static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * downid is set equal to fid, so both columns carry the same number in these rows.
	 */
	static void download(ContentResolver cr, long fid, String url, int status) {
		new DownloadContentValues().putFid(fid).putDownid(fid).putName("Font " + fid).putUrl(url)
				.putPurl("/p/f.ttf").putSize(1000L).putLocale("en").putType("zip").putStatus(status).insert(cr);
	}
}
