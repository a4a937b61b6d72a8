/*
 * Base for secondary screens. Before super.onCreate it applies the user's theme, requested
 * orientation and system bar tint, then it enables the action bar up button, which just finishes
 * the activity. It stores a theme id for ThemeActivity callers and calls ThemeUtil.reloadTheme on
 * every resume.
 */
package git.hub.font;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.ThemeUtil;
import git.hub.font.utils.UIUtils;

public class UpActivity extends ActionBarActivity  implements
		ThemeActivity {
	/**
	 * Stays -1 until setMyTheme is called.
	 */
	private int mTheme = -1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TO apply personal theme in the first place
		ThemeUtil.setTheme(this);
		// Set before super.onCreate so the window is created with the orientation and tint already
		// in place.
		setRequestedOrientation(Pref.getOrientation(this));
		UIUtils.initSystemBarTint(this);
		super.onCreate(savedInstanceState);

		ThemeUtil.getThemeColor(this, R.attr.fonter_title_color);
	
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void setMyTheme(int theme) {
		mTheme = theme;
	}

	@Override
	public int getMyTheme() {
		return mTheme;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThemeUtil.reloadTheme(this);
	}
}
