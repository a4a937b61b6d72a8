/*
 * Shows the downloaded-fonts list and the custom-font list as two tabs in a ViewPager with a
 * PagerSlidingTabStrip. On two-panel layouts the strip moves into the action bar. The activity
 * also owns a TypefaceFetcher that it hands out through getImageFetcher.
 */
package git.hub.font;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;

import git.hub.font.fragment.CustomFontFragment;
import git.hub.font.fragment.FontListFragment;
import git.hub.font.paid.R;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.typeface.TypefaceFetcherBuilder;
import git.hub.font.utils.UIUtils;

public class DownloadsActivity extends BaseActivity implements TypefaceFetcherBuilder {

	/**
	 * Created once in onCreate and returned by getImageFetcher.
	 */
	TypefaceFetcher mImageFetcher;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mImageFetcher = new TypefaceFetcher(this);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// With two panels, the strip is removed from the layout before becoming the action bar's
		// custom view, because a view can have only one parent. Otherwise the bar's elevation and
		// shadow are removed so the tabs sit flush beneath it.
		if (UIUtils.hasTwoPanel(this)) {
			RelativeLayout view = (RelativeLayout) findViewById(R.id.fragment_container);
			view.removeView(tabs);
			ActionBar bar = getSupportActionBar();
			bar.setDisplayShowCustomEnabled(true);
			bar.setCustomView(tabs);
		} else {
			getSupportActionBar().setElevation(0);
			hideActionBarShadow();
		}
		
		pager = (ViewPager) findViewById(R.id.pager);
		// The string array sets both the tab titles and the page count through the adapter.
		String[] names = getResources().getStringArray(R.array.my_font_tabs_name);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), names);

		pager.setAdapter(adapter);

		// Converts 4dp to pixels; at a density of 2.0 this gives 8px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		// Turns off the opening transition.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public TypefaceFetcher getImageFetcher() {
		return mImageFetcher;
	}
	
    @Override
    protected int getSelfNavDrawerItem() {
        // Reports 2 as this screen's navigation drawer item.
        return 2;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}

    public class MyPagerAdapter extends FragmentPagerAdapter {

        private String[] mNames;

		public MyPagerAdapter(FragmentManager fm, String[] names) {
            super(fm);
            mNames = names;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mNames[position];
        }

        @Override
        public int getCount() {
            return mNames.length;
        }

        @Override
        public Fragment getItem(int position) {
        	// Position 0 gives the font list in downloads mode and position 1 the custom-font
        	// list. Any other position returns null, so the name array must have no more than two
        	// entries.
        	ListFragment fragment = null;
        	if (position == 0) {
        		fragment = new FontListFragment();
        		Bundle bundle = new Bundle();
        		bundle.putBoolean("downloads", true);
        		fragment.setArguments(bundle);
        	} else if (position == 1) {
        		fragment = new CustomFontFragment();
        	}
            return fragment;
        }
    }

}
