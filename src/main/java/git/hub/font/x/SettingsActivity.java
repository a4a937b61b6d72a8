/*
 * Standalone screen that shows FontSettingFragment for one app in single-pane layouts. It expects
 * the extras app_pkg and app_name, passes the whole extras bundle to the fragment, and uses the
 * app's name and icon as the screen title.
 */
package git.hub.font.x;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import git.hub.font.UpActivity;
import git.hub.font.paid.R;

public class SettingsActivity extends UpActivity {
	String mAppPkg;
	String mAppName;
	Drawable mIcon;
	FontSettingFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xposed_font_set_activity);
		// Extras must be present, because the package and name are read without a null check.
		Bundle b = getIntent().getExtras();
		mAppPkg = b.getString("app_pkg");
		mAppName = b.getString("app_name");
		try {
			// If the package cannot be resolved, mIcon stays null.
			mIcon = getPackageManager().getApplicationIcon(mAppPkg);
		} catch (Exception e) {
		}

		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// rather than added a second time.
		if (savedInstanceState != null) {
			mFragment = (FontSettingFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		} else {
			mFragment = FontSettingFragment.newInstance(b);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mFragment).commit();
		}

		// The icon and title go on the support action bar on API 14 and up; older versions only
		// set the window title.
		if (Common.hasIcs()) {
			getSupportActionBar().setTitle(mAppName);
			getSupportActionBar().setIcon(mIcon);
		} else {
			this.setTitle(mAppName);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		boolean selected = false;
		switch (mi.getItemId()) {
		case android.R.id.home:
			this.finish();
			selected = true;
			break;
		default:
			break;
		}
		return selected;
	}
}
