/*
 * Exercises the provider helpers for the font and download tables. Selection builders turn chained
 * calls into SQL and argument arrays, cursor wrappers read typed columns, and content-value
 * builders insert and update through the ContentResolver. The second test reads
 * ShadowContentResolver's notification list by index. Each insert, update and delete must
 * therefore notify exactly where the indices expect, and the first entry comes from the app's own
 * start-up load.
 */
package git.hub.font.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.provider.download.DownloadCursor;
import git.hub.font.provider.download.DownloadSelection;
import git.hub.font.provider.font.FontColumns;
import git.hub.font.provider.font.FontContentValues;
import git.hub.font.provider.font.FontCursor;
import git.hub.font.provider.font.FontSelection;

@RunWith(RobolectricTestRunner.class)
public class FontProviderTest {

	@Test
	public void selectionsJoinConditionsWithArguments() {
		FontSelection font = new FontSelection();
		// An empty selection gives null for both, which the resolver treats as no WHERE clause.
		assertNull(font.sel());
		assertNull(font.args());
		// Several values of one field become IN or an OR group, a null value becomes IS NULL with
		// no argument, and separate calls are joined with AND; numeric values are passed as
		// strings.
		font.fid(1, 2).nameLike("%a%", "%b%").locale((String) null).locale("en");
		assertEquals("fid IN (?,?) AND (name LIKE ? OR name LIKE ?) AND locale IS NULL AND locale=?",
				font.sel());
		assertArrayEquals(new String[] { "1", "2", "%a%", "%b%", "en" }, font.args());
		DownloadSelection download = new DownloadSelection().status(3);
		assertEquals("status=?", download.sel());
		assertArrayEquals(new String[] { "3" }, download.args());
	}

	@Test
	public void tableAndRowUrisNotifyTheirChanges() throws InterruptedException {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ShadowContentResolver shadow = shadowOf(cr);
		// The app's start-up load of the downloaded ids notifies the font table first.
		for (int i = 0; i < 500 && shadow.getNotifiedUris().isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(FontColumns.CONTENT_URI, shadow.getNotifiedUris().get(0).uri);
		cr.bulkInsert(FontColumns.CONTENT_URI, new ContentValues[] { font(1, "One"), font(2, "Two") });
		// The same fid again replaces the font.
		cr.bulkInsert(FontColumns.CONTENT_URI, new ContentValues[] { font(1, "Uno") });
		// Index 1 is the first bulk insert and index 2 this one, so a bulk insert notifies once,
		// not once per row.
		assertEquals(FontColumns.CONTENT_URI, shadow.getNotifiedUris().get(2).uri);
		Cursor c = cr.query(FontColumns.CONTENT_URI, null, null, null, "name ASC");
		assertEquals(FontColumns.CONTENT_URI, c.getNotificationUri());
		assertEquals(FontColumns.FULL_PROJECTION.length, c.getColumnCount());
		FontCursor fc = new FontCursor(c);
		// Two rows, not three, because fid 1 was replaced; "name ASC" puts Two before Uno.
		assertEquals(2, fc.getCount());
		fc.moveToFirst();
		assertEquals("Two", fc.getName());
		fc.moveToNext();
		assertEquals("Uno", fc.getName());
		assertEquals(1, fc.getFid());
		fc.close();

		Uri row = new DownloadContentValues().putFid(2).putDownid(9).putName("Two").putUrl("/f/2.apk")
				.putPurl("/p/2.ttf").putLocale("en").putType("zip").putStatus(0).insert(cr);
		assertEquals(DownloadColumns.CONTENT_URI, shadow.getNotifiedUris().get(3).uri);
		DownloadCursor dc = new DownloadCursor(cr.query(row, null, null, null, null));
		dc.moveToFirst();
		assertEquals(ContentUris.parseId(row), dc.getId());
		assertEquals(9, dc.getDownid());
		// bytessofar was never put, so the wrapper returns null rather than 0.
		assertNull(dc.getBytessofar());
		assertEquals(row, dc.getNotificationUri());
		dc.close();

		// An update by selection notifies the table URI, while the update and delete on a row URI
		// below notify that row's URI.
		assertEquals(1, new DownloadContentValues().putStatus(5).update(cr, new DownloadSelection().downid(9)));
		assertEquals(DownloadColumns.CONTENT_URI, shadow.getNotifiedUris().get(4).uri);
		ContentValues status = new DownloadContentValues().putStatus(3).values();
		// Id 999 matches no row, so zero rows change.
		assertEquals(0, cr.update(ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, 999), status, null, null));
		assertEquals(1, cr.update(row, status, null, null));
		assertEquals(row, shadow.getNotifiedUris().get(6).uri);
		assertEquals(1, cr.delete(row, null, null));
		assertEquals(row, shadow.getNotifiedUris().get(7).uri);
		FontSelection where = new FontSelection().fid(1, 2);
		// Deletes through the table URI with the selection builder's own SQL and arguments; fid 1
		// and 2 are the two font rows still stored.
		assertEquals(2, cr.delete(FontColumns.CONTENT_URI, where.sel(), where.args()));
	}

	/**
	 * Builds values without inserting them; the URLs derive from fid, so fid 2 gives "/f/2.apk"
	 * and "/p/2.ttf".
	 */
	private static ContentValues font(long fid, String name) {
		return new FontContentValues().putFid(fid).putName(name).putUrl("/f/" + fid + ".apk")
				.putPurl("/p/" + fid + ".ttf").putLocale("en").putType("zip").values();
	}
}
