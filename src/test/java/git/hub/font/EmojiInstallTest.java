package git.hub.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import git.hub.font.installer.TestDevice;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Cons;

/**
 * J8: an emoji font chosen in EmojiActivity is downloaded (the test playing the download manager)
 * and installed as NotoColorEmoji.ttf with its backup.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiInstallTest {

	@After
	public void tearDown() {
		TestDevice.remove();
	}

	@Test
	public void downloadAndInstallEmoji() throws Exception {
		TestDevice.lay();
		TestServer server = TestServer.start(null);
		try {
			byte[] emoji = Arrays.copyOf(Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf").toPath()), Cons.Emoji.SIZES[3]);
			File served = server.cdnFile(Cons.Emoji.URLS[3]);
			served.getParentFile().mkdirs();
			Files.write(served.toPath(), emoji);

			EmojiActivity list = Robolectric.buildActivity(EmojiActivity.class).setup().get();
			ListView listView = (ListView) list.findViewById(android.R.id.list);
			listView.performItemClick(listView.getChildAt(3), 3, listView.getItemIdAtPosition(3));
			Intent intent = shadowOf(list).getNextStartedActivity();
			EmojiPreviewActivity preview = Robolectric.buildActivity(EmojiPreviewActivity.class, intent).setup().get();

			preview.findViewById(R.id.download_btn).performClick();
			TestDevice.completeDownload(Pref.getEmojiDownloadId(preview, Cons.Emoji.KEY[3]));
			preview.findViewById(R.id.download_btn).performClick();
			TestDevice.alert(preview.getString(R.string.install_emoji_need_reboot));
			assertArrayEquals(emoji, Files.readAllBytes(new File("/system/fonts/NotoColorEmoji.ttf").toPath()));
			assertArrayEquals(Files.readAllBytes(TestDevice.ORIGINAL.toPath()), Files.readAllBytes(new File("/system/fonts/NotoColorEmoji.ttf.orig").toPath()));
			assertEquals(TestDevice.FALLBACK_XML, TestDevice.read("/system/etc/fallback_fonts.xml.orig"));
		} finally {
			server.stop();
		}
	}
}
