/*
 * Applies the saved theme, orientation and system bar tint before the preference screen builds its
 * views, then re-applies the theme on each resume. The theme value is held in one field, exposed
 * through the ThemeActivity getter and setter.
 */
package git.hub.font;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.ThemeUtil;
import git.hub.font.utils.UIUtils;

public class BasePrefActivity extends PreferenceActivity implements ThemeActivity {

	/**
	 * Holds -1 until setMyTheme is called.
	 */
	private int mTheme = -1;
	
	@Override
	public void setMyTheme(int theme) {
		mTheme = theme;
	}

	@Override
	public int getMyTheme() {
		return mTheme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		// Runs before super.onCreate so the theme and orientation are in place before the activity
		// creates its window content.
		ThemeUtil.setTheme(this);
		setRequestedOrientation(Pref.getOrientation(this));
		UIUtils.initSystemBarTint(this);
		super.onCreate(savedInstanceBundle);
		ThemeUtil.getThemeColor(this, R.attr.fonter_title_color);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		 super.onPostCreate(savedInstanceState);
	        // From KitKat on, the preference list is made to fit system windows, so its content is
	        // padded clear of the system bars.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            getWindow().findViewById(
	                    android.R.id.list).setFitsSystemWindows(true);
	        }
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        ThemeUtil.reloadTheme(this);
	}
}
