/*
 * Search screen: a FontListFragment under an action-bar SearchView. The launching intent's query
 * goes into the fragment's arguments, and every later edit is forwarded to the fragment. The
 * activity owns the TypefaceFetcher that fragments reach through getImageFetcher, and it pauses,
 * resumes and closes that fetcher in step with its own lifecycle.
 */
package git.hub.font;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;

import git.hub.font.fragment.FontListFragment;
import git.hub.font.paid.R;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.typeface.TypefaceFetcherBuilder;

/**
 * Lists the fonts whose name contains the text typed into the action bar's search field, or the
 * query of an ACTION_SEARCH intent.
 */
public class SearchActivity extends UpActivity implements TypefaceFetcherBuilder,
		FontListFragment.OnFontClickListener, SearchView.OnQueryTextListener {

	private FontListFragment mFragment;
	private TypefaceFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		// Created before the fragment is committed, so getImageFetcher has a fetcher to return
		// when the fragment asks for it.
		mImageFetcher = new TypefaceFetcher(this);

		// Null when the activity was started without a search query; the fragment then gets a null
		// "search" argument.
		String query = getIntent().getStringExtra(SearchManager.QUERY);
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("search", query);
			mFragment = new FontListFragment();
			mFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mFragment).commit();
		} else {
			// After recreation the fragment manager has already restored the list, so it is looked
			// up here rather than added a second time.
			mFragment = (FontListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}

		SearchView searchView = new SearchView(this);
		searchView.setIconifiedByDefault(false);
		searchView.setSearchableInfo(((SearchManager) getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
		// Passing false fills the field without submitting it, so restoring the text does not fire
		// onQueryTextSubmit.
		if (query != null) {
			searchView.setQuery(query, false);
		}
		searchView.setOnQueryTextListener(this);
		getSupportActionBar().setCustomView(searchView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Each keystroke updates the list, not only a submit.
		mFragment.requestQueryUpdate(query);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		mFragment.requestQueryUpdate(query);
		return true;
	}

	/**
	 * Called in two-panel mode only; this screen has no details panel, so it opens the details
	 * screen as FontListFragment does in single-panel mode.
	 */
	@Override
	public void onFontClick(View v, long id) {
		Intent intent = new Intent(this, DetailsActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	@Override
	public TypefaceFetcher getImageFetcher() {
		return mImageFetcher;
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the early exit set in onPause, so loads run again.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
}
