/*
 * Drives TwitterActivity end to end with a custom font folder holding a copy of the test font. The
 * font comes back through a PickFontActivity result delivered by hand, size and colours go through
 * dialog fragments found by tag, and the share action's background task is captured so the
 * background colour can change before it runs. The saved PNG is decoded to check its first pixel,
 * and a rebuilt activity is checked for the kept text and font. The helpers idle the main looper
 * and sleep briefly because some work finishes off the main thread.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import git.hub.font.paid.R;
import git.hub.font.utils.Cons;
import git.hub.font.utils.Tools;
import git.hub.font.x.PickFontActivity;

/**
 * The tweet picture. Font (PickFontActivity's result), size (SizePickerDialogFragment) and
 * colours apply to the editor; share writes a PNG to the tweet folder and sends it; the text is
 * kept for the next visit and "clear" empties it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterActivityTest {

	@Test
	public void tweetPicture() throws Exception {
		// The pro flag and the custom font folder are both set before the activity is built, so
		// the picker can list mine.ttf.
		Cons.IS_PRO = true;
		File custom = Files.createTempDirectory("custom").toFile();
		Files.copy(TestServer.FONT.toPath(), new File(custom, "mine.ttf").toPath());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("custom_font_folder", custom.getPath()).commit();

		ActivityController<TwitterActivity> controller = Robolectric.buildActivity(TwitterActivity.class).setup();
		TwitterActivity activity = controller.get();
		EditText editor = (EditText) activity.findViewById(R.id.editor);

		activity.findViewById(R.id.font_button).performClick();
		Intent pickIntent = shadowOf(activity).getNextStartedActivity();
		// The picker is built from the very intent the activity started, so it sees the same
		// extras.
		PickFontActivity pick = Robolectric.buildActivity(PickFontActivity.class, pickIntent).setup().get();
		ListView fonts = ManageSpaceActivityTest.first(pick.getWindow().getDecorView(), ListView.class);
		// The font list fills asynchronously; up to 100 idle rounds of about 50 ms each are
		// allowed.
		for (int i = 0; i < 100 && fonts.getCount() == 0; i++) {
			idle();
		}
		fonts.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The picker's result is handed back with the original request intent, as the framework
		// would deliver it.
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("DejaVu Sans", ((TextView) activity.findViewById(R.id.font_button)).getText().toString());
		assertNotNull(editor.getTypeface());

		activity.findViewById(R.id.font_size).performClick();
		AlertDialog dialog = dialog(activity, "size_tag");
		// The value is set on the dialog's first NumberPicker directly instead of scrolling it.
		ManageSpaceActivityTest.first(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("30", ((TextView) activity.findViewById(R.id.font_size)).getText().toString());
		// getTextSize is in pixels, so 30 sp is scaled: at a scaledDensity of 1.0 that is 30 px.
		assertEquals(30 * activity.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01);

		pickColor(activity, R.id.font_color, "text_color", Color.RED);
		assertEquals(Color.RED, editor.getCurrentTextColor());
		pickColor(activity, R.id.background_color, "bg_color", Color.BLUE);
		assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.twitter_container).getBackground()).getColor());

		editor.setText("Hello fonts");
		// Storage is reported mounted so the share path can write into the tweet folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the picture is the container at the tap, though the colour changes before the file is written
		List<Runnable> queued = new ArrayList<Runnable>();
		// Tasks submitted while this executor is in place are only held in the list; the default
		// executor is put back before the held task runs.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_share).getActionView().performClick();
		pickColor(activity, R.id.background_color, "bg_color", Color.GREEN);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Only the first held task is run, after the background has turned green.
		queued.get(0).run();
		Intent send = null;
		for (int i = 0; i < 100 && send == null; i++) {
			idle();
			send = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(Tools.getTweetImageDir(), png.getParentFile());
		byte[] head = new byte[4];
		new FileInputStream(png).read(head);
		// A PNG file begins with one byte followed by the letters PNG, so bytes 1 to 3 are
		// compared.
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
		byte[] image = Files.readAllBytes(png.toPath());
		// The top-left pixel is expected to be blue, the colour at the tap, not the green picked
		// later.
		assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(0, 0));

		// Destroying and rebuilding the activity checks that text and font were stored, not just
		// held by the old views.
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		editor = (EditText) activity.findViewById(R.id.editor);
		assertEquals("Hello fonts", editor.getText().toString().trim());
		assertEquals("DejaVu Sans", ((TextView) activity.findViewById(R.id.font_button)).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.action_clear);
		assertEquals("", editor.getText().toString());
	}

	private static void pickColor(TwitterActivity activity, int button, String tag, int color) throws Exception {
		activity.findViewById(button).performClick();
		AlertDialog dialog = dialog(activity, tag);
		ManageSpaceActivityTest.first(dialog.getWindow().getDecorView(), ColorPicker.class).setColor(color);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static AlertDialog dialog(TwitterActivity activity, String tag) throws Exception {
		idle();
		// The tag names the dialog fragment; its dialog is cast to AlertDialog so the positive
		// button can be pressed.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * Runs queued main-looper work, then sleeps 50 ms so background threads have time to post
	 * more.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}
}
