/*
 * Installs a downloaded font on Samsung devices by writing it, through a root shell, into the font
 * directory that the Settings app's sans.loc file points to. onPreInstall must run first: it
 * stores the activity and starts the shell that install uses, and returns false after a no-root
 * alert. install copies sans.loc to the cache and reads its first line as the target directory,
 * then empties that directory. It copies the getEnFilePath file as DroidSans.ttf and
 * DroidSans-Bold.ttf and the getZhFilePath file as DroidSansFallback.ttf, then reboots or asks for
 * a reboot. Restoring only shows instructions.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.text.TextUtils;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.adapter.Download;
import git.hub.font.x.utils.RootUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

public class SamsungRootInstaller implements Installer {
    private Activity mContext;
    private RootUtil mRootUtil;
    /**
     * Cache path of the sans.loc copy, set anew on each install.
     */
    private String mTempPath;

    @Override
    public boolean onPreInstall(Activity context, Download download) {
        mContext = context;
        mRootUtil = new RootUtil();
        return startShell();
    }

    private boolean startShell() {
        boolean ret = true;
        if (!mRootUtil.startShell()) {
            UIUtils.showAlert(mContext, mContext.getString(R.string.install_font_no_root));
            ret = false;
        }
        return ret;
    }

    @Override
    public void install(Activity context, Download download) {
        // An old copy is deleted first, so the file read below can only come from this run's copy.
        File tmp = new File(context.getCacheDir(), "s.loc");
        if (tmp.exists()) {
            tmp.delete();
        }
        mTempPath = tmp.getAbsolutePath();

        List<String> messages = new LinkedList<>();
        // /data is remounted read-write before any copy out of or into the Settings data
        // directory.
        if (mRootUtil.executeWithBusybox("mount -o remount,rw /data", messages) != 0) {
            showMessages(messages);
            return;
        }
        // sans.loc lives in another app's private data, so it is copied with root into this app's
        // cache, where FileReader can open it.
        if (mRootUtil.executeWithBusybox("cp -a   /data/data/com.android.settings/app_fonts/sans.loc " + mTempPath,
                messages) != 0) {
            messages.add("");
            messages.add(mContext.getString(R.string.file_backup_failed, " /data/data/com.android.settings/app_fonts/sans.loc"));
            // On a failed copy the alert shows the Samsung root install instructions, not the
            // collected messages.
            UIUtils.showAlert(mContext, mContext.getString(R.string.how_to_install_on_samsung_root));
            return;
        }
        String line;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(tmp));
            // Only the first line is read. It must name a path under the Settings app_fonts
            // folder; otherwise install returns with no alert.
            line = reader.readLine();
            reader.close();
            if (line == null || !line.startsWith("/data/data/com.android.settings/app_fonts")) {
                return;
            }
            // Nothing is written when sans.loc names app_fonts/default; the instructions are shown
            // instead.
            if (line.equals("/data/data/com.android.settings/app_fonts/default")) {
                UIUtils.showAlert(mContext, mContext.getString(R.string.how_to_install_on_samsung_root));
                return;
            }
        } catch (Exception e) {
            messages.add(e.toString());
            showMessages(messages);
            return;
        }
        File file = new File(line);
        // listFiles returns null when the path is not a readable directory, which skips the loop.
        // Otherwise each entry is deleted with File.delete in this app's own process, not through
        // the root shell, and the results are ignored.
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        File en = new File(download.getEnFilePath(mContext));
        boolean enExist = en.exists();
        File zh = new File(download.getZhFilePath(mContext));
        // The same getEnFilePath file is copied to both DroidSans.ttf and DroidSans-Bold.ttf, so
        // regular and bold share one font.
        if (enExist) {
            File reg = new File(file, "DroidSans.ttf");
            if (mRootUtil.executeWithBusybox("cp -a " + en.getAbsolutePath() + " " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("copy font error");
                // On any failure install shows the collected messages and returns.
                showMessages(messages);
                return;
            }
            if (mRootUtil.executeWithBusybox("chmod 644 " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("");
                showMessages(messages);
                return;
            }
            // The owner is set to system:system here, unlike the root:root that RestoreTask uses
            // under /system.
            if (mRootUtil.executeWithBusybox("chown system:system " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("");
                showMessages(messages);
                return;
            }

            reg = new File(file, "DroidSans-Bold.ttf");
            if (mRootUtil.executeWithBusybox("cp -a " + en.getAbsolutePath() + " " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("copy font error");
                showMessages(messages);
                return;
            }
            if (mRootUtil.executeWithBusybox("chmod 644 " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("");
                showMessages(messages);
                return;
            }
            if (mRootUtil.executeWithBusybox("chown system:system " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("");
                showMessages(messages);
                return;
            }
        }

        // The two copies are independent. With only the getZhFilePath file present, the directory
        // ends up holding just DroidSansFallback.ttf; with neither present it stays empty and the
        // reboot step still runs.
        if (zh.exists()) {
            File reg = new File(file, "DroidSansFallback.ttf");
            if (mRootUtil.executeWithBusybox("cp -a " + zh.getAbsolutePath() + " " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("copy font error");
                showMessages(messages);
                return;
            }
            if (mRootUtil.executeWithBusybox("chmod 644 " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("");
                showMessages(messages);
                return;
            }
            if (mRootUtil.executeWithBusybox("chown system:system " + reg.getAbsolutePath(), messages) != 0) {
                messages.add("");
                showMessages(messages);
                return;
            }

        }

        if (Pref.isAutoReboot(mContext)) {
            if (mRootUtil.executeWithBusybox("reboot", messages) != 0) {
                messages.add(mContext.getString(R.string.reboot_failed));
                UIUtils.showAlert(mContext, TextUtils.join("\n", messages).trim());
            }
        } else {
            UIUtils.showRebootAlert(mContext, mContext.getString(R.string.install_font_need_reboot));
        }
    }

    /**
     * Shows the messages collected up to a failed step, the way a failed reboot shows them.
     */
    private void showMessages(List<String> messages) {
        UIUtils.showAlert(mContext, TextUtils.join("\n", messages).trim());
    }

    /**
     * No files are restored here; only an explanatory alert is shown.
     */
    @Override
    public void restore(Activity context) {
        UIUtils.showAlert(context, context.getString(R.string.samsung_root_restore_message));
    }
}
