package git.hub.font.installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The rooted device of the installer tests (su and busybox are stubs/device, first on PATH):
 * lays /system/fonts and /system/etc with copies of a machine font (removed again by remove()),
 * gives /system free space, plays the download manager's part and waits for the tasks.
 */
public class TestDevice {
	/**
	 * Every laid system font is a copy of this machine font, so tests can compare bytes against
	 * it.
	 */
	public static final File ORIGINAL = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");
	public static final String FONTS_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<familyset version=\"22\">\n"
			+ "<family name=\"sans-serif\"><font weight=\"400\" style=\"normal\">Roboto-Regular.ttf</font></family>\n</familyset>\n";
	public static final String FALLBACK_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<familyset>\n"
			+ "<family><fileset><file>DroidSansFallback.ttf</file></fileset></family>\n</familyset>\n";
	private static final File SYSTEM = new File("/system");
	/**
	 * Only set by lay(), so remove() never deletes a /system that this class did not lay.
	 */
	private static boolean sLaid;

	public static void lay() throws IOException {
		sLaid = true;
		new File(SYSTEM, "etc").mkdirs();
		new File(SYSTEM, "fonts").mkdirs();
		for (String font : new String[] {"Roboto-Regular.ttf", "Roboto-Bold.ttf", "DroidSansFallback.ttf", "NotoColorEmoji.ttf"}) {
			Files.copy(ORIGINAL.toPath(), new File("/system/fonts", font).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		write("/system/etc/fonts.xml", FONTS_XML);
		write("/system/etc/fallback_fonts.xml", FALLBACK_XML);
		// StatFs for /system/ reports 100000 blocks, with 50000 free and 50000 available.
		ShadowStatFs.registerStats("/system/", 100000, 50000, 50000);
	}

	public static void remove() {
		if (sLaid) {
			delete(SYSTEM);
			sLaid = false;
		}
	}

	/**
	 * Children are deleted first, because File.delete fails on a non-empty folder. listFiles is
	 * null for a plain file.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void write(String path, String text) throws IOException {
		// Replaces any existing file, written as UTF-8.
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(String path) throws IOException {
		// ISO-8859-1 maps each byte to one char, so binary files can be compared as strings.
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Reboots the busybox stand-in has recorded. */
	public static int reboots() throws IOException {
		// Each line of the log is one reboot. A missing log counts as zero.
		String log = System.getenv("BUSYBOX_REBOOT_LOG");
		File file = new File(log != null ? log : "/tmp/busybox-reboot.log");
		return file.exists() ? Files.readAllLines(file.toPath()).size() : 0;
	}

	/**
	 * The download manager's part: fetches the request's URI (from the stand-in server) into its
	 * destination and broadcasts the completion.
	 */
	public static void completeDownload(long id) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		File destination = new File(shadowOf(request).getDestination().getPath());
		File part = new File(destination.getPath() + ".part");
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// written beside and moved into place whole, so that no folder watcher sees it change later
		Files.move(part.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		// The main looper is idled after the broadcast, so receivers have run before this returns.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done is true (tasks and the root shell work on other threads). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 200 rounds of 50 ms, about 10 seconds, without failing, so callers must
		// assert the outcome themselves.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Waits for an alert with this message and returns it. */
	public static AlertDialog alert(final String message) throws Exception {
		// Matches on the latest alert only. The assert below fails if the message never came in
		// time.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		org.junit.Assert.assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
		return dialog;
	}

	/** Runs action while the su stand-in refuses, as on a device without root. */
	public static void withoutRoot(Runnable action) throws IOException {
		// The su stub refuses while this file exists. finally removes it even if action throws, so
		// later tests get root again.
		File refuse = new File("/tmp/su-refuse");
		refuse.createNewFile();
		try {
			action.run();
		} finally {
			refuse.delete();
		}
	}
}
