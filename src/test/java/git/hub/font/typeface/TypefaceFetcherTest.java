/*
 * Drives TypefaceFetcher against the local TestServer. Two views request the same preview font
 * while work is paused, and one of them is rebound to another path before the load ends. Only the
 * still-bound view may receive the downloaded typeface. Afterwards the file cache holds the font,
 * and a repeat request is served synchronously from memory.
 */
package git.hub.font.typeface;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import git.hub.font.TestServer;
import git.hub.font.utils.Tools;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TypefaceFetcherTest {

	@Test
	public void setsTheTypefaceOnlyOnAStillBoundView() throws Exception {
		TestServer server = TestServer.start(null);
		try {
			Application app = RuntimeEnvironment.getApplication();
			TypefaceFetcher fetcher = new TypefaceFetcher(app);
			String url = Tools.getPreviewFontUrl("/p/aurora_sans.ttf");
			TextView rebound = new TextView(app);
			TextView bound = new TextView(app);
			rebound.setTypeface(null);
			bound.setTypeface(null);

			// Paused so that all three requests are queued before any download can finish.
			fetcher.setPauseWork(true);
			fetcher.loadImage(url, rebound);
			fetcher.loadImage(url, bound);
			// The first view is bound to a local file before its load ends.
			fetcher.loadImage(new File(app.getCacheDir(), "none.ttf").getPath(), rebound);
			// Gives background threads time to run; with work paused, nothing may reach bound yet.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(bound.getTypeface());
			fetcher.setPauseWork(false);
			// Polls for up to 5 s, running posted main-thread results each round.
			for (int i = 0; i < 100 && bound.getTypeface() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(bound.getTypeface());
			assertNotSame(bound.getTypeface(), rebound.getTypeface());
			// The download left at least one file in the cache's typeface folder.
			assertNotNull(new File(app.getCacheDir(), "typeface").list()[0]);

			// A later request is answered from the memory cache at once.
			TextView again = new TextView(app);
			fetcher.loadImage(url, again);
			assertSame(bound.getTypeface(), again.getTypeface());
		} finally {
			server.stop();
		}
	}
}
