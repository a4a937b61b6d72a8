// Stand-in for appcompat-v7's ActionBarActivity (not served by any registry here): a support-v4
// FragmentActivity whose support action bar drives the platform action bar of the theme.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		// Never null here, unlike appcompat, which gives null when the theme has no action bar.
		return new ActionBar(getActionBar());
	}
}
