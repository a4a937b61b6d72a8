package git.hub.font.x;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A custom Loader that loads all of the installed applications, sorted by label.
 */
public class AppLoader extends AsyncTaskLoader<List<AppEntry>> {

	final PackageManager mPm;

	/**
	 * The last delivered list, kept so a restart can redeliver it without reloading. onReset
	 * clears it.
	 */
	List<AppEntry> mApps;

	public AppLoader(Context context) {
		super(context);
		// Retrieve the package manager for later use; note we don't
		// use 'context' directly but instead the safe global application
		// context returned by getContext().
		mPm = getContext().getPackageManager();
	}

	/**
	 * This is where the bulk of our work is done. This function is called in a
	 * background thread and should generate a new set of data to be published
	 * by the loader.
	 */
	@Override
	public List<AppEntry> loadInBackground() {
		// Flags 0 request no extra per-app data.
		List<ApplicationInfo> apps = mPm.getInstalledApplications(0);
		final Context context = getContext();

		// Create corresponding array of entries and load their labels.
		List<AppEntry> entries = new ArrayList<AppEntry>(apps.size());
		for (ApplicationInfo info : apps) {
			AppEntry entry = new AppEntry(this, info);
			entry.loadLabel(context);
			entries.add(entry);
		}

		// Sort the list.
		final Collator collator = Collator.getInstance();
		Collections.sort(entries, new Comparator<AppEntry>() {
			@Override
			public int compare(AppEntry lhs, AppEntry rhs) {
				return collator.compare(lhs.getLabel(), rhs.getLabel());
			}
		});
		return entries;
	}

	/**
	 * Called when there is new data to deliver to the client.
	 */
	@Override
	public void deliverResult(List<AppEntry> apps) {
		// Kept even while stopped, so onStartLoading delivers it on the next start.
		mApps = apps;
		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(apps);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mApps != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mApps);
		}

		// takeContentChanged also clears the changed flag, so one change triggers one reload.
		if (takeContentChanged() || mApps == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// Cleared only after stopping, so a running load is cancelled before the cached list is
		// dropped.
		mApps = null;
	}
}
