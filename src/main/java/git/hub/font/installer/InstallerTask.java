package git.hub.font.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import git.hub.font.paid.R;
import git.hub.font.utils.Tools;
import git.hub.font.x.adapter.Download;

/**
 * Runs an installer's install() off the main thread behind a progress dialog. The caller has
 * already run onPreInstall; install() shows its own alerts.
 */
public class InstallerTask extends AsyncTask<Installer, Void, Void> {
    Activity mActivity;
    Download mDownload;
    Tools.InstalledFont mInstalledFont;
    ProgressDialog mDialog;

    public InstallerTask(Activity activity, Download download) {
        this(activity, download, null);
    }

    /**
     * installedFont says which fonts to replace; null replaces both the fallback and Roboto.
     */
    public InstallerTask(Activity activity, Download download, Tools.InstalledFont installedFont) {
        mActivity = activity;
        mDownload = download;
        mInstalledFont = installedFont;
        // The dialog is built here, so the task must be constructed on the main thread with a live
        // activity.
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getString(R.string.install_font_message));
    }

    public void myExecute(Installer installer) {
        // The thread pool lets an install run without waiting behind other AsyncTasks on the
        // serial executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR, installer);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog.show();
    }

    @Override
    protected Void doInBackground(Installer... installers) {
        // Only the first installer is used.
        Installer installer = installers[0];
        // Only these two installer types take installedFont; the others install without it.
        if (installer instanceof NormalInstaller) {
            ((NormalInstaller) installer).setInstalledFont(mInstalledFont);
        } else if (installer instanceof MarshMallowInstaller) {
            ((MarshMallowInstaller) installer).mInstalledFont = mInstalledFont;
        }
        // Runs on the worker thread with mActivity passed in.
        installer.install(mActivity, mDownload);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mDialog.dismiss();
    }
}
