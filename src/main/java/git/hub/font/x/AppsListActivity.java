/*
 * Hosts the searchable app list and, on two-pane layouts, a font-settings detail pane. Search text
 * flows from the action-bar SearchView into AppsListFragment's filter and is saved across
 * recreation, while list taps arrive through onAppClicked. On every create the activity checks
 * whether the module is active; if not, it shows a dialog whose OK path opens the installer's
 * modules screen or downloads and launches the installer package, and whose Cancel path closes the
 * activity.
 */
package git.hub.font.x;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import git.hub.font.UpActivity;
import git.hub.font.paid.R;
import git.hub.font.utils.Tools;
import git.hub.font.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AppsListActivity extends UpActivity implements
		SearchView.OnQueryTextListener, MaterialDialog.Callback, AppsListFragment.OnAppClickLintener {
	private AppsListFragment mFragment;
	private FontSettingFragment mDetailsFragment;
	private SearchView mSearchView = null;
	private String mQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xposed_app_list_activity);
		checkXposedEnabled();
		// On a fresh start, the list fragment receives the launching intent's extras as its
		// arguments, which it later forwards when it opens settings.
		if (savedInstanceState == null) {
			Bundle args = null;
			if (getIntent() != null) {
				args = getIntent().getExtras();
			}
			mFragment = AppsListFragment.newInstance(args);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container,
							mFragment)
					.commit();
		} else {
			// After recreation, a restored detail pane is dropped if the current configuration is
			// single-pane, so taps open SettingsActivity instead of updating an invisible
			// fragment.
			mDetailsFragment = (FontSettingFragment) getSupportFragmentManager()
					.findFragmentById(R.id.details_fragment);
			if (mDetailsFragment != null && !UIUtils.hasTwoPanel(this)) {
				getSupportFragmentManager()
						.beginTransaction()
						.remove(mDetailsFragment)
						.commit();
				mDetailsFragment = null;
			}
			mFragment = (AppsListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
			// The saved query is handed to the fragment with setQuery, which only stores the text
			// without filtering.
			mQuery = savedInstanceState.getString("query_key", null);
			if (mQuery != null) {
				mFragment.setQuery(mQuery);
				if (mSearchView != null) {
					mSearchView.setQuery(mQuery, false);
				}
			}
		}
	}

	private void checkXposedEnabled() {
		if (!isXposedActive()) {
			showEnableXposedDialog();
		}
	}

	/**
	 * Returns the installer app's launch intent, or null when the package is absent or the lookup
	 * throws; callers treat null as not installed.
	 */
	private Intent getXposedIntent() {
		PackageManager pm = getPackageManager();
		Intent in = null;
		try {
			in = pm.getLaunchIntentForPackage("de.robv.android.xposed.installer");
		} catch (Exception e) {
		}
		return in;
	}

	/**
	 * The dialog title and message depend on whether the installer is present. This activity is
	 * the dialog callback, so OK leads to enableXposed and Cancel finishes.
	 */
	private void showEnableXposedDialog() {
		Intent in = getXposedIntent();
		boolean hasXposed = in != null;
		int title = hasXposed ? R.string.xposed_model_not_enabled
				: R.string.xposed_not_installed;
		String s = hasXposed ? getString(R.string.xposed_model_not_enabled_msg)
				: getString(R.string.xposed_not_installed_msg);
		new MaterialDialog
				.Builder(this)
				.title(title)
				.content(s)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.callback(this)
				.build()
				.show();
	}

	public static boolean isXposedActive() {
		return false;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stores the SearchView so a restored query can be shown in it, and routes its text
		// changes to this activity.
		getMenuInflater().inflate(R.menu.app_list, menu);
		MenuItem item = menu.findItem(R.id.menu_search);
		SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
		mSearchView = sv;
		sv.setQueryHint(getString(R.string.search_app_hint));
		sv.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Empty text is normalized to null so the fragment clears its filter rather than filtering
		// on an empty string.
		mQuery = TextUtils.isEmpty(query) ? null : query;
		mFragment.requestQuery(mQuery);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true consumes submit; filtering already happens on every text change.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty query is saved, so onCreate's null default means no search was active.
		if (!TextUtils.isEmpty(mQuery)) {
			outState.putString("query_key", mQuery);
		}
	}

	private void enableXposed() {
		// If the installer is present, its modules section is opened with an explicit action. If
		// that start throws, the plain launch intent is tried, and if that also fails the user is
		// told to open it manually. Without the installer, its package is downloaded instead.
		final Intent in = getXposedIntent();
		if (in != null) {

			try {
				Intent intent = new Intent("de.robv.android.xposed.installer.OPEN_SECTION");
				intent.setPackage("de.robv.android.xposed.installer");
				intent.putExtra("section", "modules");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				try {
					startActivity(getXposedIntent());//打开失败时尝试再打开一次
				} catch (Exception e1) {
					UIUtils.Toast
							.makeText(this, R.string.manually_open_xposed,
									100)
							.show();
				}
			}

		} else {
			downloadAndInstallXposed();
		}
	}

	private void downloadAndInstallXposed() {
		File apk = Tools.getXposedApkFile();
		// A previously downloaded file is reused only if it reaches 728857 bytes, the same
		// threshold DownloadTask uses as its progress maximum and install check. A shorter file is
		// deleted and fetched again.
		if (apk.exists() && apk.length() >= 728857L) {
			installXposedApk(apk);
		} else {
			if (apk.exists()) {
				apk.delete();
			}
			DownloadTask dt = new DownloadTask(this, apk);
			dt.execute();
		}
	}

	private void installXposedApk(File file) {
		// Hands the file to the system package installer via ACTION_VIEW with the APK MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onAppClicked(String pkg, String name) {
		// The first tap in two-pane mode creates the detail pane with the app's package and name.
		// Later taps reuse it through updateApp instead of stacking new fragments.
		if (mDetailsFragment == null) {
			Bundle b = new Bundle();
			b.putString("app_pkg", pkg);
			b.putString("app_name", name);
			// 插入fragment
			mDetailsFragment = FontSettingFragment.newInstance(b);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.details_fragment, mDetailsFragment)
					.commit();
		} else {
			mDetailsFragment.updateApp(pkg, name);
		}
	}

	@Override
	public void onPositive(DialogInterface dialog) {
		enableXposed();
	}

	@Override
	public void onNegative(DialogInterface dialog) {
		finish();
	}

	/**
	 * Downloads the package into mApk while a horizontal progress dialog shows the cumulative byte
	 * count, and the dialog's Cancel button cancels the task. On success the file is installed if
	 * it passes the size check; on failure a toast is shown.
	 */
	class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements
			DialogInterface.OnClickListener {

		private Context mContext;
		private File mApk;
		private ProgressDialog mDialog;

		public DownloadTask(Activity act, File apk) {
			// The application context is kept for the failure toast, while the dialog itself is
			// built on the activity.
			mContext = act.getApplicationContext();
			mDialog = new ProgressDialog(act);
			mDialog.setTitle(R.string.xposed_download_title);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMax(728857);
			CharSequence cancel = AppsListActivity.this.getString(android.R.string.cancel);
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, this);
			mApk = apk;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissal is guarded and any exception is only printed, so a failed dismiss does not
			// block the install or toast that follows.
			if (mDialog != null && mDialog.isShowing()) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result) {
				// A true result with a file under the threshold installs nothing and shows no
				// message.
				if (mApk != null && mApk.exists()
						&& mApk.length() >= 728857L) {
					installXposedApk(mApk);
				}
			} else {
				Toast.makeText(mContext,
						R.string.xposed_download_failed,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog
			// has to be closed here.
			super.onCancelled();
			mDialog.dismiss();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				URL url = new URL("https://dl-count.xposed.info/modules/de.robv.android.xposed.installer_v32_de4f0d.apk");
				URLConnection con = url.openConnection();

				int len = 0;
				int total = 0;
				byte[] buffer = new byte[1024];
				InputStream in = con.getInputStream();
				FileOutputStream os = new FileOutputStream(mApk);
				try {
					// Each read returns up to 1024 bytes, and progress is the running total (for
					// example 1024, then 2048), matching the dialog's byte-based maximum. Both
					// streams are closed in finally even if a write fails.
					while ((len = in.read(buffer)) > 0) {
						os.write(buffer, 0, len);
						total += len;
						publishProgress(total);
					}
				} finally {
					os.close();
					in.close();
				}
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any URL, file or I/O error ends here with false, which triggers the failure toast.
			return false;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// cancel(true) may interrupt the background thread. A partial file is shorter than the
			// threshold, so the next attempt deletes it and fetches it again.
			cancel(true);
		}
	}

}
