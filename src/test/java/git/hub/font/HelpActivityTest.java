/*
 * Starts HelpActivity once for each extra_type 1, 2 and 3 and once without it, reading through the
 * WebView's shadow the URL it last loaded. A missing type falls back to the FAQ page and title.
 * The last activity's WebViewClient is then called directly to check where links go and when the
 * progress bar shows.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import git.hub.font.paid.R;

/**
 * The help page of each type, with the app version appended; links outside the help site
 * open in a browser.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/**
	 * Runs the full lifecycle so the WebView has loaded before the URL is read.
	 */
	private HelpActivity start(Intent intent) {
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}

	private static String loaded(HelpActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void loadsThePageOfItsTypeAndSendsOtherLinksToTheBrowser() throws Exception {
		// The app's version name, which every help URL must end with.
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
		// types[i] pairs with urls[i]: 1 is the root page, 2 the FAQ and 3 the expert page.
		int[] types = { 1, 2, 3 };
		int[] urls = { R.string.root_url, R.string.faq_url, R.string.expert_url };
		for (int i = 0; i < types.length; i++) {
			// A copy of the base intent, so each start carries only its own type.
			HelpActivity activity = start(new Intent(intent).putExtra("extra_type", types[i]));
			assertEquals(activity.getString(urls[i]) + version, loaded(activity));
		}
		HelpActivity activity = start(intent);
		assertEquals(activity.getString(R.string.faq_url) + version, loaded(activity));
		assertEquals(activity.getString(R.string.activity_faq_title), activity.getTitle());

		WebView webView = (WebView) activity.findViewById(R.id.webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// False keeps a help-site URL in the WebView; true means the client took the link and
		// started an ACTION_VIEW intent for it.
		assertFalse(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.root_url) + version));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.org/fonts"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/fonts", browser.getDataString());

		// the bar shows again while the next page loads
		View progress = activity.findViewById(R.id.progressbar);
		// The bar is hidden once a page finishes, so the later VISIBLE comes from onPageStarted.
		client.onPageFinished(webView, activity.getString(R.string.faq_url));
		assertEquals(View.GONE, progress.getVisibility());
		client.onPageStarted(webView, activity.getString(R.string.root_url), null);
		assertEquals(View.VISIBLE, progress.getVisibility());
	}
}
