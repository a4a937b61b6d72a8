/*
 * Builds MainActivity under Robolectric and checks the tabs of its view pager against the
 * font_tabs_name string array. With default preferences every name is expected as a tab, in order;
 * with a saved choose_language set, only codes the activity knows become tabs.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import git.hub.font.paid.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheLanguageTabs() {
		// setup() drives the activity through create, start and resume, so the pager and its
		// adapter exist before they are read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] names = activity.getResources().getStringArray(R.array.font_tabs_name);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertNotNull(pager.getAdapter());
		assertEquals(names.length, pager.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], pager.getAdapter().getPageTitle(i));
		}
	}

	@Test
	public void showsOnlyTheCheckedLanguagesItKnows() {
		// The set is committed before the activity is built because the tabs are read during
		// setup; "xx" is expected to yield no tab, leaving only "fr".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("choose_language", new HashSet<String>(Arrays.asList("fr", "xx"))).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		assertEquals(1, adapter.getCount());
		// The one remaining tab is expected to carry entry 6 of font_tabs_name, the title this
		// test pairs with fr.
		assertEquals(activity.getResources().getStringArray(R.array.font_tabs_name)[6], adapter.getPageTitle(0));
	}
}
