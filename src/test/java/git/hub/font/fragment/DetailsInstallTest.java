/*
 * Checks the details screen's download and system-font install flow for one inserted font row,
 * using the file server, a prepared device file tree and Robolectric's download manager. setUp
 * inserts the font, opens DetailsActivity on its row id and keeps the download button; tearDown
 * stops the server and removes the device files. download walks the download row through its
 * statuses by hand, downloadRow reads that row back, and failure waits for an install error
 * dialog. The install tests change free space, root access, SDK level and system files between
 * taps of the same button, expecting a given alert after each.
 */
package git.hub.font.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import git.hub.font.DetailsActivity;
import git.hub.font.TestServer;
import git.hub.font.installer.TestDevice;
import git.hub.font.paid.R;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.font.FontContentValues;
import git.hub.font.service.ParseFontService;
import git.hub.font.utils.Tools;

/**
 * Download from the details screen (the test playing the download manager) and set the system
 * font through the root shell stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsInstallTest {
	/**
	 * Used both for the font row and the CDN file; the TTF paths from Tools are derived from it.
	 */
	private static final String URL = "/font/lotus_song.apk";
	/**
	 * A system font file the installer is expected to overwrite when it is present; the tests copy
	 * it in from TestDevice.ORIGINAL first.
	 */
	private static final String DFP = "/system/fonts/DFP_Sc_Sans_Heue30_103.ttf";
	/**
	 * The family the installer is expected to add to fallback_fonts.xml for fonter.ttf.
	 */
	private static final String FALLBACK_FAMILY = "<family><fileset><file>fonter.ttf</file></fileset></family>";
	private TestServer mServer;
	private Application mApp;
	private DetailsActivity mDetails;
	private Button mButton;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mServer = TestServer.start(null);
		TestDevice.lay();
		// fid 201 is the value downloadRow filters on; the last path segment of the returned uri
		// is the row id passed to DetailsActivity as the id extra.
		Uri row = new FontContentValues().putFid(201).putName("Lotus Song").putLocale("cn").putUrl(URL)
				.putPurl("/p/lotus_song.ttf").putThumburl("/t/lotus_song.png").putSize(5872025L).putType("zip")
				.insert(mApp.getContentResolver());
		mDetails = Robolectric.buildActivity(DetailsActivity.class, new Intent(mApp, DetailsActivity.class)
				.putExtra("id", Long.parseLong(row.getLastPathSegment()))).setup().get();
		mButton = (Button) mDetails.findViewById(R.id.download_btn);
	}

	@After
	public void tearDown() {
		mServer.stop();
		TestDevice.remove();
	}

	@Test
	public void downloadParsesFont() throws Exception {
		download();
		// The zh file is only checked to be non-empty, while the en file must equal the test font
		// byte for byte.
		assertTrue(Tools.getZhTTFFile(URL).length() > 0);
		assertArrayEquals(Files.readAllBytes(TestServer.FONT.toPath()), Files.readAllBytes(Tools.getEnTTFFile(URL).toPath()));
		assertEquals(5, downloadRow()[0]);
	}

	@Test
	public void cancelRemovesDownload() {
		mButton.performClick();
		// One tap is expected to leave a queued row, which is what makes the cancel button
		// visible.
		assertEquals(0, downloadRow()[0]);
		assertEquals(View.VISIBLE, mDetails.findViewById(R.id.cancel_download_btn).getVisibility());
		mDetails.findViewById(R.id.cancel_download_btn).performClick();
		// Cancel is expected to delete the row, leave no request in the download manager and put
		// the download text back on the button.
		assertEquals(null, downloadRow());
		assertEquals(0, shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals(mDetails.getString(R.string.download), mButton.getText().toString());
	}

	@Test
	public void setSystemFont() throws Exception {
		download();
		// With 1000 available blocks the alert is expected to show 1000 × 4096 bytes free, so the
		// install stops at the space check.
		ShadowStatFs.registerStats("/system/", 100000, 1000, 1000);
		mButton.performClick();
		TestDevice.alert(mDetails.getString(R.string.install_font_no_space, Tools.getSizeString(1000L * 4096)));

		// 50000 free blocks are expected to pass the space check, so without root the install
		// stops there and writes no fonter.ttf.
		ShadowStatFs.registerStats("/system/", 100000, 50000, 50000);
		TestDevice.withoutRoot(() -> mButton.performClick());
		TestDevice.alert(mDetails.getString(R.string.install_font_no_root));
		assertFalse(new File("/system/fonts/fonter.ttf").exists());

		// a device without fallback_fonts.xml: the failed backup is shown
		new File("/system/etc/fallback_fonts.xml").delete();
		// Root is back for this tap; the failed backup is expected to be the last collected
		// message.
		mButton.performClick();
		failure(mDetails.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
		// The file is written back so the next attempt can back it up.
		TestDevice.write("/system/etc/fallback_fonts.xml", TestDevice.FALLBACK_XML);

		// With DFP present, the install is expected to replace it as well.
		Files.copy(TestDevice.ORIGINAL.toPath(), new File(DFP).toPath());
		// The count before the install, so the single reboot from the dialog's positive button can
		// be measured.
		int reboots = TestDevice.reboots();
		mButton.performClick();
		AlertDialog reboot = TestDevice.alert(mDetails.getString(R.string.install_font_need_reboot));
		byte[] font = Files.readAllBytes(TestServer.FONT.toPath());
		assertArrayEquals(font, Files.readAllBytes(new File("/system/fonts/fonter.ttf").toPath()));
		assertArrayEquals(font, Files.readAllBytes(new File(DFP).toPath()));
		assertArrayEquals(font, Files.readAllBytes(new File("/system/fonts/Roboto-Regular.ttf").toPath()));
		// Each overwritten original is expected to be kept as a .orig copy.
		assertArrayEquals(Files.readAllBytes(TestDevice.ORIGINAL.toPath()), Files.readAllBytes(new File("/system/fonts/Roboto-Regular.ttf.orig").toPath()));
		assertEquals(TestDevice.FONTS_XML, TestDevice.read("/system/etc/fonts.xml.orig"));
		assertEquals(TestDevice.FALLBACK_XML, TestDevice.read("/system/etc/fallback_fonts.xml.orig"));
		assertTrue(TestDevice.read("/system/etc/fonts.xml").contains("<family><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>"));
		assertTrue(TestDevice.read("/system/etc/fallback_fonts.xml").contains(FALLBACK_FAMILY));
		reboot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reboots + 1, TestDevice.reboots());
	}

	/** The MarshMallow installer (install type 2) on a device before Lollipop. */
	@Test
	public void setSystemFontBeforeLollipop() throws Exception {
		download();
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("font_install_type", "2").commit();
		Files.copy(TestDevice.ORIGINAL.toPath(), new File(DFP).toPath());
		new File("/system/etc/fallback_fonts.xml").delete();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to KitKat through reflection and put back in finally, so later tests
		// see the real level even when an assertion here fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		try {
			mButton.performClick();
			// This path also backs up fallback_fonts.xml, so its absence is expected to fail the
			// same way.
			failure(mDetails.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
			TestDevice.write("/system/etc/fallback_fonts.xml", TestDevice.FALLBACK_XML);
			mButton.performClick();
			TestDevice.alert(mDetails.getString(R.string.install_font_need_reboot));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// After the pre-Lollipop install, DFP is expected to hold the test font and
		// fallback_fonts.xml the fonter family.
		assertArrayEquals(Files.readAllBytes(TestServer.FONT.toPath()), Files.readAllBytes(new File(DFP).toPath()));
		assertTrue(TestDevice.read("/system/etc/fallback_fonts.xml").contains(FALLBACK_FAMILY));
	}

	/** Waits for the alert of a failed install step, whose collected messages end with last. */
	private static void failure(String last) throws Exception {
		// Polls until the newest alert's message ends with last; String.valueOf turns a null
		// message into the text null instead of throwing.
		TestDevice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith(last));
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith(last));
	}

	/**
	 * Clicks download and plays the download manager: the row is queued (0), the folder watcher
	 * marks it downloading (1) with the bytes so far, DownloadReceiver marks it 3, ParseFontService 5.
	 */
	private void download() throws Exception {
		mButton.performClick();
		assertEquals(0, downloadRow()[0]);
		long downId = downloadRow()[1];
		// The download manager keeps the enqueued request under the downid the app stored in the
		// row.
		DownloadManager.Request request = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(downId);
		shadowOf(request).setBytesSoFar(1000);
		// Writing 1000 bytes to the request's destination is what the folder watcher is expected
		// to notice.
		Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), new byte[1000]);
		TestDevice.waitFor(() -> downloadRow()[0] == 1);
		assertArrayEquals(new long[] {1, downId, 1000}, downloadRow());
		TestDevice.completeDownload(downId);
		assertEquals(3, downloadRow()[0]);
		// Completion is expected to start ParseFontService; its intent is then run on this thread
		// with handleIntent.
		Intent parse = shadowOf(mApp).getNextStartedService();
		assertEquals(ParseFontService.class.getName(), parse.getComponent().getClassName());
		Robolectric.buildIntentService(ParseFontService.class, parse).create().handleIntent();
		// Parsing ends off the main thread, so the test waits for the button to switch to the
		// set_system_font text.
		TestDevice.waitFor(() -> mDetails.getString(R.string.set_system_font).equals(mButton.getText().toString()));
		assertEquals(mDetails.getString(R.string.set_system_font), mButton.getText().toString());
	}

	/** status, downid and bytes so far of the font's download row, null when there is none. */
	private long[] downloadRow() {
		// Filters on fid 201, the row inserted in setUp.
		Cursor c = mApp.getContentResolver().query(DownloadColumns.CONTENT_URI, new String[] {DownloadColumns.STATUS,
				DownloadColumns.DOWNID, DownloadColumns.BYTESSOFAR}, "fid=?", new String[] {"201"}, null);
		try {
			// The array follows the projection order: status, downid, bytes so far.
			return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1), c.getLong(2)} : null;
		} finally {
			c.close();
		}
	}
}
