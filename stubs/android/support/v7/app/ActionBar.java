// Stand-in for appcompat-v7's ActionBar: only the setters the app calls, each passed on to the
// platform action bar it wraps.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

	private final android.app.ActionBar mBar;

	ActionBar(android.app.ActionBar bar) {
		mBar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		mBar.setHomeButtonEnabled(enabled);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		mBar.setDisplayShowCustomEnabled(showCustom);
	}

	public void setCustomView(View view) {
		mBar.setCustomView(view);
	}

	public void setElevation(float elevation) {
		mBar.setElevation(elevation);
	}

	public void setTitle(CharSequence title) {
		mBar.setTitle(title);
	}

	public void setIcon(Drawable icon) {
		mBar.setIcon(icon);
	}
}
