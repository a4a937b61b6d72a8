/*
 * Installs a downloaded font into /system through a root shell, and points the system font XML
 * files at it. onPreInstall must run first: it stores the activity, checks free space and opens
 * the shell that install uses for every command. install remounts /system read-write and backs up
 * each system file it may touch as a .orig copy. It then adds fonter.ttf families to the XML
 * files, stages the font in the cache file at mTempPath, and copies it over fonter.ttf and,
 * depending on the installed-font flags and preferences, over Roboto and other existing fonts.
 * Every shell command gets the same message list, which is shown when a step stops the install or
 * the reboot fails.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.text.TextUtils;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Tools;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.adapter.Download;
import git.hub.font.x.utils.RootUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class NormalInstaller implements Installer {
	/**
	 * Set only by onPreInstall, yet install uses it for the download paths and every alert, so
	 * onPreInstall must run before install.
	 */
	protected Activity mContext;
	/**
	 * Created by onPreInstall; every command in install and the helper methods runs through this
	 * one shell.
	 */
	protected RootUtil mRootUtil;
	/**
	 * The single staging file shared by install, editFontXml and copyToSystem. It is set at the
	 * start of install, so the helpers only work after install has begun. Whatever was written to
	 * it last is what copyToSystem copies.
	 */
	protected String mTempPath;
	/**
	 * When null, copyFallback and copyRegular both return true, so both fonter.ttf and the Roboto
	 * fonts are written.
	 */
	protected Tools.InstalledFont mInstalledFont;

	/**
	 * A false result means an alert has already been shown and install must not be called.
	 */
	@Override
	public boolean onPreInstall(Activity context, Download download) {

		mContext = context;

		//check free space
		long freeSize = Tools.getSystemSpace();
		// 20 * 1024 * 1024 is 20,971,520 bytes, so for example 15 MiB of free space stops here
		// with the size in the alert.
		if (freeSize < 20 * 1024 * 1024) {
			UIUtils.showAlert(mContext, mContext.getString(R.string.install_font_no_space, Tools.getSizeString(freeSize)));
			return false;
		}

		// Each call replaces any earlier shell object with a new one.
		mRootUtil = new RootUtil();

		return startShell();
	}

	/**
	 * Shows the no-root alert itself, so callers only need to pass the false result on.
	 */
	private boolean startShell() {
		if (!mRootUtil.startShell()) {
			UIUtils.showAlert(mContext, mContext.getString(R.string.install_font_no_root));
			return false;
		}

		return true;
	}

	@Override
	public void install(Activity context, Download download) {

		// The staging file lives in the app cache, where the app can write without root.
		mTempPath = context.getCacheDir().getAbsolutePath() + "/temp";


		// Both paths come from the download and mContext, which onPreInstall set.
		File enFile = new File(download.getEnFilePath(mContext));
		boolean enExist = enFile.exists();

		File zhFile = new File(download.getZhFilePath(mContext));
		boolean zhExist = zhFile.exists();

		// A leftover staging file from an earlier run is deleted before anything is staged.
		File temp = new File(mTempPath);
		if (temp.exists()) {
			temp.delete();
		}

		List<String> messages = new LinkedList<>();

		// Every later step depends on /system being remounted read-write. If the remount fails,
		// the user is told so and nothing else is done. Each later step that stops the install
		// shows the messages collected so far.
		if (mRootUtil.executeWithBusybox("mount -o remount,rw /system", messages) == 0) {

			// Whether fonts.xml exists decides both its backup here and its edit further down.
			boolean isLollipopOrAbove = new File("/system/etc/fonts.xml").exists();

			File lollipopFontsXml = new File("/system/etc/fonts.xml");
			String lollipopFontsXmlOrig = "/system/etc/fonts.xml.orig";
			if (isLollipopOrAbove) {
				// A failed backup here is only recorded in messages and does not stop the install.
				backupFontsXml(lollipopFontsXml.toString(), lollipopFontsXmlOrig, messages);
			}

			File fallbackFontsXmlOrig = new File("/system/etc/fallback_fonts.xml.orig");
			// A backup is made only when the .orig file is missing or empty, so an existing
			// non-empty backup is never overwritten by a later install.
			if (!fallbackFontsXmlOrig.exists() || fallbackFontsXmlOrig.length() == 0) {
				if (mRootUtil.executeWithBusybox("cp -a  /system/etc/fallback_fonts.xml /system/etc/fallback_fonts.xml.orig", messages) != 0) {
					messages.add("");
					messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
					showMessages(messages);
					return;
				} else {
					// The sync runs only after a successful backup.
					mRootUtil.executeWithBusybox("sync", messages);
				}
			}

			File robotoRegularOrig = new File("/system/fonts/Roboto-Regular.ttf.orig");
			if (!robotoRegularOrig.exists() || robotoRegularOrig.length() == 0) {
				if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/Roboto-Regular.ttf /system/fonts/Roboto-Regular.ttf.orig", messages) != 0) {
					messages.add("");
					messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
					showMessages(messages);
					return;
				} else {
					mRootUtil.executeWithBusybox("sync", messages);
				}
			}

			File robotoBoldOrig = new File("/system/fonts/Roboto-Bold.ttf.orig");
			if (!robotoBoldOrig.exists() || robotoBoldOrig.length() == 0) {
				if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/Roboto-Bold.ttf /system/fonts/Roboto-Bold.ttf.orig", messages) != 0) {
					messages.add("");
					messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
					showMessages(messages);
					return;
				} else {
					mRootUtil.executeWithBusybox("sync", messages);
				}
			}

			// Each Naskh font is backed up only if it exists. Failures are recorded but never stop
			// the install.
			if (download.isArabic()) {
				backupFont("DroidNaskh-Regular.ttf", messages);
				backupFont("DroidNaskhUI-Regular.ttf", messages);
				backupFont("DroidNaskh-Regular-SystemUI.ttf", messages);
			}

			// isSony becomes true when SoMARegular.ttf exists. Later, in expert mode, it stops
			// Roboto-Bold.ttf from being overwritten.
			boolean isSony = false;
			if (new File("/system/fonts/SoMARegular.ttf").exists()) {
				isSony = true;

				// Unlike the Roboto backups above, these two backups are not followed by a sync.
				File somaRegular = new File("/system/fonts/SoMARegular.ttf.orig");
				if (!somaRegular.exists() || somaRegular.length() == 0) {
					if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/SoMARegular.ttf /system/fonts/SoMARegular.ttf.orig", messages) != 0) {
						messages.add("");
						messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
						showMessages(messages);
						return;
					}
				}

				File somaDigitLight = new File("/system/fonts/SoMADigitLight.ttf.orig");
				if (!somaDigitLight.exists() || somaDigitLight.length() == 0) {
					if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/SoMADigitLight.ttf /system/fonts/SoMADigitLight.ttf.orig", messages) != 0) {
						messages.add("");
						messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
						showMessages(messages);
						return;
					}
				}
			}

			// Both DFHEIA fonts are backed up and then deleted. The rm exit codes are ignored, so
			// the install goes on even if a delete fails.
			if (new File("/system/fonts/DFHEIA5A.ttf").exists()) {
				File dfheia5A = new File("/system/fonts/DFHEIA5A.ttf.orig");
				if (!dfheia5A.exists() || dfheia5A.length() == 0) {
					if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/DFHEIA5A.ttf /system/fonts/DFHEIA5A.ttf.orig", messages) != 0) {
						messages.add("");
						messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
						showMessages(messages);
						return;
					}
				}

				File dfheia7A = new File("/system/fonts/DFHEIA7A.ttf.orig");
				if (!dfheia7A.exists() || dfheia7A.length() == 0) {
					if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/DFHEIA7A.ttf /system/fonts/DFHEIA7A.ttf.orig", messages) != 0) {
						messages.add("");
						messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
						showMessages(messages);
						return;
					}
				}

				if (mRootUtil.executeWithBusybox("rm /system/fonts/DFHEIA5A.ttf", messages) != 0) {
				}

				if (mRootUtil.executeWithBusybox("rm /system/fonts/DFHEIA7A.ttf", messages) != 0) {
				}

			}

			// The font is backed up and then overwritten with the fallback font, the zh file or
			// else the en file, which is staged here first.
			if (new File("/system/fonts/DFP_Sc_Sans_Heue30_103.ttf").exists()) {
				backupFont("DFP_Sc_Sans_Heue30_103.ttf", messages);
				try {
					// A failure to stage or copy here only adds a message; the install continues.
					Tools.copyFile(zhExist ? zhFile : enFile, new File(mTempPath));
					copyToSystem("DFP_Sc_Sans_Heue30_103.ttf", messages);
				} catch (IOException e) {
					e.printStackTrace();
					messages.add("copy font error");
				}
			}

			// This runs before the font is staged for fonter.ttf because editFontXml reuses the
			// staging file. If the order were swapped, the XML text would be copied over
			// fonter.ttf. A failed edit adds messages but does not stop the install.
			editFontXml("/system/etc/fallback_fonts.xml",
					"<family><fileset><file>fonter.ttf</file></fileset></family>", messages);

			if (isLollipopOrAbove) {
				// In order, fonter.ttf is added for the elegant and compact variants, an unnamed
				// family, and the zh-Hans, zh-Hant, ja and ko languages.
				editFontXml("/system/etc/fonts.xml",
						"<family variant=\"elegant\"><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>" +
								"<family variant=\"compact\"><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>" +
								"<family><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>" +
								"<family lang=\"zh-Hans\"><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>" +
								"<family lang=\"zh-Hant\"><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>" +
								"<family lang=\"ja\"><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>" +
								"<family lang=\"ko\"><font weight=\"400\" style=\"normal\">fonter.ttf</font></family>", messages);
			}

			// The zh file wins when both exist. The en file is used only as a fallback.
			File path = zhFile;
			if (!zhExist)
				path = enFile;
			// When neither file exists, the method ends here without copying, rebooting or showing
			// anything.
			if (path.exists()) {
				// True when no installed-font record is set or its fallback flag is set. When
				// false, fonter.ttf and the Naskh fonts are left untouched.
				if (copyFallback()) {
					try {
						// The app cannot write /system directly, so the font is first copied into
						// its own cache and then copied into place by the root shell. If that fails,
						// the install stops, so no stale staging file is copied.
						Tools.copyFile(path, new File(mTempPath));
					} catch (IOException e) {
						e.printStackTrace();
						messages.add("copy font error");
						showMessages(messages);
						return;
					}
					if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/fonter.ttf ", messages) != 0) {
						messages.add("copy font error");
						showMessages(messages);
						return;
					} else {
						// The mode is set to 644 and the owner to root, in that order, after each
						// copy into /system. A failure at any step is shown and aborts the rest of
						// the install.
						if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/fonter.ttf", messages) != 0) {
							messages.add("");
							showMessages(messages);
							return;
						} else {
							if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/fonter.ttf", messages) != 0) {
								messages.add("");
								showMessages(messages);
								return;
							}
						}
					}


					// The same staged font goes over whichever of the three Naskh fonts exist.
					// copyToSystem skips any that are absent.
					if (download.isArabic()) {
						copyToSystem("DroidNaskh-Regular.ttf", messages);
						copyToSystem("DroidNaskh-Regular-SystemUI.ttf", messages);
						copyToSystem("DroidNaskhUI-Regular.ttf", messages);
					}
				}

				// Without an en file, every Roboto, SoMA and expert-mode step is skipped.
				if (enExist) {
					try {
						// The en file is staged again, so the copies below use it even when
						// fonter.ttf took the zh file.
						Tools.copyFile(enFile, new File(mTempPath));
					} catch (IOException e) {
						e.printStackTrace();
						messages.add("copy font error");
						showMessages(messages);
						return;
					}

					if (copyRegular()) {
						if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/Roboto-Regular.ttf", messages) != 0) {
							messages.add("copy font error");
							showMessages(messages);
							return;
						} else {
							if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/Roboto-Regular.ttf", messages) != 0) {
								messages.add("");
								showMessages(messages);
								return;
							} else {
								if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/Roboto-Regular.ttf", messages) != 0) {
									messages.add("");
									showMessages(messages);
									return;
								}
							}
						}

						// The SoMA fonts are replaced only where they already exist, using the
						// same staged en font as Roboto-Regular.
						if (new File("/system/fonts/SoMARegular.ttf").exists()) {
							if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/SoMARegular.ttf", messages) != 0) {
								messages.add("copy font error");
								showMessages(messages);
								return;
							} else {
								if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/SoMARegular.ttf", messages) != 0) {
									messages.add("");
									showMessages(messages);
									return;
								} else {
									if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/SoMARegular.ttf", messages) != 0) {
										messages.add("");
										showMessages(messages);
										return;
									}
								}
							}
						}

						if (new File("/system/fonts/SoMADigitLight.ttf").exists()) {
							if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/SoMADigitLight.ttf", messages) != 0) {
								messages.add("copy font error");
								showMessages(messages);
								return;
							} else {
								if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/SoMADigitLight.ttf", messages) != 0) {
									messages.add("");
									showMessages(messages);
									return;
								} else {
									if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/SoMADigitLight.ttf", messages) != 0) {
										messages.add("");
										showMessages(messages);
										return;
									}
								}
							}
						}
					}

					// Expert mode also replaces Roboto-Bold, Italic and BoldItalic. copyRegular is
					// checked again here because expert mode is checked outside the copyRegular
					// block above.
					if (Pref.isExpertModeApp(context) && copyRegular()) {
						File roboto_b = new File("/system/fonts/Roboto-Bold.ttf.orig");
						// Here a backup is made only when no .orig exists at all, unlike the
						// earlier checks, which also redo an empty backup.
						if (!roboto_b.exists()) {
							if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/Roboto-Bold.ttf /system/fonts/Roboto-Bold.ttf.orig", messages) != 0) {
								messages.add("");
								messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
								showMessages(messages);
								return;
							} else {
								mRootUtil.executeWithBusybox("sync", messages);
							}
						}

						// When isSony is true, Roboto-Bold.ttf keeps its original font, but Italic
						// and BoldItalic are still replaced.
						if (!isSony) {
							if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/Roboto-Bold.ttf", messages) != 0) {
								messages.add("copy font error");
								showMessages(messages);
								return;
							} else {
								if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/Roboto-Bold.ttf", messages) != 0) {
									messages.add("");
									showMessages(messages);
									return;
								} else {
									if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/Roboto-Bold.ttf", messages) != 0) {
										messages.add("");
										showMessages(messages);
										return;
									}
								}
							}
						}

						File roboto_i = new File("/system/fonts/Roboto-Italic.ttf.orig");
						if (!roboto_i.exists()) {
							if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/Roboto-Italic.ttf /system/fonts/Roboto-Italic.ttf.orig", messages) != 0) {
								messages.add("");
								messages.add(mContext.getString(R.string.file_backup_failed, "/system/fonts/Roboto-Italic.ttf.orig"));
								showMessages(messages);
								return;
							}
						}

						if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/Roboto-Italic.ttf", messages) != 0) {
							messages.add("copy font error");
							showMessages(messages);
							return;
						} else {
							if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/Roboto-Italic.ttf", messages) != 0) {
								messages.add("");
								showMessages(messages);
								return;
							} else {
								if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/Roboto-Italic.ttf", messages) != 0) {
									messages.add("");
									showMessages(messages);
									return;
								}
							}
						}

						File roboto_bi = new File("/system/fonts/Roboto-BoldItalic.ttf.orig");
						if (!roboto_bi.exists()) {
							if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/Roboto-BoldItalic.ttf /system/fonts/Roboto-BoldItalic.ttf.orig", messages) != 0) {
								messages.add("");
								messages.add(mContext.getString(R.string.file_backup_failed, "/system/fonts/Roboto-BoldItalic.ttf.orig"));
								showMessages(messages);
								return;
							}
						}

						if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/Roboto-BoldItalic.ttf", messages) != 0) {
							messages.add("copy font error");
							showMessages(messages);
							return;
						} else {
							if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/Roboto-BoldItalic.ttf", messages) != 0) {
								messages.add("");
								showMessages(messages);
								return;
							} else {
								if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/Roboto-BoldItalic.ttf", messages) != 0) {
									messages.add("");
									showMessages(messages);
									return;
								}
							}
						}

					}
				}

				// Every entry under /data/system/theme/fonts is removed one at a time, and rm
				// failures are ignored. listFiles returns null when the path is not a readable
				// directory, and that case is skipped.
				File cm = new File("/data/system/theme/fonts");
				if (cm.exists()) {
					File[] fonts = cm.listFiles();
					if (fonts != null) {
						for (int i = 0; i < fonts.length; i++) {
							if (mRootUtil.executeWithBusybox("rm " + fonts[i].getAbsolutePath(), messages) != 0) {
							}
						}
					}


				}

				// Here the messages are shown only if the automatic reboot fails. Otherwise the
				// user is asked to reboot manually.
				if (Pref.isAutoReboot(mContext)) {
					// On success the device reboots, and nothing more is shown.
					if (mRootUtil.executeWithBusybox("reboot", messages) != 0) {
						messages.add(mContext.getString(R.string.reboot_failed));
						UIUtils.showAlert(mContext, TextUtils.join("\n", messages).trim());
					}
				} else {
					UIUtils.showRebootAlert(mContext, mContext.getString(R.string.install_font_need_reboot));
				}
			}
		} else {
			// Nothing on the system has been changed at this point; only the mount error and the
			// shell output are shown.
			messages.add(mContext.getString(R.string.error_unable_mount_system));
			showMessages(messages);
		}

	}

	/**
	 * Shows the messages collected up to a failed step, the way a failed reboot shows them.
	 */
	protected void showMessages(List<String> messages) {
		// The join puts each message on its own line. The trim drops the blank separator entries
		// added just before failures when they fall at the ends, so the alert has no empty leading
		// or trailing lines.
		UIUtils.showAlert(mContext, TextUtils.join("\n", messages).trim());
	}

	/**
	 * The XML file is copied into the staging file with root, rebuilt in memory with content added
	 * after the line holding "<familyset", written back, and copied over the original as mode 644
	 * owned by root. For example, a line "<familyset>" is followed by content on a new line.
	 * Errors are either recorded in messages or only printed, and no status is returned, so
	 * callers carry on regardless. The staging file is overwritten, so a font staged earlier is
	 * lost.
	 */
	protected void editFontXml(String xml, String content, List<String> messages) {
		File temp = new File(mTempPath);

		// A copy failure is reported with the backup-failed message naming this XML file.
		if (mRootUtil.executeWithBusybox("cp -a  " + xml + " " + mTempPath, messages) != 0) {
			messages.add("");
			messages.add(mContext.getString(R.string.file_backup_failed, xml));
			return;
		}

		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		boolean hasContent = false;
		try {
			// A read error returns with nothing written and no message added.
			reader = new BufferedReader(new FileReader(mTempPath));
			String line;
			// Scanning stops at the first line that already holds content or fonter-en.ttf, and
			// the partial buffer is then discarded.
			while ((line = reader.readLine()) != null) {
				if (line.contains(content)) {
					hasContent = true;
					break;
				} else if (line.contains("fonter-en.ttf")) {
					hasContent = true;
					break;
				}
				sb.append(line).append("\n");

				// insert the new families right after the opening familyset tag
				if (line.contains("<familyset")) {
					sb.append(content).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		// hasContent means the families were already added or a fonter-en.ttf entry exists, so the
		// file is left unchanged. This makes repeat installs add nothing.
		if (!hasContent) {
			if (temp.exists()) {
				// The old staging copy is deleted and recreated, so only the rebuilt text is
				// copied back.
				temp.delete();
			}
			BufferedWriter writer = null;
			try {
				temp.createNewFile();
				writer = new BufferedWriter(new FileWriter(temp));
				writer.write(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
				// A write error stops here, before the system file is touched.
				return;
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ignored) {
					}

				}
			}

			if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " " + xml, messages) != 0) {
				messages.add("");
				messages.add(mContext.getString(R.string.file_backup_failed, xml));
				return;
			} else {
				// Mode and owner are set in that order, and only after the copy succeeds. A
				// failure leaves just a blank separator in messages.
				if (mRootUtil.executeWithBusybox("chmod 644 " + xml, messages) != 0) {
					messages.add("");
					return;
				} else {
					if (mRootUtil.executeWithBusybox("chown root:root " + xml, messages) != 0) {
						messages.add("");
						return;
					}
				}
			}
		}
	}

	/**
	 * The backup is skipped when the .orig file exists and is non-empty. A failed copy is only
	 * recorded, and sync runs only after a successful copy.
	 */
	protected void backupFontsXml(String lollipopFontsXml, String lollipopFontsXmlOrig, List<String> messages) {
		File f = new File(lollipopFontsXmlOrig);
		if (!f.exists() || f.length() == 0) {
			if (mRootUtil.executeWithBusybox("cp -a " + lollipopFontsXml + " " + lollipopFontsXmlOrig, messages) != 0) {
				messages.add("");
				messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
			} else {
				mRootUtil.executeWithBusybox("sync", messages);
			}
		}
	}

	/**
	 * Copies whatever the staging file holds at that moment over /system/fonts/font, then sets
	 * mode 644 and root ownership. Fonts not already present are skipped, so no new file is
	 * created. Failures are recorded in messages, and the caller carries on.
	 */
	protected void copyToSystem(String font, List<String> messages) {
		if (new File("/system/fonts/" + font).exists()) {
			if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/" + font, messages) != 0) {
				messages.add("copy font error");
			} else {
				if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/" + font, messages) != 0) {
					messages.add("");
				} else {
					if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/" + font, messages) != 0) {
						messages.add("");
					}
				}
			}
		}
	}

	/**
	 * Backs up /system/fonts/font to font.orig only when the font exists and the backup is missing
	 * or empty, then syncs. A failed copy is recorded but does not stop the caller.
	 */
	protected void backupFont(String font, List<String> messages) {
		String sOld = "/system/fonts/" + font;
		String sBackup = sOld + ".orig";
		File backupFile = new File(sBackup);
		if (new File(sOld).exists()) {
			if (!backupFile.exists() || backupFile.length() == 0) {
				if (mRootUtil.executeWithBusybox("cp -a " + sOld + " " + sBackup, messages) != 0) {
					messages.add("");
					messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
				} else {
					mRootUtil.executeWithBusybox("sync", messages);
				}
			}
		}
	}

	/**
	 * With no installed-font record, this defaults to true, so fonter.ttf is written.
	 */
	protected boolean copyFallback() {
		return mInstalledFont != null ? mInstalledFont.fallback : true;
	}

	/**
	 * With no installed-font record, this defaults to true, so the Roboto fonts are written when
	 * an en file exists.
	 */
	protected boolean copyRegular() {
		return mInstalledFont != null ? mInstalledFont.roboto : true;
	}

	@Override
	public void restore(Activity activity) {
		// The restore work is handed to a RestoreTask built on the given activity.
		new RestoreTask(activity).myExecute();
	}

	/**
	 * Takes effect only if called before install. Passing null brings back the default of writing
	 * both fonter.ttf and the Roboto fonts.
	 */
	public void setInstalledFont(Tools.InstalledFont installedFont) {
		this.mInstalledFont = installedFont;
	}
}
