/*
 * Restores the fonts replaced by an expert install and then runs the base RestoreTask restore,
 * returning one message string from the background step.
 */
package git.hub.font.installer;

import android.app.Activity;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ExpertsRestoreTask extends RestoreTask {

	public ExpertsRestoreTask(Activity activity) {
		super(activity);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result;
		// If the root shell fails to start, the restore ends with only the no-root message and no
		// remount is tried.
		boolean bootedAsRoot = mRootUtil.startShell();
		if (bootedAsRoot == false) {
			result = mActivity.getString(R.string.install_font_no_root);
		} else {
			List<String> messages = new LinkedList<String>();
			int exitCode = mRootUtil.executeWithBusybox(
					"mount -o remount,rw /system", messages);

			// If /system cannot be remounted, no restore step runs, and the collected shell output
			// plus the mount error are returned.
			if (exitCode != 0) {
				messages.add(mActivity
						.getString(R.string.error_unable_mount_system));
				result = getString(messages);
			} else {
				// Font names read from preferences; a null set is treated the same as an empty
				// one.
				Set<String> fonts = Pref.getExpertsFontFiles(mActivity);
				// Both branches end in the base restore. Only the per-font restore depends on a
				// non-empty set; its failures are put before the base restore's result.
				if(fonts != null && !fonts.isEmpty()){
					for(String font : fonts){
						restoreFont(font, messages);
					}
					result = super.doInBackground(params);
					if (!messages.isEmpty()) {
						// A null base result becomes an empty last line, so the per-font messages
						// are still joined.
						messages.add(result == null ? "" : result);
						result = getString(messages);
					}
				}else{
					result = super.doInBackground(params);
				}
			}
		}

		return result;
	}
}
