/*
 * The first test lays a fake system through TestDevice and serves a font file sized for emoji
 * entry 3. It then follows the chain of list click, preview, download, completion by TestDevice
 * and a second click that installs, and finally compares the installed file, its .orig backup and
 * the saved fallback XML. The second test works in the two-pane layout, where onClick fills the
 * details pane in place. It checks that a recreate keeps following the newly chosen emoji and that
 * its progress text reaches 50%.
 */
package git.hub.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import git.hub.font.adapter.Emoji;
import git.hub.font.installer.TestDevice;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Cons;
import git.hub.font.utils.Tools;

/**
 * An emoji font chosen in EmojiActivity is downloaded (the test playing the download manager)
 * and installed as NotoColorEmoji.ttf with its backup.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiInstallTest {

	@After
	public void tearDown() {
		// Runs after each test, failed or not, so files laid by TestDevice do not reach later
		// tests.
		TestDevice.remove();
	}

	@Test
	public void downloadAndInstallEmoji() throws Exception {
		TestDevice.lay();
		TestServer server = TestServer.start(null);
		try {
			// Arrays.copyOf cuts or zero-pads the host's DejaVuSansMono to exactly SIZES[3] bytes,
			// the size listed for entry 3; the test needs that font file on the machine running
			// it.
			byte[] emoji = Arrays.copyOf(Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf").toPath()), Cons.Emoji.SIZES[3]);
			File served = server.cdnFile(Cons.Emoji.URLS[3]);
			served.getParentFile().mkdirs();
			Files.write(served.toPath(), emoji);

			EmojiActivity activity = Robolectric.buildActivity(EmojiActivity.class).setup().get();
			ListView listView = (ListView) activity.findViewById(android.R.id.list);
			// Position 3 matches index 3 of the Cons.Emoji arrays used around it.
			listView.performItemClick(listView.getChildAt(3), 3, listView.getItemIdAtPosition(3));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			EmojiPreviewActivity preview = Robolectric.buildActivity(EmojiPreviewActivity.class, intent).setup().get();

			preview.findViewById(R.id.download_btn).performClick();
			// The first click stored the download id in Pref under the entry's KEY; completing
			// that id lets the second click install.
			TestDevice.completeDownload(Pref.getEmojiDownloadId(preview, Cons.Emoji.KEY[3]));
			preview.findViewById(R.id.download_btn).performClick();
			TestDevice.alert(preview.getString(R.string.install_emoji_need_reboot));
			assertArrayEquals(emoji, Files.readAllBytes(new File("/system/fonts/NotoColorEmoji.ttf").toPath()));
			// The backup must hold exactly the file TestDevice laid as the original.
			assertArrayEquals(Files.readAllBytes(TestDevice.ORIGINAL.toPath()), Files.readAllBytes(new File("/system/fonts/NotoColorEmoji.ttf.orig").toPath()));
			assertEquals(TestDevice.FALLBACK_XML, TestDevice.read("/system/etc/fallback_fonts.xml.orig"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Two panes (onClick is the list's callback there): the details pane follows the chosen emoji
	 * through a rotation, and so does the progress of its download.
	 */
	@Test
	public void detailsPaneFollowsTheChosenEmoji() throws Exception {
		// Entry 0 is picked and its download started; its file gets 10 bytes and half a second of
		// looper time passes before the rotation.
		ActivityController<EmojiActivity> controller = Robolectric.buildActivity(EmojiActivity.class).setup();
		ListView listView = (ListView) controller.get().findViewById(android.R.id.list);
		controller.get().onClick((Emoji) listView.getItemAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().findViewById(R.id.download_btn).performClick();
		Files.write(Tools.getEmojiFilePath(Cons.Emoji.URLS[0]).toPath(), new byte[10]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// recreate stands for a rotation; the activity and its views are new, so the list is
		// fetched again.
		controller.recreate();
		EmojiActivity activity = controller.get();
		listView = (ListView) activity.findViewById(android.R.id.list);
		activity.onClick((Emoji) listView.getItemAtPosition(1));
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pane = (ViewGroup) activity.findViewById(R.id.details_fragment);
		// A single child means the pane holds only the new details, not the old ones as well.
		assertEquals(1, pane.getChildCount());
		assertEquals(Cons.Emoji.NAMES[1], ((TextView) pane.findViewById(R.id.font_name)).getText().toString());

		pane.findViewById(R.id.download_btn).performClick();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The recorded request reports half of SIZES[1] as bytes so far, which is 50%.
		shadowOf(shadowOf(dm).getRequest(Pref.getEmojiDownloadId(activity, Cons.Emoji.KEY[1]))).setBytesSoFar(Cons.Emoji.SIZES[1] / 2);
		Path file = Tools.getEmojiFilePath(Cons.Emoji.URLS[1]).toPath();
		Files.write(file, new byte[10]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TextView percent = (TextView) pane.findViewById(R.id.progress_number);
		// The file grows from 10 to 20 bytes between the checks.
		Files.write(file, new byte[20]);
		TestDevice.waitFor(() -> "50%".equals(percent.getText().toString()));
		// Repeats the condition so the test fails here if the wait ended without reaching 50%.
		assertEquals("50%", percent.getText().toString());
	}
}
