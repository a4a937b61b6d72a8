/*
 * Replaces the device's system fonts with a downloaded font through a root shell, keeping .orig
 * copies beside the originals it changes. onPreInstall() must run first: it checks free system
 * space, opens the shell and sets mContext and mRootUtil, which install() and every helper use.
 * install() remounts /system read-write and backs up the files it may touch. It then stages each
 * font in a cache file at mTempPath and copies it over its targets with cp -a, chmod 644 and chown
 * root:root, and finally clears theme fonts and reboots or asks for a reboot. Shell calls and
 * helpers share one message list, which is shown as an alert when a step aborts.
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
import git.hub.font.x.utils.RootUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

public class MarshMallowInstaller implements Installer {

    /**
     * The twelve Roboto faces that the en file replaces when copyRegular() is true; install()
     * backs each one up first, and since copyFont() does not check that the target exists, a face
     * missing from /system is created rather than skipped.
     */
    public final static String FONTS[] = {
            "Roboto-Regular.ttf", "Roboto-Thin.ttf", "Roboto-Light.ttf",
            "Roboto-Medium.ttf", "Roboto-Black.ttf", "Roboto-Italic.ttf",
            "Roboto-ThinItalic.ttf", "Roboto-LightItalic.ttf", "Roboto-MediumItalic.ttf",
            "Roboto-BlackItalic.ttf", "Roboto-Bold.ttf", "Roboto-BoldItalic.ttf",
    };

    /**
     * Cache-dir staging file ending in "/tempa" that every copy into /system reads from;
     * editFontXml() also uses it to hold the edited XML, so its content depends on which step ran
     * last and install() restages it before each group of copies.
     */
    protected String mTempPath;
    /**
     * Cache-dir file named ".ower", created in install() so that getFileInfo() can read its owner
     * and group from an ls listing.
     */
    protected String mOwerPath;
    /**
     * Created in onPreInstall() only when there is enough space; install() and all helpers
     * dereference it without a null check.
     */
    protected RootUtil mRootUtil;
    /**
     * Set only by onPreInstall(); install() reads it, not its own context argument, for file
     * paths, strings and alerts.
     */
    protected Activity mContext;
    /**
     * Set by InstallerTask; when it is null, copyFallback() and copyRegular() both return true.
     */
    protected Tools.InstalledFont mInstalledFont;

    /**
     * Needs at least 20 * 1024 * 1024 = 20,971,520 bytes free on the system partition; with less,
     * for example 15 MiB, it shows the free size and returns false without creating mRootUtil.
     * Otherwise it returns whether the root shell started. mContext is set in both cases.
     */
    @Override
    public boolean onPreInstall(Activity context, Download download) {
        mContext = context;
        long systemSpace = Tools.getSystemSpace();
        if (systemSpace < 20 * 1024 * 1024) {
            UIUtils.showAlert(mContext, mContext.getString(R.string.install_font_no_space, Tools.getSizeString(systemSpace)));
        } else {
            mRootUtil = new RootUtil();
            return startShell();
        }
        return false;
    }

    /**
     * Returns false after an alert when RootUtil cannot start its shell, so onPreInstall() reports
     * failure.
     */
    private boolean startShell() {
        if (!mRootUtil.startShell()) {
            UIUtils.showAlert(mContext, mContext.getString(R.string.install_font_no_root));
            return false;
        }
        return true;
    }


    /**
     * Runs "ls -l -a" in the file's parent directory, so that dot files such as ".ower" are
     * listed too, and returns the entry of the first line whose name ends in "ower" or "xposed".
     * It returns null when no line matches or the command throws.
     */
    public static FileInfo getFileInfo(File file) {
        Process process = null;
        try {
            // For .ower the parent is the cache dir, so any entry there whose name ends in "ower"
            // or "xposed" can match, and the first one listed wins.
            process = new ProcessBuilder("ls", "-l", "-a").directory(file.getParentFile()).start();
            BufferedWriter processWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            BufferedReader processReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            processWriter.flush();
            String line;
            while ((line = processReader.readLine()) != null) {
                // Splits on runs of whitespace; a header such as "total 8" yields two parts and a
                // name containing spaces yields extra parts, so createFileInfo() returns null for
                // both and those lines are skipped.
                String[] parts = line.split("\\s+");
                FileInfo fileInfo = createFileInfo(parts);
                if (fileInfo != null) {
                    if (fileInfo.fileName.endsWith("ower") || fileInfo.fileName.endsWith("xposed")) {
                        // This returns before waitFor() and close() run, so the process is
                        // destroyed, which also closes its streams.
                        process.destroy();
                        return fileInfo;
                    }
                }
            }
            // Reached only when no line matched; it waits for ls to exit before closing the
            // streams, then falls through to return null.
            process.waitFor();
            processReader.close();
            processWriter.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Maps one ls -l line to a FileInfo by its field count: seven fields are mode, owner, group,
     * size, date, time and name, and six are the same without size. Date and time are joined with
     * a single space into one argument. Any other count gives null.
     */
    private static FileInfo createFileInfo(String... parts) {
        FileInfo fileInfo = null;
        if (parts.length == 6) {
            fileInfo = new FileInfo(parts[0], parts[1], parts[2], parts[3] + " " + parts[4], parts[5]);
        } else if (parts.length == 7) {
            fileInfo = new FileInfo(parts[0], parts[1], parts[2], parts[3], parts[4] + " " + parts[5], parts[6]);
        }
        return fileInfo;
    }

    /**
     * Must follow an onPreInstall() that returned true. Backups are made before any file in
     * /system is overwritten or removed, and mTempPath is restaged before each group of copies,
     * because editFontXml() and earlier copies leave other content in it.
     */
    @Override
    public void install(Activity context, Download download) {
        // Both files live in the app cache dir and are created empty if missing; a creation
        // failure is only printed.
        mTempPath = context.getCacheDir().getAbsolutePath() + "/tempa";
        mOwerPath = context.getCacheDir().getAbsolutePath() + "/.ower";
        // enExist is captured now, before any shell step, and later decides whether the Roboto
        // faces are replaced.
        File en = new File(download.getEnFilePath(mContext));
        boolean enExist = en.exists();
        final File temp = new File(mTempPath);
        final File ower = new File(mOwerPath);
        if (!ower.exists()) {
            try {
                ower.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!temp.exists()) {
            try {
                temp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Read before the remount; it is null when ls fails or nothing matches, and editFontXml()
        // then skips changing the staged copy's mode and owner.
        FileInfo ownerFileInfo = getFileInfo(ower);
        List<String> messages = new LinkedList<String>();

        // Nothing in /system can be changed until it is remounted read-write. If the remount
        // fails, the user is told so and nothing else is done. Each later step that stops the
        // install shows the messages collected so far.
        if (mRootUtil.executeWithBusybox("mount -o remount,rw /system", messages) == 0) {
            // True on API 21 and higher, for example 23, and false on 19; fallback_fonts.xml is
            // read only by releases before Lollipop, so it is backed up and edited only when this
            // is false.
            boolean isAboveLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (!isAboveLollipop) {

                File fallbackFontOrig = new File("/system/etc/fallback_fonts.xml.orig");
                // A backup that exists but is empty is redone. Unlike the font backups, a failed
                // copy here aborts install(), since editFontXml() later rewrites this file.
                if (!fallbackFontOrig.exists() || fallbackFontOrig.length() == 0) {
                    if (mRootUtil.executeWithBusybox("cp -a  /system/etc/fallback_fonts.xml /system/etc/fallback_fonts.xml.orig", messages) != 0) {
                        messages.add("");
                        messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
                        showMessages(messages);
                        return;
                    }
                    mRootUtil.executeWithBusybox("sync", messages);
                }
            }
            // Backup failures in this loop only add to messages and do not stop the install.
            for (int i = 0; i < FONTS.length; i++) {
                backupFont(FONTS[i], messages);
            }
            if (download.isArabic()) {
                backupFont("DroidNaskh-Regular.ttf", messages);
                backupFont("DroidNaskhUI-Regular.ttf", messages);
                backupFont("DroidNaskh-Regular-SystemUI.ttf", messages);
            }

            // isSony records whether SoMARegular.ttf exists; later it keeps expert mode from
            // overwriting Roboto-Bold.ttf. Both SoMA files must back up, or install() aborts.
            boolean isSony = false;
            if (new File("/system/fonts/SoMARegular.ttf").exists()) {
                isSony = true;
                File fallbackFontSoma = new File("/system/fonts/SoMARegular.ttf.orig");
                if (!fallbackFontSoma.exists() || fallbackFontSoma.length() == 0) {
                    if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/SoMARegular.ttf /system/fonts/SoMARegular.ttf.orig", messages) != 0) {
                        messages.add("");
                        messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
                        showMessages(messages);
                        return;
                    }
                }
                fallbackFontSoma = new File("/system/fonts/SoMADigitLight.ttf.orig");
                if (!fallbackFontSoma.exists() || fallbackFontSoma.length() == 0) {
                    if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/SoMADigitLight.ttf /system/fonts/SoMADigitLight.ttf.orig", messages) != 0) {
                        messages.add("");
                        messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
                        showMessages(messages);
                        return;
                    }
                }
            }

            // When DFHEIA5A.ttf exists, both DFHEIA files are backed up and then deleted, so
            // neither stays in /system; a failed backup aborts before any deletion, while failed
            // deletions are ignored.
            if (new File("/system/fonts/DFHEIA5A.ttf").exists()) {
                final File dfheia5A = new File("/system/fonts/DFHEIA5A.ttf.orig");
                if (!dfheia5A.exists() || dfheia5A.length() == 0) {
                    if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/DFHEIA5A.ttf /system/fonts/DFHEIA5A.ttf.orig", messages) != 0) {
                        messages.add("");
                        messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
                        showMessages(messages);
                        return;
                    }
                }
                final File dfheia7A = new File("/system/fonts/DFHEIA7A.ttf.orig");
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
            // The DFP font is overwritten with the fallback font, the zh file or else the en file,
            // which is staged here first.
            if (new File("/system/fonts/DFP_Sc_Sans_Heue30_103.ttf").exists()) {
                backupFont("DFP_Sc_Sans_Heue30_103.ttf", messages);
                try {
                    File zh = new File(download.getZhFilePath(mContext));
                    Tools.copyFile(zh.exists() ? zh : en, temp);
                    // copyToSystem() failures only add a marker, and an IOException from staging
                    // is caught below, so neither stops the install.
                    copyToSystem("DFP_Sc_Sans_Heue30_103.ttf", messages);
                } catch (IOException e) {
                    e.printStackTrace();
                    messages.add("copy font error");
                }
            }
            // Only backed up here; on Lollipop and later the fallback font is copied over this
            // file further down instead of being written as fonter.ttf.
            if (new File("/system/fonts/NotoNaskh-Regular.ttf").exists()) {
                backupFont("NotoNaskh-Regular.ttf", messages);
            }
            // Adds a family entry naming fonter.ttf to the pre-Lollipop fallback list; fonter.ttf
            // itself is written further down.
            if (!isAboveLollipop) {
                editFontXml("/system/etc/fallback_fonts.xml", "<family><fileset><file>fonter.ttf</file></fileset></family>", ownerFileInfo, messages);
            }
            File fallbackFont;
            boolean disable = false;
            // The zh file is preferred as the fallback font, and when it exists it forces the
            // fallback branch (disable = true); otherwise the en file is used and the branch
            // depends on copyFallback().
            fallbackFont = new File(download.getZhFilePath(mContext));
            if (!fallbackFont.exists()) {
                fallbackFont = en;
            } else {
                disable = true;
            }
            // If neither the zh file nor the en file exists, everything below, including theme
            // cleanup and the reboot prompt, is skipped and no alert is shown.
            if (fallbackFont.exists()) {
                // copyFallback() is evaluated first, so it is called even when disable is already
                // true; with mInstalledFont null it returns true, and the branch then runs
                // whenever a fallback file exists.
                disable = copyFallback() || disable;
                if (disable) {
                    backupFont("DroidSansFallback.ttf", messages);
                    // disableOther becomes true when any of isKo(), isJa(), isCn() or isTw() is
                    // true; it later decides whether DroidSansFallback.ttf itself is replaced.
                    boolean disableOther = false;
                    if (isAboveLollipop) {
                        backupFont("NotoSansHant-Regular.otf", messages);
                        backupFont("NotoSansTC-Regular.otf", messages);
                        backupFont("NotoSansHans-Regular.otf", messages);
                        backupFont("NotoSansSC-Regular.otf", messages);
                        backupFont("NotoSansJP-Regular.otf", messages);
                        backupFont("NotoSansKR-Regular.otf", messages);
                        // For each set flag the matching Noto CJK files are deleted. Files for the
                        // other flags are restored from their .orig copies, which undoes a
                        // deletion left by an earlier install with different flags. The results of
                        // rm() are not checked.
                        if (download.isKo()) {
                            disableOther = true;
                            rm("/system/fonts/NotoSansKR-Regular.otf", messages);
                        } else {
                            restoreFont("NotoSansKR-Regular.otf", messages);
                        }
                        if (download.isJa()) {
                            disableOther = true;
                            rm("/system/fonts/NotoSansJP-Regular.otf", messages);
                        } else {
                            restoreFont("NotoSansJP-Regular.otf", messages);
                        }
                        if (download.isCn()) {
                            disableOther = true;
                            rm("/system/fonts/NotoSansHans-Regular.otf", messages);
                            rm("/system/fonts/NotoSansSC-Regular.otf", messages);
                        } else {
                            restoreFont("NotoSansHans-Regular.otf", messages);
                            restoreFont("NotoSansSC-Regular.otf", messages);
                        }
                        if (download.isTw()) {
                            disableOther = true;
                            rm("/system/fonts/NotoSansHant-Regular.otf", messages);
                            rm("/system/fonts/NotoSansTC-Regular.otf", messages);
                        } else {
                            restoreFont("NotoSansHant-Regular.otf", messages);
                            restoreFont("NotoSansTC-Regular.otf", messages);
                        }
                    }
                    if (mRootUtil.executeWithBusybox("rm " + mTempPath, messages) != 0) {

                    }
                    try {
                        // If this copy fails, the install stops and shows why, so that the cp
                        // calls below never install whatever else is in mTempPath.
                        Tools.copyFile(fallbackFont, new File(mTempPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                        messages.add("copy font error");
                        showMessages(messages);
                        return;
                    }
                    // DroidSansFallback.ttf is overwritten only when a language flag was set;
                    // otherwise the staged font is installed only as fonter.ttf or
                    // NotoNaskh-Regular.ttf below.
                    if (disableOther) {
                        if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/DroidSansFallback.ttf", messages) != 0) {
                            messages.add("copy font error");
                            showMessages(messages);
                            return;
                        } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/DroidSansFallback.ttf", messages) != 0) {
                            messages.add("");
                            showMessages(messages);
                            return;
                        } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/DroidSansFallback.ttf", messages) != 0) {
                            messages.add("");
                            showMessages(messages);
                            return;
                        }
                    }
                    // On Lollipop and later with NotoNaskh-Regular.ttf present, the staged font
                    // replaces that file; in every other case it is written as fonter.ttf, the
                    // name editFontXml() adds on older releases. Each copy is followed by chmod
                    // 644 and chown root:root, and any failing step aborts install().
                    if (isAboveLollipop && new File("/system/fonts/NotoNaskh-Regular.ttf").exists()) {
                        if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/NotoNaskh-Regular.ttf", messages) != 0) {
                            messages.add("copy font error");
                            showMessages(messages);
                            return;
                        } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/NotoNaskh-Regular.ttf", messages) != 0) {
                            messages.add("");
                            showMessages(messages);
                            return;
                        } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/NotoNaskh-Regular.ttf", messages) != 0) {
                            messages.add("");
                            showMessages(messages);
                            return;
                        }
                    } else if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/fonter.ttf ", messages) != 0) {
                        messages.add("copy font error");
                        showMessages(messages);
                        return;
                    } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/fonter.ttf", messages) != 0) {
                        messages.add("");
                        showMessages(messages);
                        return;
                    } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/fonter.ttf", messages) != 0) {
                        messages.add("");
                        showMessages(messages);
                        return;
                    }
                    // mTempPath still holds the fallback font here, so the three DroidNaskh files
                    // get that same font; copyToSystem() skips any of them that do not exist.
                    if (download.isArabic()) {
                        copyToSystem("DroidNaskh-Regular.ttf", messages);
                        copyToSystem("DroidNaskh-Regular-SystemUI.ttf", messages);
                        copyToSystem("DroidNaskhUI-Regular.ttf", messages);
                    }
                }
                // Runs whether or not the fallback branch ran: the en file is restaged into
                // mTempPath, replacing the fallback font there, and is then used for the Roboto
                // and SoMA copies.
                if (enExist) {
                    if (mRootUtil.executeWithBusybox("rm " + mTempPath, messages) != 0) {

                    }
                    try {
                        Tools.copyFile(en, new File(mTempPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                        messages.add("copy font error");
                        showMessages(messages);
                        return;
                    }
                    // The same file replaces every Roboto face and, on Sony, the SoMA fonts. The
                    // first failed copy of a SoMA font is shown and aborts the rest of install().
                    if (copyRegular()) {
                        for (int i = 0; i < FONTS.length; i++) {
                            // A copyFont() failure only adds a marker, and the loop continues with
                            // the next face.
                            copyFont(mTempPath, FONTS[i], messages);
                        }
                        if (new File("/system/fonts/SoMARegular.ttf").exists()) {
                            if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/SoMARegular.ttf", messages) != 0) {
                                messages.add("copy font error");
                                showMessages(messages);
                                return;
                            } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/SoMARegular.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/SoMARegular.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            }
                        }
                        if (new File("/system/fonts/SoMADigitLight.ttf").exists()) {
                            if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/SoMADigitLight.ttf", messages) != 0) {
                                messages.add("copy font error");
                                showMessages(messages);
                                return;
                            } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/SoMADigitLight.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/SoMADigitLight.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            }
                        }
                    }
                    // Expert mode copies the en file over Roboto-Bold, Roboto-Italic and
                    // Roboto-BoldItalic again, each with its own .orig check, where an empty
                    // backup counts as present. Unlike copyFont(), any failure here aborts
                    // install(). When isSony is true, Roboto-Bold.ttf is backed up but not
                    // overwritten in this block.
                    if (Pref.isExpertModeApp(context)) {
                        if (copyRegular()) {
                            File robotoOrig = new File("/system/fonts/Roboto-Bold.ttf.orig");
                            if (!robotoOrig.exists()) {
                                if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/Roboto-Bold.ttf /system/fonts/Roboto-Bold.ttf.orig", messages) != 0) {
                                    messages.add("");
                                    messages.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
                                    showMessages(messages);
                                    return;
                                }
                                mRootUtil.executeWithBusybox("sync", messages);
                            }
                            if (!isSony) {
                                if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " /system/fonts/Roboto-Bold.ttf", messages) != 0) {
                                    messages.add("copy font error");
                                    showMessages(messages);
                                    return;
                                } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/Roboto-Bold.ttf", messages) != 0) {
                                    messages.add("");
                                    showMessages(messages);
                                    return;
                                } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/Roboto-Bold.ttf", messages) != 0) {
                                    messages.add("");
                                    showMessages(messages);
                                    return;
                                }
                            }
                            robotoOrig = new File("/system/fonts/Roboto-Italic.ttf.orig");
                            if (!robotoOrig.exists()) {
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
                            } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/Roboto-Italic.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/Roboto-Italic.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            }
                            if (!new File("/system/fonts/Roboto-BoldItalic.ttf.orig").exists()) {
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
                            } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/Roboto-BoldItalic.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/Roboto-BoldItalic.ttf", messages) != 0) {
                                messages.add("");
                                showMessages(messages);
                                return;
                            }
                        }
                    }
                }
                // Every file under /data/system/theme/fonts is deleted through the shell;
                // listFiles() can return null, which is checked, and failed deletions are ignored.
                File themeFontDir = new File("/data/system/theme/fonts");
                if (themeFontDir.exists()) {
                    File fonts[] = themeFontDir.listFiles();
                    if (fonts != null) {
                        for (int i = 0; i < fonts.length; i++) {
                            if (mRootUtil.executeWithBusybox("rm " + fonts[i].getAbsolutePath(), messages) != 0) {

                            }
                        }
                    }
                }
                // With auto reboot on, a failed reboot shows the collected messages plus a
                // reboot-failed line, and a successful one shows nothing; otherwise the user gets
                // a reboot prompt.
                if(Pref.isAutoReboot(mContext)) {
                    if (mRootUtil.executeWithBusybox("reboot", messages) != 0) {
                        messages.add(mContext.getString(R.string.reboot_failed));
                        UIUtils.showAlert(mContext, TextUtils.join("\n", messages).trim());
                    }
                }else{
                    UIUtils.showRebootAlert(mContext, mContext.getString(R.string.install_font_need_reboot));
                }
            }
        } else {
            messages.add(mContext.getString(R.string.error_unable_mount_system));
            showMessages(messages);
        }
    }

    /**
     * Shows the messages collected up to a failed step, the way a failed reboot shows them.
     */
    protected void showMessages(List<String> messages) {
        UIUtils.showAlert(mContext, TextUtils.join("\n", messages).trim());
    }

    /**
     * Puts /system/fonts/<f> back from <f>.orig when that backup is longer than one byte: it
     * removes the current file, copies the backup with cp -a, then sets mode 644 and owner
     * root:root. Unlike the install copies, each step runs even if the previous one failed, and
     * each failure adds its own error string. A missing or tiny backup leaves the font untouched.
     * It always returns null.
     */
    protected String restoreFont(String f, List<String> messages){
        String finalFontFile = "/system/fonts/" + f;
        String finalOrigFontFile = finalFontFile + ".orig";
        File finalFile = new File(finalOrigFontFile);
        if (finalFile.exists() && finalFile.length() > 1) {
            if (mRootUtil.executeWithBusybox("rm " + finalFontFile, messages) != 0) {
                messages.add(mContext.getString(R.string.error_can_not_rm_font_file));
            }
            if (mRootUtil.executeWithBusybox("cp -a  " + finalOrigFontFile + " " + finalFontFile, messages) != 0) {
                messages.add(mContext.getString(R.string.error_can_not_cp_font_file));
            }
            if (mRootUtil.executeWithBusybox("chmod 644 " + finalFontFile, messages) != 0) {
                messages.add(mContext.getString(R.string.error_can_not_chmod_font_file));
            }
            if (mRootUtil.executeWithBusybox("chown root:root " + finalFontFile, messages) != 0) {
                messages.add(mContext.getString(R.string.error_can_not_chmod_font_file));
            }
        }
        return null;
    }

    /**
     * Returns true on failure, not on success; sync runs only after a successful rm. install()
     * ignores the result.
     */
    protected boolean rm(String filePath, List<String> messages){
        boolean error = false;
        if (mRootUtil.executeWithBusybox("rm " + filePath, messages) != 0) {
            error = true;
        } else {
            mRootUtil.executeWithBusybox("sync", messages);
        }
        return error;
    }


    /**
     * Copies the file at path over /system/fonts/<name>, then sets mode 644 and owner root:root;
     * each step runs only if the previous one returned 0. On failure it adds a marker to
     * resultArray and returns, so callers such as the Roboto loop keep going.
     */
    private void copyFont(String path, String name, List<String> resultArray) {
        if (mRootUtil.executeWithBusybox("cp -a " + path + " /system/fonts/" + name, resultArray) != 0) {
            resultArray.add("copy font error");
            return;
        } else if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/" + name, resultArray) != 0) {
            resultArray.add("");
            return;
        } else if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/" + name, resultArray) != 0) {
            resultArray.add("");
        }
    }

    /**
     * Copies the XML at path into mTempPath, inserts value after each line containing
     * "<familyset", and copies the result back with mode 644 and owner root:root. For example, the
     * lines "<familyset>" and "</familyset>" become "<familyset>", value, "</familyset>". If any
     * line already contains value or "fonter-en.ttf", it stops reading and changes nothing. Read
     * or write errors return silently, while shell failures add markers to resultArray.
     */
    protected void editFontXml(String path, String value, final FileInfo fileInfo, List<String> resultArray) {
        File temp = new File(mTempPath);
        if (mRootUtil.executeWithBusybox("cp  " + path + " " + mTempPath, resultArray) != 0) {
            resultArray.add("");
            resultArray.add(mContext.getString(R.string.file_backup_failed, path));
            return;
        } else {
            // Gives the shell-made copy the owner and group that ls listed for .ower, a file this
            // app created, so that the FileReader below reads a file owned like the app's own;
            // without fileInfo this step is skipped.
            if (fileInfo != null) {
                if (mRootUtil.executeWithBusybox("chmod 644 " + mTempPath, resultArray) != 0) {
                    resultArray.add("");
                }
                if (mRootUtil.executeWithBusybox("chown " + fileInfo.owner + ":" + fileInfo.group + " " + mTempPath, resultArray) != 0) {
                    resultArray.add("");
                }
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            boolean hasContent = false;
            try {
                br = new BufferedReader(new FileReader(mTempPath));
                String tempString;
                while ((tempString = br.readLine()) != null) {
                    if (tempString.contains(value)) {
                        hasContent = true;
                        break;
                    }
                    if(tempString.contains("fonter-en.ttf")){//避免重复编辑fallback_fonts.xml
                        hasContent = true;
                        break;
                    }
                    sb.append(tempString).append("\n");
                    // Because it is inserted right after the opening familyset line, the new
                    // family comes before every family already in the file.
                    if (tempString.contains("<familyset")) {
                        sb.append(value).append("\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (hasContent) {
                return;
            }
            // delete() and createNewFile() give a fresh file, which FileWriter then fills with the
            // edited lines, each ending in a newline.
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
                return;
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " " + path, resultArray) != 0) {
                resultArray.add("");
                resultArray.add(mContext.getString(R.string.file_backup_failed, path));
                return;
            } else if (mRootUtil.executeWithBusybox("chmod 644 " + path, resultArray) != 0) {
                resultArray.add("");
                return;
            } else if (mRootUtil.executeWithBusybox("chown root:root " + path, resultArray) != 0) {
                resultArray.add("");
            }
        }
    }

    /**
     * Copies whatever mTempPath currently holds over /system/fonts/<font>, but only when that file
     * already exists, so callers must stage the right font first. It uses the same cp, chmod and
     * chown chain and failure markers as copyFont().
     */
    protected void copyToSystem(String font, List<String> resultArray) {
        String path = "/system/fonts/" + font;
        if (new File(path).exists()) {
            if (mRootUtil.executeWithBusybox("cp -a " + mTempPath + " " + path, resultArray) != 0) {
                resultArray.add("copy font error");
                return;
            } else if (mRootUtil.executeWithBusybox("chmod 644 " + path, resultArray) != 0) {
                resultArray.add("");
                return;
            } else if (mRootUtil.executeWithBusybox("chown root:root " + path, resultArray) != 0) {
                resultArray.add("");
            }
        }
    }

    /**
     * Copies /system/fonts/<font> to <font>.orig and syncs, but only if the original exists and
     * the backup is missing or empty. A non-empty backup is never overwritten, so after repeated
     * installs the .orig file still holds the font from before the first one. A failed copy only
     * adds messages and does not stop the caller.
     */
    protected void backupFont(String font, List<String> resultArray) {
        String path = "/system/fonts/" + font;
        final String backupPath = path + ".orig";
        final File backup = new File(backupPath);
        final File originFile = new File(path);
        if (!originFile.exists()) {
            return;
        }
        if (!backup.exists() || backup.length() == 0) {
            if (mRootUtil.executeWithBusybox("cp -a " + path + " " + backupPath, resultArray) != 0) {
                resultArray.add("");
                resultArray.add(mContext.getString(R.string.file_backup_failed, "/system/etc/fallback_fonts.xml"));
            } else {
                mRootUtil.executeWithBusybox("sync", resultArray);
            }
        }
    }

    /**
     * mInstalledFont.fallback decides whether the fallback branch in install() runs even when no
     * zh file exists.
     */
    protected boolean copyFallback(){
        return mInstalledFont == null ? true : mInstalledFont.fallback;
    }

    /**
     * Gates both the Roboto and SoMA copies and the expert-mode block in install().
     */
    protected boolean copyRegular(){
        return mInstalledFont == null ? true : mInstalledFont.roboto;
    }

    /**
     * Starts a RestoreTask for the given activity; undoing the install is left to that task.
     */
    @Override
    public void restore(Activity activity) {
        new RestoreTask(activity).myExecute();
    }
}
