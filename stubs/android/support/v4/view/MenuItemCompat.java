// Stand-in for support-v4's MenuItemCompat, shadowing r7's (which lacks getActionView and
// setActionProvider); r7's members are kept, all acting on the platform MenuItem.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

	public static final int SHOW_AS_ACTION_NEVER = MenuItem.SHOW_AS_ACTION_NEVER;
	public static final int SHOW_AS_ACTION_IF_ROOM = MenuItem.SHOW_AS_ACTION_IF_ROOM;
	public static final int SHOW_AS_ACTION_ALWAYS = MenuItem.SHOW_AS_ACTION_ALWAYS;
	public static final int SHOW_AS_ACTION_WITH_TEXT = MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	public static final int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;

	public static boolean setShowAsAction(MenuItem item, int actionEnum) {
		item.setShowAsAction(actionEnum);
		return true;
	}

	public static MenuItem setActionView(MenuItem item, View view) {
		return item.setActionView(view);
	}

	public static View getActionView(MenuItem item) {
		return item.getActionView();
	}

	// The provider's view becomes the item's action view.
	public static MenuItem setActionProvider(MenuItem item, ActionProvider provider) {
		return item.setActionView(provider.onCreateActionView());
	}
}
