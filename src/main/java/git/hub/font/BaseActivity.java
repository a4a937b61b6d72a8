package git.hub.font;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import git.hub.font.fragment.DetailsFragment;
import git.hub.font.fragment.FontListFragment;
import git.hub.font.paid.R;

/**
 * Top screens: an UpActivity whose home button opens the navigation drawer, with the details
 * panel of two-panel layouts.
 */
public class BaseActivity extends UpActivity implements FontListFragment.OnFontClickListener {
	protected NavigationDrawerFragment mNavigationDrawerFragment;

	private DetailsFragment mDetailsFragment;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The drawer lies over the content set by the subclass; a restored one is reused.
		FragmentManager fm = getSupportFragmentManager();
		mNavigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentByTag("drawer");
		if (mNavigationDrawerFragment == null) {
			mNavigationDrawerFragment = new NavigationDrawerFragment();
			fm.beginTransaction().add(android.R.id.content, mNavigationDrawerFragment, "drawer").commit();
		}
		// A details fragment restored after recreation is the one later clicks update.
		if (fm.findFragmentById(R.id.details_fragment) instanceof DetailsFragment) {
			mDetailsFragment = (DetailsFragment) fm.findFragmentById(R.id.details_fragment);
		}
	}

	/**
	 * Subclasses return their position in NavigationDrawerFragment.SCREENS. That item shows as
	 * checked, and clicking it only closes the drawer. -1 matches no item, so every item opens a
	 * screen.
	 */
	protected int getSelfNavDrawerItem() {
		return -1;
	}

	/**
	 * Menu resource for the subclass; 0 means no menu is inflated.
	 */
	protected int getMenuId() {
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getMenuId() != 0) {
			getMenuInflater().inflate(getMenuId(), menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer field is set only in onPostCreate; before that, home clicks fall through to
		// UpActivity.
		if (item.getItemId() == android.R.id.home && mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.toggleDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes the shadow drawn under the action bar over the content.
	 */
	protected void hideActionBarShadow() {
		((FrameLayout) findViewById(android.R.id.content)).setForeground(null);
	}

	/**
	 * Two-panel layouts: the first click adds the details fragment; later clicks only update it.
	 */
	@Override
	public void onFontClick(View v, long id) {
		if (mDetailsFragment == null) {
			// The flag tells the details fragment whether it is shown from the downloads screen.
			mDetailsFragment = DetailsFragment.newInstance(id, this instanceof DownloadsActivity);
			getSupportFragmentManager().beginTransaction().add(R.id.details_fragment, mDetailsFragment).commit();
		} else {
			mDetailsFragment.updateFont(id);
		}
	}
}
