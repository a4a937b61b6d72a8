/*
 * Builds an AppAdapter directly from AppLoader output, without an activity, for packages
 * registered on Robolectric's package manager. install() is public and static so that other tests
 * register packages the same way. Filtering runs asynchronously, so the filter helper polls the
 * main looper until the visible labels change.
 */
package git.hub.font.x.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import git.hub.font.x.AppEntry;
import git.hub.font.x.AppLoader;

/**
 * Until "show hidden apps", system apps other than android and com.android.systemui are
 * hidden and the AppEntry.NULL row ends the list; the filter matches label or package, ignoring
 * case.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {

	/**
	 * Registers one package labelled by its non-localized label; system apps get FLAG_SYSTEM,
	 * which is what marks them for hiding.
	 */
	public static void install(String pkg, String label, boolean system) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void hidesSystemAppsAndFilters() throws Exception {
		install("com.example.notes", "Notes", false);
		install("com.example.clock", "Clock", true);
		install("android", "Android System", true);
		install("com.android.systemui", "System UI", true);
		AppAdapter adapter = new AppAdapter(RuntimeEnvironment.getApplication());
		// loadInBackground runs on the test thread here, so the data is ready without waiting.
		adapter.setData(new AppLoader(RuntimeEnvironment.getApplication()).loadInBackground());

		List<String> shown = labels(adapter);
		assertEquals(true, shown.contains("Notes") && shown.contains("Android System") && shown.contains("System UI"));
		assertEquals(false, shown.contains("Clock"));
		assertEquals(AppEntry.NULL, adapter.getItem(adapter.getCount() - 1));

		adapter.setShowAll(true);
		assertEquals(true, labels(adapter).contains("Clock"));
		// With all apps shown, no row with a null label is left.
		assertEquals(false, labels(adapter).contains(null));

		filter(adapter, "NOTES");
		assertEquals("[Notes]", labels(adapter).toString());
		// Matches through the package name com.example.clock, ignoring case.
		filter(adapter, "example.CL");
		assertEquals("[Clock]", labels(adapter).toString());
		filter(adapter, null);
		// A null query lifts the filter, bringing back at least the four installed apps.
		assertEquals(true, adapter.getCount() >= 4);
	}

	private static void filter(AppAdapter adapter, String query) throws InterruptedException {
		adapter.getFilter().filter(query);
		List<String> before = labels(adapter);
		// Stops as soon as the labels differ from those before the call, or after about 2 s, so a
		// filter that leaves the list unchanged waits the full time.
		for (int i = 0; i < 100 && before.equals(labels(adapter)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static List<String> labels(AppAdapter adapter) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			labels.add(adapter.getItem(i).getLabel());
		}
		return labels;
	}
}
