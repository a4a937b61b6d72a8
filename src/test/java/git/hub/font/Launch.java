package git.hub.font;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import git.hub.font.service.LoadDataService;

/**
 * The start: serves the sample catalogue of stubs/sample with the stand-in server, launches the
 * app's MainActivity, waits for the font list, prints the texts on screen and saves a PNG of the
 * window to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		TestServer server = TestServer.start(null);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Android runs the service the activity starts; Robolectric only records it.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Flags 0 and start id 1 are passed to onStartCommand.
			Robolectric.buildIntentService(LoadDataService.class, intent).create().startCommand(0, 1);
			View root = activity.getWindow().getDecorView();
			// Up to 100 rounds of 100 ms until a shown ListView has rows.
			for (int i = 0; i < 100 && !listShown(root); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			// One more pass, so work posted in the last round runs before the texts are read.
			shadowOf(Looper.getMainLooper()).idle();
			printTexts(root);
			// The decor view must be laid out: a zero width or height makes createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * True for the first shown ListView with rows anywhere in the tree.
	 */
	private static boolean listShown(View view) {
		if (view instanceof ListView) {
			return view.isShown() && ((ListView) view).getCount() > 0;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (listShown(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void printTexts(View view) {
		// Hidden subtrees are skipped whole, and empty texts are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
