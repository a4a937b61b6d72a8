/*
 * Runs an emoji font install off the UI thread and shows a progress dialog until the task finishes
 * or is cancelled. installEmoji opens a root shell, remounts /system read-write, and uses one
 * cache file, temp, as the staging area for every file it writes back through shell commands. On
 * Lollipop and later it backs up NotoColorEmoji.ttf and then replaces it. On earlier versions it
 * adds a family entry for fonterEmoji.ttf to fallback_fonts.xml through editFontXml and installs
 * the font under that name. Shell output and failure notes build up in one message list, which a
 * failed step shows as a single alert.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import git.hub.font.adapter.Emoji;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Tools;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.utils.RootUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Installs the emoji font with a root shell: it remounts /system read-write, backs up originals,
 * copies the font in and then reboots or prompts for a reboot. Its result is always TRUE, because
 * a failed step shows the collected messages in an alert.
 */
public class EmojiInstallerTask extends AsyncTask<Void, Void, Boolean>{

	/**
	 * Host activity: it supplies strings and the cache directory, and anchors the alerts and the
	 * dialog.
	 */
	Activity mActivity;
	Emoji mEmoji;
	/**
	 * Created and given its message in the constructor, so it exists before onPreExecute shows it.
	 */
	ProgressDialog mDialog;
	/**
	 * Assigned at the start of installEmoji, before any shell command runs; editFontXml uses it
	 * without checking it.
	 */
	private RootUtil mRootUtil;
	public EmojiInstallerTask(Activity activity, Emoji emoji) {
		mEmoji = emoji;
		mActivity = activity;
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage(activity.getString(R.string.install_emoji_message));
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		// All of installEmoji runs on the worker thread; onPostExecute only dismisses the dialog
		// and ignores the returned value.
		installEmoji();
		return Boolean.TRUE;
	}

