/*
 * List of installed apps, loaded asynchronously by AppLoader through the LoaderManager and
 * filtered by the activity's search text. The list stays hidden until the first load finishes, and
 * the current filter survives recreation under "query_key". A tap on the sentinel row expands the
 * adapter to show all apps. A tap on an app either notifies the host activity in two-pane layouts
 * or opens SettingsActivity.
 */
package git.hub.font.x;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import git.hub.font.paid.R;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.adapter.AppAdapter;

import java.util.List;

public class AppsListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<AppEntry>> {

	// This is the Adapter being used to display the list's data.
	private AppAdapter mAdapter;
	// If non-null, this is the current filter the user has provided.
	private String mCurFilter;
	private OnAppClickLintener mLintener;

	public static AppsListFragment newInstance(Bundle args) {
		AppsListFragment instance = new AppsListFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (UIUtils.hasTwoPanel(getActivity())) {
			// Single-choice mode keeps the tapped row checked while its details are shown in the
			// side pane.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		AppEntry item = (AppEntry) l.getItemAtPosition(position);
		// Identity comparison works because NULL is a single shared instance.
		if (AppEntry.NULL == item) {
			mAdapter.setShowAll(true);
		} else {
			String pkg = item.getPackageName();
			String name = item.getLabel();
			if (UIUtils.hasTwoPanel(getActivity())) {
				updateAppFragment(pkg, name);
			} else {
				openSettings(pkg, name);
			}
		}
	}

	private void updateAppFragment(String pkg, String name) {
		if (mLintener != null) {
			mLintener.onAppClicked(pkg, name);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnAppClickLintener, otherwise this cast throws when the fragment
		// attaches.
		mLintener = (OnAppClickLintener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView();

		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new AppAdapter(getActivity());
		setEmptyText(getString(R.string.no_matching_apps));
		setListAdapter(mAdapter);
		// The list stays in its progress state until onLoadFinished delivers data.
		setListShown(false);
		if (savedInstanceState != null) {
			// A filter saved before recreation is restored here and applied once data arrives.
			mCurFilter = savedInstanceState.getString("query_key", null);
		}
		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query_key", mCurFilter);
	}

	@Override
	public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
		return new AppLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<AppEntry>> loader,
			List<AppEntry> data) {
		mAdapter.setData(data);
		// With an active filter every app, hidden ones included, is made searchable. Filtering is
		// rerun even with a null filter, so freshly set data always passes through the adapter's
		// filter.
		if (mCurFilter != null) {
			mAdapter.setShowAll(true);
		}
		mAdapter.getFilter().filter(mCurFilter);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<List<AppEntry>> loader) {
		// Drops the adapter's data when the loader is reset.
		mAdapter.setData(null);
	}

	private void openSettings(String pkg, String name) {
		Intent i = new Intent(getActivity(), SettingsActivity.class);
		i.putExtra("app_pkg", pkg);
		i.putExtra("app_name", name);
		// Fragment arguments are added after the two extras, so an argument with key app_pkg or
		// app_name would replace the tapped app's values.
		if (getArguments() != null) {
			i.putExtras(getArguments());
		}
		startActivity(i);
	}

	/**
	 * Only stores the text. Unlike requestQuery it touches no adapter, so it can be called before
	 * onActivityCreated.
	 */
	public void setQuery(String query) {
		mCurFilter = query;
	}

	/**
	 * Any search switches the adapter to show all apps before filtering, so matches among hidden
	 * apps also appear. This needs the adapter created in onActivityCreated.
	 */
	public void requestQuery(String query) {
		mCurFilter = TextUtils.isEmpty(query) ? null : query;
		mAdapter.setShowAll(true);
		mAdapter.getFilter().filter(mCurFilter);
	}

	public interface OnAppClickLintener {
		public void onAppClicked(String pkg, String name);
	}

}
