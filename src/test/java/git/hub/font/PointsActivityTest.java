/*
 * Opens PointsActivity, checks the apps count it shows before and after main_pref changes, then
 * taps the exchange button with an empty and then a numeric field and checks the error put on that
 * field.
 */
package git.hub.font;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import git.hub.font.paid.R;

/**
 * PointsActivity shows the apps allowance (main_pref max_a, default 10) and refuses an empty
 * or too large exchange with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsActivityTest {

	@Test
	public void showsAllowanceAndRefusesBadExchange() {
		ActivityController<PointsActivity> controller = Robolectric.buildActivity(PointsActivity.class).setup();
		PointsActivity activity = controller.get();
		TextView apps = (TextView) activity.findViewById(R.id.apps_num);
		assertEquals("10", apps.getText().toString());

		RuntimeEnvironment.getApplication().getSharedPreferences("main_pref", Context.MODE_PRIVATE).edit()
				.putInt("max_a", 13).commit();
		// The pause and resume cycle is what the test relies on to make the activity read max_a
		// again.
		controller.pause().resume();
		assertEquals("13", apps.getText().toString());

		EditText number = (EditText) activity.findViewById(R.id.exchagne_num);
		activity.findViewById(R.id.exchagne_button).performClick();
		assertEquals(activity.getString(R.string.wrong_apps_number), number.getError().toString());
		number.setText("5");
		activity.findViewById(R.id.exchagne_button).performClick();
		// This test stores no points, so exchanging 5 is expected to fail with no_enough_points
		// rather than the number error.
		assertEquals(activity.getString(R.string.no_enough_points), number.getError().toString());
	}
}