	public void myExecute() {
		// The shared thread pool lets the install run without queuing behind other tasks on
		// AsyncTask's serial default executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.show();

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private  void installEmoji() {

		mRootUtil = new RootUtil();
		// Without a root shell nothing here can change /system, so the task stops after one alert.
		boolean bootedAsRoot = mRootUtil.startShell();
		if (!bootedAsRoot) {
			UIUtils.showAlert(mActivity, mActivity.getString(R.string.install_emoji_no_root));
			return ;
		}

		Context context = mActivity;
		// The single staging file in the app cache. The leftover copy is removed first, so content
		// from an earlier run is not read as this run's file.
		String mTempPath = context.getCacheDir().getAbsolutePath() + "/temp";
		File temp = new File(mTempPath);
		if (temp.exists()) {
			temp.delete();
		}
		// Collects shell output and error notes in order; each alert in this method joins them
		// with newlines.
		List<String> messages = new LinkedList<String>();
		int exitCode = mRootUtil.executeWithBusybox("mount -o remount,rw /system", messages);
		if (exitCode == 0) {
			boolean lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			// The backup is made only once: an existing .orig is kept, so later installs on this
			// path never overwrite the first saved copy.
			if (!new File("/system/etc/fallback_fonts.xml.orig").exists()) {
				if (mRootUtil.executeWithBusybox("cp -a  /system/etc/fallback_fonts.xml /system/etc/fallback_fonts.xml.orig", messages) != 0) {
					messages.add("");
					messages.add(context.getString(R.string.file_backup_failed,
							"/system/etc/fallback_fonts.xml"));
					showMessages(messages);
					return ;
				} else {
					// sync flushes the new backup to storage before /system is changed further.
					mRootUtil.executeWithBusybox("sync", messages);
				}
			}


			// Before Lollipop, fallback_fonts.xml gets a family entry that names fonterEmoji.ttf.
			// Failures inside editFontXml only add to messages, and the install carries on.
			if(!lollipop){
				editFontXml("/system/etc/fallback_fonts.xml", "<family><fileset><file>fonterEmoji.ttf</file></fileset></family>", mTempPath, messages);
			}

			File path = Tools.getEmojiFilePath(mEmoji.url);
			// If the downloaded file is missing, the method ends here with no alert and no reboot
			// prompt.
			if (path.exists()) {
				// The temp file may still hold the edited xml, so a failed copy stops the install.
				try {
					Tools.copyFile(path, new File(mTempPath));
				} catch (IOException e) {
					e.printStackTrace();
					messages.add("copy font error");
					showMessages(messages);
					return ;
				}
				if(lollipop){
					File f = new File("/system/fonts/NotoColorEmoji.ttf.orig");
					// A backup shorter than 10 bytes is treated as unusable and is made again. For
					// example, a 0-byte .orig is replaced by a fresh copy of the current font.
					if(!f.exists() || f.length() < 10){
						exitCode = mRootUtil.executeWithBusybox("cp -a /system/fonts/NotoColorEmoji.ttf /system/fonts/NotoColorEmoji.ttf.orig", messages);
						if (exitCode != 0) {
							messages.add("copy font error");
							showMessages(messages);
							return ;
						}
					}
				}
				// Lollipop and later overwrite the stock emoji font in place; earlier versions
				// install a separate file that the edited xml names.
				String name = lollipop ? "NotoColorEmoji.ttf" : "fonterEmoji.ttf";
				exitCode = mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/" + name, messages);
				if (exitCode != 0) {
					messages.add("copy font error");
					showMessages(messages);
				} else {
					// cp -a keeps the cache file's own attributes, so mode 644 and owner root:root
					// are set afterwards to match a system font.
					exitCode = mRootUtil.executeWithBusybox("chmod 644 /system/fonts/"+name, messages);
					if (exitCode != 0) {
						messages.add("");
						showMessages(messages);
					} else {
						exitCode = mRootUtil.executeWithBusybox("chown root:root /system/fonts/"+name, messages);
						if (exitCode != 0) {
							messages.add("");
							showMessages(messages);
						} else {
							// Reboots at once or asks the user to, depending on the saved
							// preference; a failed reboot shows the whole message list.
							if(Pref.isAutoReboot(context)){
								exitCode = mRootUtil.executeWithBusybox("reboot", messages);
								if (exitCode != 0) {
									messages.add(context.getString(R.string.reboot_failed));
									UIUtils.showAlert(mActivity, TextUtils.join("\n", messages).trim());
								}
							}else{
								UIUtils.showRebootAlert(mActivity, context.getString(R.string.install_emoji_need_reboot));
							}
						}
					}
				}
			}
		} else {
			messages.add(context.getString(R.string.error_unable_mount_system));
			showMessages(messages);
		}
	}

	/**
	 * Shows the messages collected up to a failed step, the way a failed reboot shows them.
	 */
	private void showMessages(List<String> messages) {
		UIUtils.showAlert(mActivity, TextUtils.join("\n", messages).trim());
	}
	/**
	 * Adds content to a font xml by a round trip through the cache file. Root copies xml into
	 * mTempPath, the app reads it and writes an edited version to the same path, and root copies
	 * that back over xml and resets its mode and owner. Nothing is rewritten when a line already
	 * holds content or names fonter-en.ttf. Failures only add to messages, and the caller decides
	 * whether to show them. Afterwards mTempPath holds xml text, not a font.
	 */
	protected void editFontXml(String xml, String content, String mTempPath,
			List<String> messages) {
		File temp = new File(mTempPath);
		int exitCode = mRootUtil.executeWithBusybox("cp -a  " + xml
				+ " " + mTempPath, messages);

		if (exitCode != 0) {
			messages.add("");
			messages.add(mActivity.getString(
					R.string.file_backup_failed, xml));
		} else {
			StringBuilder sb = new StringBuilder();
			boolean hasContent = false;
			BufferedReader br = null;
			try {
                br = new BufferedReader(new FileReader(mTempPath));
                String line;
				// Example: the lines '<?xml ...?>', '<familyset>', '<family>...</family>',
				// '</familyset>' come out the same, each ending in \n, with content added as a new
				// line right after '<familyset>'. A file with no <familyset line is written back
				// with the same lines and no entry added.
				while ((line = br.readLine()) != null) {
					// On a match the loop breaks early, and sb is then discarded because hasContent
					// is true.
					if (line.contains(content)) {
						// already has fonter file, it is not need to xml
						hasContent = true;
						break;
					} else if (line.contains("fonter-en.ttf")) {
						hasContent = true;
						break;
					} else {
						sb.append(line).append("\n");
						if (line.contains("<familyset")) {
							sb.append(content).append("\n");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A read failure leaves the system xml untouched and adds nothing to messages.
				return;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}

			if (!hasContent) {
				if (temp.exists()) {
					temp.delete();
				}
				BufferedWriter bw = null;
				try {
					temp.createNewFile();
					bw = new BufferedWriter(new FileWriter(temp));
					bw.write(sb.toString());
				} catch (IOException e) {
					e.printStackTrace();
					return ;
				} finally {
					if (bw != null) {
						try {
							bw.close();

						} catch (IOException e) {
						}
					}
				}
				// The edited text is copied back over the system xml and then given mode 644 and
				// owner root:root, the same as a system file.
				exitCode = mRootUtil.executeWithBusybox("cp -a " + mTempPath
						+ " " + xml, messages);
				if (exitCode != 0) {
					messages.add("");
					messages.add(mActivity.getString(
							R.string.file_backup_failed, xml));
					return;
				} else {
					exitCode = mRootUtil.executeWithBusybox(
							"chmod 644 " + xml, messages);
					if (exitCode != 0) {
						messages.add("");
						return;
					} else {
						exitCode = mRootUtil.executeWithBusybox("chown root:root "+ xml, messages);
						if (exitCode != 0) {
							messages.add("");
						}
					}
				}
			}
		}
	}
}
