// Stand-in for support-v4's ActionProvider (absent from the r7 jar): supplies the view of a menu
// item, see MenuItemCompat.setActionProvider.
package android.support.v4.view;

import android.content.Context;
import android.view.View;

public abstract class ActionProvider {

	private final Context mContext;

	public ActionProvider(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract View onCreateActionView();
}
