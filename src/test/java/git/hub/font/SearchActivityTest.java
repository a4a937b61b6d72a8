/*
 * Starts the file server with the sample catalogue and runs LoadDataService once so the font table
 * is filled, then types a query into SearchActivity, checks the listed fonts, opens one and waits
 * for the query to appear in the recent-suggestions provider. The server is started before each
 * test and stopped after it.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import git.hub.font.fragment.FontListFragment;
import git.hub.font.paid.R;
import git.hub.font.service.LoadDataService;

import java.time.Duration;
import java.util.Arrays;

/**
 * Searching fonts by name; opening a result keeps the query in recent suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private TestServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start(null);
		// handleIntent runs the service body on this thread, so the catalogue is loaded before any
		// activity is built.
		Robolectric.buildIntentService(LoadDataService.class, new Intent()).create().handleIntent();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void listsMatchingFontsAndSavesTheOpenedQuery() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		SearchView searchView = (SearchView) activity.getActionBar().getCustomView();
		searchView.setQuery("sans", false);
		// Advancing the main looper by 100 ms lets posted or delayed work for the query run before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		FontListFragment fragment = (FontListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		ListView list = fragment.getListView();
		// Exactly the two sample fonts with sans in their names are expected, in this order.
		assertEquals(Arrays.asList("Aurora Sans", "Jade Sans"), CatalogueUpdateTest.names(list, 2));

		// Position 1 is Jade Sans; the click passes that row's id, which the started intent is
		// expected to carry as its id extra.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(list.getAdapter().getItemId(1), details.getLongExtra("id", -1));

		// SearchRecentSuggestions saves on its own thread.
		Uri suggestions = Uri.parse("content://git.hub.font.paid.SearchHistoryProvider/suggestions");
		boolean saved = false;
		// Up to 100 polls 50 ms apart, about five seconds, before the assertion gives up.
		for (int i = 0; i < 100 && !saved; i++) {
			Thread.sleep(50);
			Cursor c = activity.getContentResolver().query(suggestions, new String[] { "query" },
					null, null, null);
			saved = c.moveToFirst() && "sans".equals(c.getString(0));
			c.close();
		}
		assertTrue(saved);
	}
}
