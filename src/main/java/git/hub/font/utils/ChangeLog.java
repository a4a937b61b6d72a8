/*
 * Shows the changelog title and text from string resources in a dialog whose OK button just
 * dismisses it.
 */
package git.hub.font.utils;

import android.app.Activity;
import android.app.AlertDialog;

import git.hub.font.paid.R;

public class ChangeLog {

	/**
	 * Shows what is new in this version.
	 */
	public static void showChangeLog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog_content)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
