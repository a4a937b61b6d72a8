/*
 * Restores the stock system fonts from the ".orig" backups kept beside them, on a background
 * thread through a root shell. myExecute starts the task only when no other RestoreTask is
 * running, which the static sIsRunning flag tracks; onPostExecute and onCancelled clear it.
 * doInBackground opens a root shell and remounts /system read-write. It then restores the font XML
 * files with restoreSystemFontsXml and each font file with restoreFont or inline rm, cp, chmod and
 * chown steps, collecting failures into one list. The joined list, or null on success, reaches
 * onPostExecute, which dismisses the progress dialog and then shows the error, shows the success
 * alert or reboots.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.utils.RootUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RestoreTask extends AsyncTask<Void, Void, String> {
    /**
     * Shared by every instance, so a second task started while one runs is ignored; it is set in
     * myExecute and cleared in onPostExecute or onCancelled.
     */
    static boolean sIsRunning;
    Activity mActivity;
    /**
     * One root shell serves doInBackground and all the restore helpers; onPostExecute calls
     * startShell on it again before the reboot command.
     */
    RootUtil mRootUtil;
    ProgressDialog mDialog;

    /**
     * The progress dialog is built here on the caller's thread, so onPreExecute only has to show
     * it.
     */
    public RestoreTask(Activity activity) {
        mActivity = activity;
        mRootUtil = new RootUtil();
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getString(R.string.install_font_message));
    }

    @Override
    protected String doInBackground(Void... params) {
        // True on API 21 or later; only the fonts.xml restore depends on it.
        boolean lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (!mRootUtil.startShell()) {
            return mActivity.getString(R.string.install_font_no_root);
        }
        List<String> messages = new LinkedList<>();

        // Every rm and cp below writes under /system, so the remount must succeed first; on
        // failure the task returns the collected messages plus the mount error.
        if (mRootUtil.executeWithBusybox("mount -o remount,rw /system", messages) != 0) {
            messages.add(mActivity.getString(R.string.error_unable_mount_system));
            return getString(messages);
        }

        File file = new File("/system/etc/system_fonts.xml.orig");
        // An XML backup is used only if it is larger than 10 bytes, so an empty or near-empty
        // .orig is skipped; for example, a 0-byte system_fonts.xml.orig leaves the current
        // system_fonts.xml in place.
        if (file.exists() && file.length() > 10) {
            // The return value is ignored, so a failed XML restore does not stop the task; its
            // messages stay in the list and are returned at the end.
            restoreSystemFontsXml(mRootUtil, "/system/etc/system_fonts.xml.orig", "/system/etc/system_fonts.xml", messages);
        }

        // Same size check for fallback_fonts.xml; the XML restores are independent, so either can
        // run without the other.
        file = new File("/system/etc/fallback_fonts.xml.orig");
        if (file.exists() && file.length() > 10) {
            restoreSystemFontsXml(mRootUtil, "/system/etc/fallback_fonts.xml.orig", "/system/etc/fallback_fonts.xml", messages);
        }
        file = new File("/system/etc/fonts.xml.orig");
        boolean osLollipop= file.exists() ;
        // fonts.xml is restored only on Lollipop or later, and only from a backup over 10 bytes.
        if (lollipop &&osLollipop&& file.length() > 10) {
            restoreSystemFontsXml(mRootUtil, "/system/etc/fonts.xml.orig", "/system/etc/fonts.xml", messages);
        }
        // Each name in MarshMallowInstaller.FONTS goes through restoreFont, which itself skips
        // names without a usable backup, so no existence check is needed here.
        for (int i = 0; i < MarshMallowInstaller.FONTS.length; i++) {
            restoreFont(MarshMallowInstaller.FONTS[i], messages);
        }

        // Each of the following blocks runs rm, cp, chmod and chown in sequence, and a failed step
        // does not stop the later ones. Unlike restoreFont, these blocks have no size check on the
        // backup. The DFHEIA fonts are deleted by an install, so rm -f accepts a missing one.
        file = new File("/system/fonts/DFHEIA5A.ttf.orig");
        if (file.exists()) {
            if (mRootUtil.executeWithBusybox("rm -f /system/fonts/DFHEIA5A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));

            }
            if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/DFHEIA5A.ttf.orig /system/fonts/DFHEIA5A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_cp_font_file));
            }
            if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/DFHEIA5A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
            if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/DFHEIA5A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
        }

        file = new File("/system/fonts/DFHEIA7A.ttf.orig");
        if (file.exists()) {
            if (mRootUtil.executeWithBusybox("rm -f /system/fonts/DFHEIA7A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));

            }
            if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/DFHEIA7A.ttf.orig /system/fonts/DFHEIA7A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_cp_font_file));
            }
            if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/DFHEIA7A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
            if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/DFHEIA7A.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
        }
        file = new File("/system/fonts/NotoNaskh-Regular.ttf.orig");
        if (file.exists()) {
            // This block and the two SoMA blocks use rm without -f, so a missing target file
            // counts as a failed rm and adds an error; the cp step still runs.
            if (mRootUtil.executeWithBusybox("rm /system/fonts/NotoNaskh-Regular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));

            }
            if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/NotoNaskh-Regular.ttf.orig /system/fonts/NotoNaskh-Regular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_cp_font_file));
            }
            if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/NotoNaskh-Regular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
            if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/NotoNaskh-Regular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
        }
        file = new File("/system/fonts/SoMADigitLight.ttf.orig");
        if (file.exists()) {
            if (mRootUtil.executeWithBusybox("rm /system/fonts/SoMADigitLight.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));

            }
            if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/SoMADigitLight.ttf.orig /system/fonts/SoMADigitLight.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_cp_font_file));
            }
            if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/SoMADigitLight.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
            if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/SoMADigitLight.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
        }
        file = new File("/system/fonts/SoMARegular.ttf.orig");
        if (file.exists()) {
            if (mRootUtil.executeWithBusybox("rm /system/fonts/SoMARegular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));

            }
            if (mRootUtil.executeWithBusybox("cp -a  /system/fonts/SoMARegular.ttf.orig /system/fonts/SoMARegular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_cp_font_file));
            }
            if (mRootUtil.executeWithBusybox("chmod 644 /system/fonts/SoMARegular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
            if (mRootUtil.executeWithBusybox("chown root:root /system/fonts/SoMARegular.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
        }

        // These four fonts are checked for a backup first and then go through restoreFont, which
        // adds its own size check, so a backup of 1 byte or less is still skipped.
        file = new File("/system/fonts/DFP_Sc_Sans_Heue30_103.ttf.orig");
        if (file.exists()) {
            restoreFont("DFP_Sc_Sans_Heue30_103.ttf", messages);
        }
        file = new File("/system/fonts/DroidNaskh-Regular.ttf.orig");
        if (file.exists()) {
            restoreFont("DroidNaskh-Regular.ttf", messages);
        }
        file = new File("/system/fonts/DroidNaskh-Regular-SystemUI.ttf.orig");
        if (file.exists()) {
            restoreFont("DroidNaskh-Regular-SystemUI.ttf", messages);
        }
        file = new File("/system/fonts/DroidNaskhUI-Regular.ttf.orig");
        if (file.exists()) {
            restoreFont("DroidNaskhUI-Regular.ttf", messages);
        }

        // The Lollipop-only fonts are every name stored by Pref.getOtfFontFiles plus a fixed list;
        // restoreFont skips any of them without a backup larger than 1 byte.
        if (UIUtils.hasLollipop()) {
            Set<String> files = Pref.getOtfFontFiles(mActivity);
            for (String f : files) {
                restoreFont(f, messages);
            }
            restoreFont("DroidSansFallback.ttf", messages);
            restoreFont("NotoSansHans-Regular.otf", messages);
            restoreFont("NotoSansSC-Regular.otf", messages);
            restoreFont("NotoSansTC-Regular.otf", messages);
            restoreFont("NotoSansHant-Regular.otf", messages);
            restoreFont("NotoSansJP-Regular.otf", messages);
            restoreFont("NotoSansKR-Regular.otf", messages);
            file = new File("/system/fonts/NotoColorEmoji.ttf.orig");
            if (file.exists()) {
                restoreFont("NotoColorEmoji.ttf", messages);
            }
        }
        // This file has no backup; it is simply deleted
        file = new File("/system/fonts/fonterEmoji.ttf");
        if (file.exists()) {
            if (mRootUtil.executeWithBusybox("rm /system/fonts/fonterEmoji.ttf", messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));

            }
        }

        // Only a failed step adds messages, so any message means the restore failed and they are
        // returned to be shown instead of the success message.
        return messages.isEmpty() ? null : getString(messages);
    }


    /**
     * Replaces /system/fonts/<font> with its ".orig" copy. A backup of 1 byte or less is skipped.
     * The backup itself is kept, so running this again does the same restore. Each failed step
     * adds messages; the font may already be gone, as an install deletes some fonts.
     */
    protected String restoreFont(String font, List<String> messages) {
        // The font is a bare file name: "DroidSansFallback.ttf" gives
        // /system/fonts/DroidSansFallback.ttf, with its backup at the same path plus ".orig".
        String path = "/system/fonts/" + font;
        File file = new File(path + ".orig");
        if (file.exists() && file.length() > 1) {
            // rm -f succeeds when the font is already gone, so a missing file is not an error
            // here.
            if (mRootUtil.executeWithBusybox("rm -f " + path, messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));

            }
            // cp -a copies the backup's attributes too; chmod and chown then set the final mode
            // 644 and owner root:root anyway.
            if (mRootUtil.executeWithBusybox("cp -a  " + path + ".orig" + " " + path, messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_cp_font_file));
            }
            if (mRootUtil.executeWithBusybox("chmod 644 " + path, messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
            if (mRootUtil.executeWithBusybox("chown root:root " + path, messages) != 0) {
                messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            }
        }
        // Always null; callers learn of failures only through messages.
        return null;
    }


    /**
     * Unlike restoreFont, this stops at the first failed step and returns the messages joined so
     * far. Only when all five steps succeed does it delete the backup and return null, so a
     * successful restore can't be repeated. The mRootUtil parameter shadows the field; the caller
     * passes the field itself.
     */
    protected String restoreSystemFontsXml(RootUtil mRootUtil, String backPath, String path, List<String> messages) {
        // Plain rm without -f: if the target XML is missing, this step fails and the backup is
        // neither copied nor removed.
        if (mRootUtil.executeWithBusybox("rm " + path, messages) != 0) {
            messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));
            return getString(messages);
        }
        if (mRootUtil.executeWithBusybox("cp -a  " + backPath + " " + path, messages) != 0) {
            messages.add(mActivity.getString(R.string.error_can_not_cp_font_file));
            return getString(messages);
        }
        if (mRootUtil.executeWithBusybox("chmod 644 " + path, messages) != 0) {
            messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            return getString(messages);
        }

        if (mRootUtil.executeWithBusybox("chown root:root " + path, messages) != 0) {
            messages.add(mActivity.getString(R.string.error_can_not_chmod_font_file));
            return getString(messages);
        }
        // The backup is removed only after the copy, mode and owner steps all succeeded, so a
        // failed run keeps it for another try.
        if (mRootUtil.executeWithBusybox("rm " + backPath, messages) != 0) {
            messages.add(mActivity.getString(R.string.error_can_not_rm_font_file));
            return getString(messages);
        }
        return null;
    }

    /**
     * Joins the messages with newlines and trims leading and trailing whitespace; an empty list
     * gives "".
     */
    protected String getString(List<String> messages) {
        return TextUtils.join("\n", messages).trim();
    }

    /**
     * Use this instead of execute. It skips the start while any RestoreTask is running, and it
     * runs on the thread pool executor instead of AsyncTask's default serial one.
     */
    public void myExecute() {
        if (!sIsRunning) {
            sIsRunning = true;
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog built in the constructor is shown before doInBackground starts.
        mDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Cleared before any alert or reboot work, so later restores are not blocked by what
        // follows.
        sIsRunning = false;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (result != null) {
            // A non-null result means the run failed: no root, a failed remount or a failed
            // restore step.
            UIUtils.showAlert(mActivity, result);
        } else {
            // With auto reboot on, a toast announces it, a root shell is started again and reboot
            // is run. A failed reboot shows an alert, while a failed startShell shows nothing.
            if (Pref.isAutoReboot(mActivity)) {
                UIUtils.Toast.makeText(mActivity, R.string.restore_success_reboot_tips, 200)
                        .show();
                if (mRootUtil.startShell()) {
                    if (mRootUtil.executeWithBusybox("reboot", null) != 0) {
                        UIUtils.showAlert(mActivity, mActivity.getString(R.string.reboot_failed));
                    }
                }
            } else {
                UIUtils.showAlert(mActivity, mActivity.getString(R.string.restore_default_success_message));
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task clears the flag too, so it does not block later restores.
        sIsRunning = false;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
