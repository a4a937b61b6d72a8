/*
 * Inserts a download row for fid 102, starts MainActivity and runs the LoadDataService intent it
 * started on the test thread, then checks the first tab's rows and downloaded labels. It then
 * downloads a font from its details screen and runs two more updates served by the test server:
 * one deletes fonts and one carries the same upTime. The helpers poll the main looper because the
 * list's rows arrive through an asynchronous loader.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import git.hub.font.fragment.FontListFragment;
import git.hub.font.paid.R;
import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.provider.font.FontColumns;
import git.hub.font.provider.font.FontCursor;
import git.hub.font.service.LoadDataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalogue update run as the app starts it, browsed in MainActivity's first tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueUpdateTest {
	private TestServer mServer;

	@Before
	public void setUp() throws Exception {
		// A fresh server is started for each test and stopped in tearDown.
		mServer = TestServer.start(null);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void updateFillsDeletesAndSkipsOldData() throws Exception {
		// Font 102 has a download row, so its row shows the "downloaded" label.
		new DownloadContentValues().putFid(102).putDownid(7).putName("Breeze Serif")
				.putUrl("/font/breeze_serif.apk").putPurl("/p/breeze_serif.ttf").putLocale("en")
				.putType("zip").putStatus(5).insert(App.mThis.getContentResolver());
		// Reloaded after the insert so the new download row is known before the list is built.
		App.loadDlIds();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records started services, so the test checks the recorded intent and
		// runs it itself with handleIntent.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(LoadDataService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(LoadDataService.class, started).create().handleIntent();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		FontListFragment tab = (FontListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		ListView list = tab.getListView();
		assertEquals(Arrays.asList("Aurora Sans", "Breeze Serif", "Cedar Mono"), names(list, 3));
		// Aurora Sans, at position 0, has no download row yet, so its label is gone.
		assertEquals(View.GONE, label(list, 0));
		assertEquals(View.VISIBLE, label(list, 1));

		// Downloading Aurora Sans from its details screen shows the label on the open list's row.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// The row click started DetailsActivity, which is built here from that recorded intent.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.download_btn).performClick();
		// Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time.
		for (int i = 0; i < 100 && label(list, 0) != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(View.VISIBLE, label(list, 0));

		// A newer update deletes 101 and 201.
		mServer.publish("{\"upTime\":1700000000001,\"delete\":\"101,201\",\"infos\":[]}");
		Robolectric.buildIntentService(LoadDataService.class, started).create().handleIntent();
		assertEquals(Arrays.asList("Breeze Serif", "Cedar Mono"), names(list, 2));
		// fontCount counts every row of the font table, not only the rows in this tab.
		assertEquals(4, fontCount());

		// An update that is not newer changes nothing.
		mServer.publish("{\"upTime\":1700000000001,\"delete\":\"102\",\"infos\":[{\"id\":401,"
				+ "\"name\":\"Late\",\"locale\":\"en\",\"url\":\"/font/late.apk\","
				+ "\"purl\":\"/p/late.ttf\",\"type\":\"zip\"}]}");
		// With an upTime equal to the last one, 102 is not deleted and 401 is not added, so both
		// counts stay the same.
		Robolectric.buildIntentService(LoadDataService.class, started).create().handleIntent();
		assertEquals(4, fontCount());
		assertEquals(Arrays.asList("Breeze Serif", "Cedar Mono"), names(list, 2));
	}

	/**
	 * Waits for the list's loader to deliver the given number of rows and returns their names.
	 */
	static List<String> names(ListView list, int count) throws InterruptedException {
		// After 100 tries it returns whatever is shown, leaving any mismatch to the caller's
		// assertEquals.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is a cursor moved to that row, read through FontCursor.
			names.add(new FontCursor((Cursor) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** The visibility of the "downloaded" label on the row that the list shows. */
	private static int label(ListView list, int position) {
		// Child views are indexed from the first visible row, so the position is shifted by it.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row.findViewById(R.id.font_download_label).getVisibility();
	}

	private static int fontCount() {
		Cursor c = App.mThis.getContentResolver().query(FontColumns.CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
}
