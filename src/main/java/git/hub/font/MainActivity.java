/*
 * Hosts the main screen, a ViewPager of FontListFragment pages, one per font tab read from
 * resources. The tabs can be narrowed to the tab URIs the user has checked, and the pager opens on
 * the page whose URI appears in the device locale string. onCreate also builds the TypefaceFetcher
 * handed out through getImageFetcher and starts LoadDataService on a fresh launch. When the
 * package name is the free one, onCreate sets up billing; for the other package it runs a Play
 * license check, but only when Cons.IS_PRO is already set. The fetcher follows the pause, resume
 * and destroy lifecycle, and a license denial shows a non-cancelable dialog posted through
 * mHandler.
 */
package git.hub.font;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import git.hub.font.billing.BillingHelper;
import git.hub.font.fragment.FontListFragment;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.service.LoadDataService;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.typeface.TypefaceFetcherBuilder;
import git.hub.font.utils.ChangeLog;
import git.hub.font.utils.Cons;
import git.hub.font.utils.UIUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.alvezo.ui.Ads;

public class MainActivity extends BaseActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, TypefaceFetcherBuilder {

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private MyPagerAdapter adapter;
	TypefaceFetcher mImageFetcher;

	/**
	 * Filtered tab titles and URIs produced by getFilterdNamesAndLocales; both stay null unless a
	 * partial tab selection is saved, and onCreate then uses them in place of the full resource
	 * arrays.
	 */
	private String[] mNames;
	private String[] mLocales;

	public static float sAnimatorScale = 1;

	/**
	 * Created only in the free package; onDestroy unbinds it only when non-null.
	 */
	private BillingHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Pref.initInstallTime(this);

		// Created before the pager adapter is set, so getImageFetcher is non-null from then on;
		// onPause uses it without a null check.
		initFontCache();

