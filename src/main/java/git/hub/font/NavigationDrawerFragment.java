/*
 * Drawer list of the screens in SCREENS, built in code and added by BaseActivity over the
 * activity's content. toggleDrawer flips the list between gone and visible and asks for the
 * options menu again. A click closes the list and passes the position to a host that implements
 * NavigationDrawerCallbacks. It then starts the matching screen unless that screen is the host
 * itself.
 */
package git.hub.font;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import git.hub.font.paid.R;
import git.hub.font.utils.ThemeUtil;
import git.hub.font.x.AppsListActivity;

/**
 * Drawer list of the top screens, laid over the start edge of the content. It stays hidden until
 * the action bar's home button opens it (BaseActivity.onOptionsItemSelected).
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

	// Screens in the order of R.array.drawer_items; the position is getSelfNavDrawerItem's value.
	private static final Class<?>[] SCREENS = new Class<?>[] { MainActivity.class, EmojiActivity.class,
			DownloadsActivity.class, TwitterActivity.class, AppsListActivity.class, SettingsActivity.class,
			HelpActivity.class };

	private ListView mDrawerListView;

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		// 240 dp in pixels: on a screen of density 2.0 the list is 480 px wide.
		int width = (int) (240 * getResources().getDisplayMetrics().density);
		mDrawerListView.setLayoutParams(new FrameLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		mDrawerListView.setBackgroundColor(ThemeUtil.getThemeColor(getActivity(), android.R.attr.colorBackground));
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, getResources().getStringArray(R.array.drawer_items)));
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The host must be a BaseActivity; the default -1 from getSelfNavDrawerItem matches no
		// row.
		mDrawerListView.setItemChecked(((BaseActivity) getActivity()).getSelfNavDrawerItem(), true);
		mDrawerListView.setOnItemClickListener(this);
		mDrawerListView.setVisibility(View.GONE);
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		return mDrawerListView != null && mDrawerListView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Needs onCreateView to have run first, since mDrawerListView is used here without a null
	 * check.
	 */
	public void toggleDrawer() {
		mDrawerListView.setVisibility(isDrawerOpen() ? View.GONE : View.VISIBLE);
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows can only be clicked while the list is shown, so this call closes it.
		toggleDrawer();
		if (getActivity() instanceof NavigationDrawerCallbacks) {
			((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
		}
		// Choosing the current screen only closes the drawer; with the default -1, every row
		// starts a new activity.
		if (position != ((BaseActivity) getActivity()).getSelfNavDrawerItem()) {
			startActivity(new Intent(getActivity(), SCREENS[position]));
		}
	}
}
