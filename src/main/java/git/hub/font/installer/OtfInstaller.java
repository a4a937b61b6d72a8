/*
 * Writes the download's zh file over a chosen list of system font files, without adding fonter.ttf
 * or editing any XML. setFonts supplies the file names, and install does nothing when the list is
 * empty. The inherited onPreInstall sets mContext and mRootUtil; then /system is remounted, any
 * fonter.ttf is removed, the font is staged, and each named file is backed up and replaced before
 * rebooting or asking for a reboot. restore does nothing.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.text.TextUtils;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Tools;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.adapter.Download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OtfInstaller extends NormalInstaller {

	private List<String> mFonts = new ArrayList<>();

	@Override
	public boolean onPreInstall(Activity context, Download download) {
		return super.onPreInstall(context, download);
	}

	/**
	 * Names are appended to those from earlier calls, so duplicates are kept and processed twice.
	 */
	public void setFonts(List<String> fonts) {
		mFonts.addAll(fonts);
	}

	@Override
	public void install(Activity context, Download download) {

		if (mFonts.isEmpty())
			return;

		mTempPath = context.getCacheDir().getAbsolutePath() + "/temp";

		File zhFile = new File(download.getZhFilePath(mContext));

		File temp = new File(mTempPath);
		if (temp.exists()) {
			temp.delete();
		}

		List<String> messages = new LinkedList<>();

		if (mRootUtil.executeWithBusybox("mount -o remount,rw /system", messages) == 0) {
			// A fonter.ttf left by NormalInstaller is removed first. If removal fails, the install
			// stops and shows why, as it does when the font cannot be staged.
			if (new File("/system/fonts/fonter.ttf").exists()) {
				if (mRootUtil.executeWithBusybox("rm /system/fonts/fonter.ttf", messages) != 0) {
					messages.add(context.getString(R.string.error_can_not_rm_font_file));
					showMessages(messages);
					return;
				}
			}

			try {
				Tools.copyFile(zhFile, new File(mTempPath));
			} catch (IOException e) {
				e.printStackTrace();
				messages.add("copy font error");
				showMessages(messages);
				return;
			}

			// Each name is backed up before it is overwritten. Names absent from /system/fonts are
			// skipped, and a failure on one name does not stop the rest.
			for (String font : mFonts) {
				backupFont(font, messages);
				copyToSystem(font, messages);
			}

			if (Pref.isAutoReboot(mContext)) {
				if (mRootUtil.executeWithBusybox("reboot", messages) != 0) {
					messages.add(mContext.getString(R.string.reboot_failed));
					UIUtils.showAlert(mContext, TextUtils.join("\n", messages).trim());
				}
			} else {
				UIUtils.showRebootAlert(mContext, mContext.getString(R.string.install_font_need_reboot));
			}
		} else {
			messages.add(mContext.getString(R.string.error_unable_mount_system));
			showMessages(messages);
		}

	}

	@Override
	public void restore(Activity context) {
	}

}
