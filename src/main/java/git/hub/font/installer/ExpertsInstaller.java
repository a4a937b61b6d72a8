/*
 * Installs a full font set into /system with shell commands, using the staging path, root helper
 * and backup and copy steps inherited from NormalInstaller. install needs at least one name added
 * through setFonts. It remounts /system, backs up fonts.xml (before Lollipop), each
 * MarshMallowInstaller.FONTS entry and fallback_fonts.xml, then installs the zh font as
 * fonter.ttf. Next, the en font is staged in the same temp file and copied over every listed name
 * and every FONTS name. Finally, files under /data/system/theme/fonts are removed and the device
 * reboots or the user is asked to reboot.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.os.Build;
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

public class ExpertsInstaller extends NormalInstaller {
	/**
	 * Target font file names. setFonts appends to this list, so repeated calls add up and
	 * duplicates are kept.
	 */
	private List<String> mFonts = new ArrayList<String>();

	public void setFonts(List<String> fonts) {
		mFonts.addAll(fonts);
	}
	
	@Override
	public void install(Activity context, Download download) {
		// With no target names set, install does nothing and shows nothing.
		if(mFonts.isEmpty()){
			return;
		}
		mTempPath = context.getCacheDir().getAbsolutePath() + "/temp";
		File en = new File(download.getEnFilePath(mContext));
		boolean enExist = en.exists();
		// The staging file is deleted first, so nothing left from an earlier run is read as this
		// run's font.
		File temp = new File(mTempPath);
		if (temp.exists()) {
			temp.delete();
		}
		List<String> messages = new LinkedList<String>();
		int exitCode = mRootUtil.executeWithBusybox(
				"mount -o remount,rw /system", messages);
		if (exitCode == 0) {
			boolean lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

			if(!lollipop){
				backupFontsXml("/system/etc/fonts.xml", "/system/etc/fonts.xml.orig", messages);
			}

			for (int i = 0; i < MarshMallowInstaller.FONTS.length; i++) {
				backupFont(MarshMallowInstaller.FONTS[i], messages);
			}

			if (!new File("/system/etc/fallback_fonts.xml.orig").exists()) {
				if (mRootUtil
						.executeWithBusybox(
								"cp -a  /system/etc/fallback_fonts.xml /system/etc/fallback_fonts.xml.orig",
								messages) != 0) {
					messages.add("");
					messages.add(mContext.getString(
							R.string.file_backup_failed,
							"/system/etc/fallback_fonts.xml"));
					showMessages(messages);
					return;
				} else {
					mRootUtil.executeWithBusybox("sync", messages);
				}
			}

			// Before Lollipop, fallback_fonts.xml gets a family entry that names fonter.ttf, the
			// file the zh font is installed as below.
			if(!lollipop){
				editFontXml(
						"/system/etc/fallback_fonts.xml",
						"<family><fileset><file>fonter.ttf</file></fileset></family>",
						messages);
			}

			File path = new File(download.getZhFilePath(mContext));
			if (path.exists()) {

				// copy the file to temp directory and change the mode
				try {
					Tools.copyFile(path, new File(mTempPath));
				} catch (IOException e) {
					e.printStackTrace();
					messages.add("copy font error");
					showMessages(messages);
					return;
				}
				// A failure from here on is shown and returns before the English fonts, the theme
				// cleanup and the reboot step.
				exitCode = mRootUtil.executeWithBusybox("cp -a " + mTempPath
						+ " /system/fonts/fonter.ttf ", messages);
				if (exitCode != 0) {
					messages.add("copy font error");
					showMessages(messages);
					return;
				} else {
					exitCode = mRootUtil.executeWithBusybox(
							"chmod 644 /system/fonts/fonter.ttf", messages);
					if (exitCode != 0) {
						messages.add("");
						showMessages(messages);
						return;
					} else {
						exitCode = mRootUtil.executeWithBusybox(
								"chown root:root /system/fonts/fonter.ttf", messages);
						if (exitCode != 0) {
							messages.add("");
							showMessages(messages);
							return;
						}
					}
				}
			}
			// By this point the zh font is already in /system, so overwriting temp with the en
			// font loses nothing.
			if (enExist) {
				// copy the file to temp directory and change the mode
				try {
					Tools.copyFile(en, new File(mTempPath));
				} catch (IOException e) {
					e.printStackTrace();
					messages.add("copy font error");
					showMessages(messages);
					return;
				}
				// Each listed name is backed up before it is replaced; the FONTS names were backed
				// up earlier, so they are only copied here. Neither loop checks a result, so one
				// failed copy does not stop the rest.
				for (String f : mFonts) {
					backupFont(f, messages);
					copyToSystem(f, messages);
				}
				for (int i = 0; i < MarshMallowInstaller.FONTS.length; i++) {
					copyToSystem(MarshMallowInstaller.FONTS[i], messages);
				}
			}

			// clear the cm font
			File cmDir = new File("/data/system/theme/fonts");

			// listFiles returns null when the directory cannot be read, hence the check. The exit
			// code of each rm is not acted on.
			if (cmDir.exists()) {
				File[] paths = cmDir.listFiles();
				if(paths!=null){
					for(int i = 0 ; i < paths.length; i++){
						exitCode = mRootUtil.executeWithBusybox("rm "+paths[i].getAbsolutePath(), messages);
						if(exitCode !=0){
						}
					}
				}
			}

			// Same final step as a single install: reboot now if the preference says so, otherwise
			// prompt the user.
			if (Pref.isAutoReboot(mContext)) {
				exitCode = mRootUtil.executeWithBusybox("reboot", messages);
				if (exitCode != 0) {
					messages.add(mContext.getString(R.string.reboot_failed));
					UIUtils.showAlert(mContext,
							TextUtils.join("\n", messages).trim());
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
	public void restore(Activity activity) {
		// Restoring is handed to ExpertsRestoreTask, which also restores the per-font files named
		// in Pref.
		new ExpertsRestoreTask(activity).myExecute();
	}

}
