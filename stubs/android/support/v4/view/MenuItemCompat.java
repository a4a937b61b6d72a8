// Stand-in for support-v4's MenuItemCompat, shadowing r7's (which lacks getActionView and
// setActionProvider), acting on the platform MenuItem.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

	public static View getActionView(MenuItem item) {
		return item.getActionView();
	}

	// The provider's view becomes the item's action view.
	public static MenuItem setActionProvider(MenuItem item, ActionProvider provider) {
		return item.setActionView(provider.onCreateActionView());
	}
}