		if (isFree()) {
			// In the free package the pro flag comes from the stored donation state, not from a
			// license check.
			Cons.IS_PRO = Pref.isDonated(this);
			mHelper = new BillingHelper(this);
			mHelper.initBilling();
		}

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// On two-panel layouts the tab strip moves from the content container into the action
		// bar's custom view; otherwise the action bar gets zero elevation and hideActionBarShadow
		// is called.
		if (UIUtils.hasTwoPanel(this)) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.fragment_container);
			// A view can have only one parent, so the strip must be detached before setCustomView
			// adds it to the action bar.
			container.removeView(tabs);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(true);

			actionBar.setCustomView(tabs);
		} else {
			getSupportActionBar().setElevation(0);
			hideActionBarShadow();
		}

		pager = (ViewPager) findViewById(R.id.pager);

		// The two arrays are parallel: index i of font_tabs_name is the title of the tab whose URI
		// is index i of font_tabs_uri.
		String[] names = getResources().getStringArray(R.array.font_tabs_name);
		String[] locales = getResources().getStringArray(R.array.font_tabs_uri);
		String[] _names = names;
		String[] _locales = locales;

		Set<String> checkedLocales = Pref.getCheckedFonts(this);
		// Filtering applies only to a non-empty selection whose size differs from the full list,
		// so a null or empty set, or one holding every URI, keeps all tabs. For example, 3 checked
		// of 8 gives 3 pages; if no checked URI matches, the filtered arrays are empty rather than
		// null and the pager has no pages.
		if (checkedLocales != null && checkedLocales.size() > 0 && checkedLocales.size() != locales.length) {

			getFilterdNamesAndLocales(names, locales, checkedLocales);
			if (mNames != null && mLocales != null) {
				_names = mNames;
				_locales = mLocales;
			}
		}
		adapter = new MyPagerAdapter(getSupportFragmentManager(), _names, _locales);

		pager.setAdapter(adapter);
		// 4dp converted to pixels for the screen density, e.g. 8px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);

		// The start page is matched against the possibly filtered URIs so that the index lines up
		// with the adapter's pages; false skips the scroll animation.
		int _index = getCurrentItem(_locales);
		pager.setCurrentItem(_index, false);

		// Runs only on a fresh start, so recreation (e.g. rotation) does not start the service
		// again.
		if (savedInstanceState == null) {
			updateData();
		}
		overridePendingTransition(0, 0);

		if (Pref.needShowChangeLog(this)) {
			ChangeLog.showChangeLog(MainActivity.this);
		}
		// The license check runs only in the paid package, and only while the pro flag is set.
		if (Cons.IS_PRO && !isFree()) {
			checkLicense();
		}
		Ads.checkUpdate(this);
	}

	/**
	 * Tells the two builds apart by package name: the free package uses billing, the other package
	 * uses licensing.
	 */
	private boolean isFree() {
		return getPackageName().equals("git.hub.font");
	}

	/**
	 * Keeps resource order, not set order: it walks the full URI array and copies each name/URI
	 * pair whose URI is in the set, so both outputs stay parallel. For example, URIs [a,b,c] with
	 * the set {c,a} give [a,c]; set entries that match no URI are ignored.
	 */
	private void getFilterdNamesAndLocales(String[] names, String[] locales, Set<String> checkedLocales) {
		ArrayList<String> localeAList = new ArrayList<String>(checkedLocales.size());
		ArrayList<String> nameAList = new ArrayList<String>(checkedLocales.size());

		for (int i = 0, len = locales.length; i < len; i++) {
			if (checkedLocales.contains(locales[i])) {
				nameAList.add(names[i]);
				localeAList.add(locales[i]);
			}
		}
		mNames = new String[nameAList.size()];
		mLocales = new String[localeAList.size()];
		localeAList.toArray(mLocales);
		nameAList.toArray(mNames);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the custom-view tabs while the drawer is open and brings them back on two-panel
		// layouts once it is closed.
		if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
			getSupportActionBar().setDisplayShowCustomEnabled(false);
		} else if (UIUtils.hasTwoPanel(this)) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected int getSelfNavDrawerItem() {
		return 0;
	}

	private void updateData() {

		Intent intent = new Intent(this, LoadDataService.class);
		startService(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Lowercases the locale string (zh_TW becomes zh_tw; Locale.ENGLISH keeps case mapping
	 * independent of the device locale) and turns any string containing tw or hk into plain tw. It
	 * then returns the first index whose URI is a substring of that string, or 0 when nothing
	 * matches; e.g. zh_HK becomes tw and selects the page with URI tw.
	 */
	private int getCurrentItem(String[] _locales) {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.toString().toLowerCase(Locale.ENGLISH);
		if (language.contains("tw") || language.contains("hk")) {
			language = "tw";
		}
		int _index = 0;
		for (int i = 0, len = _locales.length; i < len; i++) {
			if (language.contains(_locales[i])) {
				_index = i;
				break;
			}
		}
		return _index;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

	}

	public void onSectionAttached(int number) {
		switch (number) {
		case 0:
			break;
		}
	}

	@Override
	protected int getMenuId() {
		return R.menu.main;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_search) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Page i shows names[i] as its title and a FontListFragment for locales[i]; the count comes
	 * from names, so locales must be at least as long. FragmentPagerAdapter calls getItem only
	 * when no fragment for a position is already in the FragmentManager, so pages restored after
	 * recreation are reused.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] mNames;

		private String[] mLocales;

		public MyPagerAdapter(FragmentManager fm, String[] names, String[] locales) {
			super(fm);
			mNames = names;
			mLocales = locales;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return mNames[pos];
		}

		@Override
		public int getCount() {
			return mNames.length;
		}

		@Override
		public Fragment getItem(int position) {
			return FontListFragment.newInstance(position, mLocales[position]);
		}

	}

	private void initFontCache() {
		mImageFetcher = new TypefaceFetcher(this);
	}

	@Override
	public TypefaceFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * While the screen is hidden, in-flight fetch work is asked to exit early and the cache is
	 * flushed; onResume clears the early-exit flag again.
	 */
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
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache is closed here, after the flushes done in onPause.
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		if (mHelper != null) {
			mHelper.unbindBilling();
		}
	}

	// Placeholder salt for the license cache obfuscator; replace with the app's own values.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Set only by checkLicense; doCheck and displayDialog rely on it having run first.
	 */
	private Handler mHandler;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;

	private void checkLicense() {
		// Created on the main thread so that displayDialog can post to it from license callbacks,
		// which may arrive on another thread.
		mHandler = new Handler();

		String deviceId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Construct the LicenseChecker with a policy.
		mChecker = new LicenseChecker(
				this,
				new ServerManagedPolicy(this, new AESObfuscator(SALT,
						getPackageName(), deviceId)),
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");

		doCheck();
	}

	private void doCheck() {
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Posts to mHandler rather than showing the dialog directly, so the dialog is built on the
	 * main thread whatever thread the callback came from.
	 */
	private void displayDialog(final boolean showRetry) {
		mHandler.post(new Runnable() {
			public void run() {
				showLicenseDialog(showRetry);
			}
		});
	}

	/**
	 * With retry, the positive button shows retry text and runs doCheck again; without it, the
	 * positive button opens the app's store page by package name. The negative button clears
	 * Cons.IS_PRO in both cases. Back and outside touches cannot dismiss the dialog, and it is
	 * skipped if the activity is finishing.
	 */
	protected void showLicenseDialog(final boolean retry) {
		int _res = R.string.buy_button;
		if (retry) {
			_res = R.string.retry_button;
		}
		int _content = R.string.unlicensed_dialog_body;
		if (retry) {
			_content = R.string.unlicensed_dialog_retry_body;
		}
		Dialog _dialog = new MaterialDialog.Builder(this).title(R.string.unlicensed_dialog_title).content(_content)
				.positiveText(_res).negativeText(R.string.use_free_version)
				.callback(new MaterialDialog.Callback() {

					@Override
					public void onPositive(DialogInterface dialog) {
						if (retry) {
							doCheck();
						} else {
							String fullUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
							startActivity(marketIntent);
						}
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						Cons.IS_PRO = false;
					}
				}).build();

		_dialog.setCancelable(false);
		_dialog.setCanceledOnTouchOutside(false);
		if (!isFinishing()) {
			_dialog.show();
		}
	}

	/**
	 * Each callback does nothing once the activity is finishing. allow sets the pro flag;
	 * dontAllow shows the dialog, in its retry form only for Policy.RETRY.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			Cons.IS_PRO = true;
		}

		public void dontAllow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should not allow access. In most cases, the app should
			// assume
			// the user has access unless it encounters this. If it does,
			// the app should inform the user of their unlicensed ways and
			// then either shut down the app or limit the user to a
			// restricted set of features.
			// In this example, we show a dialog that takes the user to
			// Market. If the reason for the lack of license is that the
			// service is unavailable or there is another problem, we
			// display a
			// retry button on the dialog and a different message.
			displayDialog(policyReason == Policy.RETRY);
		}

		public void applicationError(int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// This is a polite way of saying the developer made a
			// mistake while
			// setting up or calling the license checker library.
		}
	}
}
