/*
 * Edits the font settings of one target package, stored as a semicolon-separated string
 * "file;weight;name;color" under the package name. System packages ("android",
 * "com.android.systemui") keep that string in main_pref and all others in app_settings_pref.
 * force_fonts_pref holds the force and forced-color flags, and backup_pref holds the string while
 * the app is switched off. Each edit rewrites one field and re-parses the whole string through
 * initPreferenceValues to refresh the preview and switches. Most edits then send the update
 * broadcast, either directly or after a kill prompt. onPause moves the settings of a disabled app
 * into the backup.
 */
package git.hub.font.x;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;

import git.hub.font.SettingsActivity;
import git.hub.font.fragment.ColorPickerDialogFragment;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Cons;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.utils.FontHelper;
import git.hub.font.x.utils.FontLoader;

import java.util.List;

/**
 * Besides its own listeners, the class serves as the callback of the max-app dialog (onPositive)
 * and of the color picker (onColorSelected).
 */
public class FontSettingFragment extends Fragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, MaterialDialog.SimpleCallback, ColorPicker.OnColorSelectedListener {
	/**
	 * mCurrentPref is chosen in setupData as either mMainPref or mAppPref. Every read and write of
	 * the font string goes through it.
	 */
	SharedPreferences mAppPref, mForcePref, mCurrentPref;
	SharedPreferences mMainPref;
	/**
	 * Private file that keeps a package's font string while its switch is off, so switching it
	 * back on restores the old choice.
	 */
	SharedPreferences mBackupPref;
	
	String mAppPkg;
	String mFontName;
	String mAppName;
	String mFontFile;
	/**
	 * Start state for the enable switch, taken from saved instance state or from finding the
	 * package in mCurrentPref.
	 */
	boolean mEnabled;
	/**
	 * Comes from the fourth field. The default "-1" equals Color.WHITE, which the preview and the
	 * picker treat as no chosen color.
	 */
	int mFontColor = Color.TRANSPARENT;
	
	/**
	 * Static, so it is created once from the first main_pref seen and then shared by every
	 * instance of the fragment.
	 */
	static FontLoader mFontLoader;

	/**
	 * mEnableSwitch comes from the layout in two-panel mode and from the action view of a menu
	 * item otherwise, so it can be null before the menu is built.
	 */
	SwitchCompat mBoldSwitch, mItalicSwitch, mEnableSwitch;
	Switch mForceSwitch;
	private SwitchCompat mColorSwitch;
	Button mChangeFontButton, mLaunchButton;
	TextView mFontPreview, mEnableTitle, mNoticeView;
	Drawable mIcon;
	LinearLayout mForceLayout;
	
	private View mColorTipsView;
	private Button mPickColorView;
	
	float mDensity;
	private InterstitialAd interstitial;
	private boolean mShowInterstitial;
	
	

	/**
	 * The bundle must carry "app_pkg" and a non-null "app_name" CharSequence. It may also carry
	 * "path_key" and "name_key" to preset a font.
	 */
	public static FontSettingFragment newInstance(Bundle b) {
		FontSettingFragment fragment = new FontSettingFragment();
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the single-panel layout needs the menu, because there the enable switch lives in
		// the action bar.
		setHasOptionsMenu(!UIUtils.hasTwoPanel(getActivity()));
		mDensity = getResources().getDisplayMetrics().density;
		Bundle args = getArguments();
		mAppPkg = args.getString("app_pkg");
		mAppName = args.getCharSequence("app_name").toString();
		initPkgInfo(mAppPkg, mAppName);
		
		// Keeps the switch state across recreation, even after onPause has moved a disabled app's
		// string into the backup.
		if (savedInstanceState != null) {
			mEnabled = savedInstanceState.getBoolean("key_enabled", false);
		}
	}

	private void initPkgInfo(String pkg, String label) {
		mAppPkg = pkg;
		mAppName = label;
		// If the icon lookup throws, the error is ignored and mIcon keeps its previous value.
		try {
			mIcon = getActivity().getPackageManager().getApplicationIcon(mAppPkg);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.xposed_settings_fragment, container, false);
		initialize(view);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initAd uses getView(), so it must run after onCreateView has returned the view.
		initAd();
	}

	@SuppressLint("WorldReadableFiles")
	private void initialize(View view) {
		// Three files are opened world-readable, so other processes can read them. backup_pref
		// stays private to this app.
		mAppPref = getSharedPreferences("app_settings_pref", Context.MODE_WORLD_READABLE);
		mMainPref = getSharedPreferences("main_pref", Context.MODE_WORLD_READABLE);
		mForcePref = getSharedPreferences("force_fonts_pref", Context.MODE_WORLD_READABLE);
		mBackupPref = getSharedPreferences("backup_pref", Context.MODE_PRIVATE);
		
		if (mFontLoader == null) {
			mFontLoader = new FontLoader(mMainPref);
		}
		
		mFontPreview = (TextView) view.findViewById(R.id.font_preview);
		
		// In two-panel mode the enable switch is part of the layout. Otherwise onCreateOptionsMenu
		// supplies it later.
		if (UIUtils.hasTwoPanel(getActivity())) {
			mEnableSwitch = (SwitchCompat) view.findViewById(R.id.enable_switch);
			mEnableSwitch.setOnCheckedChangeListener(mSwitchListener);
			mEnableTitle = (TextView) view.findViewById(R.id.enable_text);
		}
		
		mForceLayout = (LinearLayout) view.findViewById(R.id.force_layout);
		mForceSwitch = (Switch) view.findViewById(R.id.force_switch);
		
		mChangeFontButton = (Button) view.findViewById(R.id.font_button);
		view.findViewById(R.id.x_kill_btn).setOnClickListener(this);
		mLaunchButton = (Button) view.findViewById(R.id.x_Launch_btn);
		mLaunchButton.setOnClickListener(this);
		mNoticeView = (TextView) view.findViewById(R.id.note_text);
		
		mColorTipsView = view.findViewById(R.id.font_color_tips);
		mPickColorView = (Button) view.findViewById(R.id.font_color_button);
		mColorSwitch = (SwitchCompat) view.findViewById(R.id.font_color_switch);
		
		mPickColorView.setOnClickListener(this);
		mBoldSwitch = (SwitchCompat) view.findViewById(R.id.font_style_bold_switch);
		mItalicSwitch = (SwitchCompat) view.findViewById(R.id.font_style_italic_switch);

		mColorSwitch.setOnCheckedChangeListener(mSwitchListener);
		mBoldSwitch.setOnCheckedChangeListener(mSwitchListener);
		mItalicSwitch.setOnCheckedChangeListener(mSwitchListener);
		mColorTipsView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				hideColorTips();
				return true;
			}
		});
		mChangeFontButton.setOnClickListener(this);
		mForceSwitch.setOnCheckedChangeListener(mSwitchListener);
		
		initColorTipsStatus();
		setupCurrentColor();
		// Runs last because it reads and sets every view bound above.
		setupData();

	}
	
	/**
	 * Picks the pref file, merges the enabled state, and loads the font string from the current
	 * file, the backup, or the fragment arguments, in that order of fallback.
	 */
	private void setupData() {
		mLaunchButton.setText(getString(R.string.xposed_Launch_btn, mAppName));
		final boolean isSystem = isSystem();
		String note;
		if (isSystem) {
			note = getString(R.string.please_note_android_system);
		} else {
			note = getString(R.string.please_note_app, mAppName);
		}
		mNoticeView.setText(note);
		if (isSystem()) {
			mCurrentPref = mMainPref;
		} else {
			mCurrentPref = mAppPref;
		}
		final boolean isFound = mCurrentPref.contains(mAppPkg);
		// mEnabled stays true when it was restored true, even if onPause already removed the entry
		// from mCurrentPref.
		mEnabled = mEnabled || isFound;
		if (UIUtils.hasTwoPanel(getActivity())) {
			mEnableTitle.setText(isSystem?R.string.enabled_android_system:R.string.enabled_app);
			mEnableTitle.setVisibility(isSystem?View.VISIBLE:View.GONE);
			mEnableSwitch.setChecked(mEnabled);
		}
		
		changeLayoutVisibility(mEnabled);
		final String raw_string ;
		if (isFound) {
			// The default "@/;0;NONE;-1" stands for no font file ("@/"), weight 0
			// (Typeface.NORMAL), name NONE and color -1 (white).
			raw_string = mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1");
		} else {
			raw_string = mBackupPref.getString(mAppPkg, "@/;0;NONE;-1");
			// Copying the backup back lets later read-modify-write steps start from it. If the
			// switch stays off, onPause moves it to the backup again.
			if (! "@/;0;NONE;-1".equals(raw_string)) {
				mCurrentPref.edit().putString(mAppPkg, raw_string).commit();
			}
		}
		Bundle args = getArguments();
		if (args != null) {
			String path = args.getString("path_key");
			String name = args.getString("name_key");
			// A font handed in through the arguments replaces the whole stored string and is saved
			// at once, skipping the stored value.
			if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
				String value = Common.getFontSetString(path, name);
				mCurrentPref.edit().putString(mAppPkg, value).commit();
				initPreferenceValues(value);
				return;
			}
		}
		initPreferenceValues(raw_string);
	}
	
	private SharedPreferences getSharedPreferences(String name, int mode) {
		return getActivity().getSharedPreferences(name, mode);
	}

	private boolean isSystem() {
		return mAppPkg.equals("android") || mAppPkg.equals("com.android.systemui");
	}
	
	/**
	 * Needs at least four fields, otherwise the array reads fail. The listeners are detached first
	 * so that the setChecked calls below do not save anything or send an update. For example,
	 * "@/;0;NONE;-1" gives file "@/", name NONE and color -1.
	 */
	private void initPreferenceValues(String unparsed) {
		mBoldSwitch.setOnCheckedChangeListener(null);
		mItalicSwitch.setOnCheckedChangeListener(null);
		mColorSwitch.setOnCheckedChangeListener(null);
		String[] raws = unparsed.split(";");
		String fontFile = raws[0];
		String fontName = raws[2];
		String fontColor = raws[3];
		// A color field that is not a number falls back to white, which the preview shows as
		// transparent.
		int color = Color.WHITE;
		try {
			color = Integer.valueOf(fontColor);
		} catch(NumberFormatException e) {}
		
		mFontColor = color;
		mFontName = fontName;
		mFontFile = fontFile;
		FontHelper.FontType fontType = FontHelper.parsedPref(getResources(), unparsed, mFontLoader);
		mFontPreview.setText(fontName  + " : " + getString(R.string.sample_text));
		// A warning appears only when a real file was named but no typeface could be loaded. "@/"
		// means the default font.
		if (fontType.font == null && !"@/".equals(fontFile)) {
			String text = getString(R.string.xposed_font_file_missing, fontName, fontFile);
			UIUtils.Toast.makeText(getActivity(), text, 1).show();
		}
		mFontPreview.setTypeface(fontType.font, fontType.weight);
		// Maps the parsed weight onto the two switches. For example, BOLD_ITALIC (3) turns both
		// on; a value outside these four cases leaves them untouched.
		switch (fontType.weight) {
		case Typeface.NORMAL:
			mBoldSwitch.setChecked(false);
			mItalicSwitch.setChecked(false);
			break;
		case Typeface.BOLD:
			mBoldSwitch.setChecked(true);
			mItalicSwitch.setChecked(false);
			break;
		case Typeface.ITALIC:
			mBoldSwitch.setChecked(false);
			mItalicSwitch.setChecked(true);
			break;
		case Typeface.BOLD_ITALIC:
			mBoldSwitch.setChecked(true);
			mItalicSwitch.setChecked(true);
			break;
		}
		// The force switch is only synced in two-panel mode, and only while the app is enabled.
		if (UIUtils.hasTwoPanel(getActivity())) {
			if (mEnableSwitch.isChecked()) {
				mForceSwitch.setChecked(mForcePref.contains(mAppPkg));
			}
		}
		// The forced-color flag is stored in the force file under "color" plus the package name.
		mColorSwitch.setChecked(mForcePref.contains("color" + mAppPkg));
		setupCurrentColor();
		
		mBoldSwitch.setOnCheckedChangeListener(mSwitchListener);
		mItalicSwitch.setOnCheckedChangeListener(mSwitchListener);
		mColorSwitch.setOnCheckedChangeListener(mSwitchListener);
	}

	/**
	 * Uses the "turn on" wording of the kill message.
	 */
	private void updateAppOrShowKillAppAlert() {
		updateAppOrShowKillAppAlert(true);
	}
	
	/**
	 * If the package is not running, the broadcast is sent without a kill. If it is a running
	 * system package, a reboot alert is shown and nothing is sent. If it is a running app with
	 * auto-kill on, the broadcast is sent with a kill. Otherwise a dialog asks first, and
	 * cancelling it sends nothing. The interstitial appears only on the paths that send directly.
	 */
	private void updateAppOrShowKillAppAlert(boolean enable) {
		if (isPkgRunning()) {
			if (isSystem()) {
				UIUtils.showAlert(getActivity(), getString(R.string.reboot_dialog_message));
			} else {
				if (isAutoKillApp()) {
					displayInterstitial();
					updateApp(true);
				} else {
					showKillAppAlert(enable);
				}
			}
		} else {
			displayInterstitial();
			updateApp(false);
		}
	}
	
	
	private boolean isAutoKillApp() {
		return Pref.isAutoKillApp(getActivity());
	}

	/**
	 * The broadcast is limited to receivers holding the app's permission and carries the target
	 * package and the kill flag.
	 */
	private void updateApp(boolean kill) {
    	Intent applyIntent = new Intent(Common.MY_PACKAGE_NAME+".UPDATE_PERMISSIONS");
    	applyIntent.putExtra("action", "update_permissions");
    	applyIntent.putExtra("Package", mAppPkg);
		applyIntent.putExtra("Kill", kill);
		
    	getActivity().sendBroadcast(applyIntent, Common.MY_PACKAGE_NAME+".BROADCAST_PERMISSION");
		
	}

	private void showKillAppAlert(boolean on) {
		String s = on ? getString(R.string.kill_app_message, mAppName)
		                 : getString(R.string.kill_app_message_off, mAppName);
		new MaterialDialog.Builder(getActivity())
		.title(R.string.kill_app_dialog_title)
		.content(s)
		.positiveText(R.string.kill_app_now)
		.negativeText(android.R.string.cancel)
		.callback(new MaterialDialog.SimpleCallback() {
			@Override
			public void onPositive(DialogInterface dialog) {
				updateApp(true);
			}
		})
		.build().show();
		
		
	}
	
	/**
	 * Checks every package in every running process, not just each process name, so packages
	 * sharing a process are found too.
	 */
	private boolean isPkgRunning() {
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo app : apps) {
			if (app.pkgList != null) {
				for(String pkg : app.pkgList) {
					if (pkg.equals(mAppPkg)) {
						return true;
					}
				}
			}
		}		
		return false;
	}

	/**
	 * One listener serves the enable, bold, italic, color and force switches. The enable branch
	 * runs first, then the id switch below handles the others.
	 */
	final CompoundButton.OnCheckedChangeListener mSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			if (view == mEnableSwitch) {
					
					// When the limit is reached, the switch is unchecked again without this
					// listener, so no disable path runs for settings that never changed.
					if (isChecked && reachMaxApp()) {
						showAlert();
						view.setOnCheckedChangeListener(null);
						view.setChecked(false);
						view.setOnCheckedChangeListener(this);
						return;
					}
					
					// A setting that a pause moved to the backup prefs is put back on enable.
					if (isChecked && !mCurrentPref.contains(mAppPkg) && mBackupPref.contains(mAppPkg)) {
						mCurrentPref.edit().putString(mAppPkg, mBackupPref.getString(mAppPkg, null)).commit();
					}
					// Turning on sends an update only when a real font file is chosen. Turning off
					// always sends one, using the "off" wording.
					if (isChecked && mFontFile != null && ! "@/".equals(mFontFile)) {
						updateAppOrShowKillAppAlert();
					
					} else if (!isChecked) {
						updateAppOrShowKillAppAlert(false);
					}
					changeLayoutVisibility(isChecked);
			}
		
			// Bold and italic are combined with the current state of the other switch, so turning
			// bold on while italic is on saves BOLD_ITALIC.
			switch (view.getId()) {
			case R.id.font_style_bold_switch:
				saveSettingsWeight(isChecked, mItalicSwitch.isChecked());
				break;
			case R.id.font_style_italic_switch:
				saveSettingsWeight(mBoldSwitch.isChecked(), isChecked);
				break;
			case R.id.font_color_switch:
				saveSettingsColorForced(isChecked);
				updateAppOrShowKillAppAlert();
				break;
			// Saving the force flag re-reads the settings but sends no update broadcast.
			case R.id.force_switch:
				saveSettingsForced(isChecked);
				break;
			}
			
		} 
		
	};
	
	/**
	 * Turns a radio id into a Typeface style constant and saves it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.weight_radio0) {
			saveSettingsWeight(Typeface.NORMAL);
		} else if (checkedId == R.id.weight_radio1) {
			saveSettingsWeight(Typeface.BOLD);
		} else if (checkedId == R.id.weight_radio2) {
			saveSettingsWeight(Typeface.ITALIC);
		} else if (checkedId == R.id.weight_radio3) {
			saveSettingsWeight(Typeface.BOLD_ITALIC);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The font button is matched through its field's id, and the other buttons by resource id.
		if (mChangeFontButton.getId() == id) {
			showFontChooser();
		} else if (id == R.id.x_kill_btn) {
			killPackage(mAppPkg);
		} else if (id == R.id.x_Launch_btn) {
			launchApp();
		} else if (id == R.id.font_color_button) {
			pickFontColor();
		}
	}


	/**
	 * The force layout is hidden in every case. Only the enabled state of the controls follows
	 * isChecked.
	 */
	public void changeLayoutVisibility(boolean isChecked) {
    	mForceLayout.setVisibility(View.GONE);
		mChangeFontButton.setEnabled(isChecked);
		mPickColorView.setEnabled(isChecked);
		mColorSwitch.setEnabled(isChecked);
		mBoldSwitch.setEnabled(isChecked);
		mItalicSwitch.setEnabled(isChecked);
		if (UIUtils.hasTwoPanel(getActivity())) {
			mForceSwitch.setEnabled(isChecked);
		}
	}

	/**
	 * For example, bold on and italic off saves Typeface.BOLD (1). The update broadcast or prompt
	 * follows every save.
	 */
	protected void saveSettingsWeight(boolean bold, boolean italic) {
		if (bold && italic) {
			saveSettingsWeight(Typeface.BOLD_ITALIC);
		} else if (bold) {
			saveSettingsWeight(Typeface.BOLD);
		} else if (italic) {
			saveSettingsWeight(Typeface.ITALIC);
		} else {
			saveSettingsWeight(Typeface.NORMAL);
		}
		updateAppOrShowKillAppAlert();
	}

	
	protected void showAlert() {
		new MaterialDialog.Builder(getActivity())
		.title(R.string.xposed_reach_max_app_title)
		.content(R.string.xposed_reach_max_app)
		.positiveText(R.string.xposed_offer_btn)
		.negativeText(android.R.string.cancel)
		.callback(this)
		.build().show();
		
	}
	
	/**
	 * Free builds cap the number of entries in app_settings_pref at "max_a" (default 10). An entry
	 * the package already has does not count against it. With 10 entries and this package among
	 * them, max becomes 11 and 10 < 11 passes; a new package with 10 entries is refused. Entries
	 * for system packages live in main_pref and are not counted.
	 */
	private boolean reachMaxApp() {
		boolean reached = false;
		if (! Cons.IS_PRO) {
			int max = mMainPref.getInt("max_a", 10);
			int count = mAppPref.getAll().size();
			if (mAppPref.contains(mAppPkg)) {
				max++;
			}
			if (count >= max) {
				reached = true;
			}
		}
		return reached;
	}
	
	private void saveSettingsForced(boolean forced) {
		if (forced) {
			mForcePref.edit().putBoolean(mAppPkg, forced).commit();
		} else {
			mForcePref.edit().remove(mAppPkg).commit();
		}

		// Re-reads the stored string so the switches reflect the new flag.
		initPreferenceValues(mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1"));
	}

	/**
	 * Keeps the weight and color fields and replaces the file and name. For example,
	 * "a.ttf;1;A;-1" with ("b.ttf", "B") becomes "b.ttf;1;B;-1".
	 */
	private void saveSettingsFont(String fontfile, String name) {
		String[] raws = mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1").split(";");
		String weight = raws[1];
		String color = raws[3];
		String newValue = fontfile+ ';' +  weight  + ';' + name + ';' + color;
		mCurrentPref.edit().putString(mAppPkg, newValue).commit();
		initPreferenceValues(mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1"));
	}

	/**
	 * Replaces only the second field. For example, "a.ttf;0;A;-1" with BOLD_ITALIC becomes
	 * "a.ttf;3;A;-1".
	 */
	private void saveSettingsWeight(int weight) {
		String[] raws = mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1").split(";");
		String font = raws[0];
		String name = raws[2];
		String color = raws[3];
		String newValue = font+ ';' + weight + ';' + name + ';' + color;
		mCurrentPref.edit().putString(mAppPkg, newValue).commit();
		
		initPreferenceValues(mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1"));
	}
	
	private void killPackage(String packageToKill) {
		// The "android" package is never sent a kill. Other system packages such as systemui are
		// not excluded here.
		if (!packageToKill.equals("android")) {
			Intent applyIntent = new Intent(Common.MY_PACKAGE_NAME+".UPDATE_PERMISSIONS");
			applyIntent.putExtra("action", "update_permissions");
			applyIntent.putExtra("Package", packageToKill);
			applyIntent.putExtra("Kill", true);

			getActivity().sendBroadcast(applyIntent, Common.MY_PACKAGE_NAME+".BROADCAST_PERMISSION");
		}
	}

	private void showFontChooser() {
		Intent intent = new Intent(getActivity(), PickFontActivity.class);
		intent.putExtra("name_key", mFontName);
		// Request code 11 is checked in onActivityResult. The current name is passed so the picker
		// can show it.
		startActivityForResult(intent, 11);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects the result intent to carry both keys. An empty path or name leaves the settings
		// unchanged.
		if(resultCode==Activity.RESULT_OK && requestCode == 11) {
			String path = data.getStringExtra("path_key");
			String name = data.getStringExtra("name_key");
			if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
				saveSettingsFont(path, name);
				updateAppOrShowKillAppAlert();
			}
		}
	}
	
	
	@Override
	public void onPause() {
		// Runs before super so that the enable state is persisted while the views still exist.
		disableFontSettings();
		super.onPause();
	}

	/**
	 * With the switch off, the string goes to the backup and the current and force entries are
	 * removed; the "color" plus package flag stays. With the switch on, the backup is dropped. Any
	 * exception is ignored, including the one thrown when mEnableSwitch is still null in
	 * single-panel mode.
	 */
	private void disableFontSettings() {
		try {
			if (!mEnableSwitch.isChecked()) {
				String value = mCurrentPref.getString(mAppPkg, null);
				if (value != null) {
					mBackupPref.edit().putString(mAppPkg, value).commit();
				}
				mCurrentPref.edit().remove(mAppPkg).commit();
				mForcePref.edit().remove(mAppPkg).commit();
			} else {
				mBackupPref.edit().remove(mAppPkg).commit();
			}
		} catch (Exception e) {
		}
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only written when a switch exists. Otherwise onCreate keeps mEnabled false.
		if (mEnableSwitch != null) {
			outState.putBoolean("key_enabled", mEnableSwitch.isChecked());
		}
	}
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.app_font, menu);

		MenuItem switchItem = menu.findItem(R.id.enable_app_font);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int padding;
		// Converts 16dp to pixels. For example, a density of 2.0 gives 32 px of side padding.
		padding = (int) (16.0f * dm.density);
		mEnableSwitch = (SwitchCompat) MenuItemCompat.getActionView(switchItem);
		mEnableSwitch.setPadding(padding, 0, padding, 0);
		// The state is set before the listener is attached, so restoring it sends no update and
		// shows no limit dialog.
		mEnableSwitch.setChecked(mEnabled);
		mEnableSwitch.setOnCheckedChangeListener(mSwitchListener);
    }


    @Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		// Returning false leaves every menu item to other handlers.
		return false;
	}

	private void launchApp() {
		// Sends an update without a kill before launching, so the app picks up the settings as it
		// starts.
		Intent applyIntent = new Intent(Common.MY_PACKAGE_NAME+".UPDATE_PERMISSIONS");
		applyIntent.putExtra("action", "update_permissions");
		applyIntent.putExtra("Package", mAppPkg);
		applyIntent.putExtra("Kill", false);
		getActivity().sendBroadcast(applyIntent, Common.MY_PACKAGE_NAME+".BROADCAST_PERMISSION");
		try {
			Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(mAppPkg);
			startActivity(launchIntent);
		} catch (Exception e) {
			// Any failure in finding or starting the launch intent ends in this toast.
			UIUtils.Toast.makeText(getActivity(), R.string.launch_app_error, 300).show();
		}
	}

	private void initAd() {

		// Ads only appear in free builds when the user setting allows them. The interstitial is
		// loaded once here and shown later by displayInterstitial.
		if (!(Cons.IS_PRO) && Pref.showAds(getActivity())) {
			AdView mAdView = (AdView) getView().findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mAdView.setVisibility(View.VISIBLE);
			mShowInterstitial = Pref.showInterstitialAd(getActivity());
			if (mShowInterstitial) {
				interstitial = new InterstitialAd(getActivity());
				interstitial.setAdUnitId(getString(R.string.cpc_ad_unit_id));
				adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}

		}
	}

	public void displayInterstitial() {
		// Does nothing unless an interstitial was created and has finished loading.
		if (!Cons.IS_PRO && mShowInterstitial && interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onPositive(DialogInterface dialog) {
		showMyPoints();
	}

	/**
	 * Switches the fragment to another package. disableFontSettings runs while mAppPkg is still
	 * the old one, so the old package is saved first. mEnabled is reset so the new package's state
	 * comes only from its stored entry. The listener is detached so setupData's setChecked sends
	 * no update.
	 */
	public void updateApp(String pkg, String label) {
		mEnabled = false;
		disableFontSettings();
		mEnableSwitch.setOnCheckedChangeListener(null);
		initPkgInfo(pkg, label);
		setupData();
		mEnableSwitch.setOnCheckedChangeListener(mSwitchListener);
	}
	
	private void showMyPoints() {
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		startActivity(intent);
	}
	
	private void initColorTipsStatus() {
		boolean show = Pref.isShowColorTips(getActivity());
		mColorTipsView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void hideColorTips() {
		mColorTipsView.setVisibility(View.GONE);
		Pref.hideColorTipsView(getActivity());
	}

	private void pickFontColor() {
		int color = mFontColor;
		// White and transparent (0) both start the picker at black, so the start color is visible.
		if (color == Color.WHITE || color == 0) {
			color =  Color.BLACK;
		}
		// An existing dialog found by its tag is reused with new arguments instead of being added
		// twice.
		ColorPickerDialogFragment fragment = (ColorPickerDialogFragment) getFragmentManager().findFragmentByTag("pick_color");
		if (fragment == null) {
			fragment = ColorPickerDialogFragment.newInstance(color);
		} else {
			// Reuse the existing dialog, passing the current color
			Bundle args = new Bundle();
			args.putInt("color_key", color);
			fragment.setArguments(args);
		}
		fragment.setOnColorSelectedListener(this);
		fragment.show(getFragmentManager(), "pick_color");
	}
	
	/**
	 * Only toggles the flag. The caller sends the update afterwards.
	 */
	private void saveSettingsColorForced(boolean forced) {
		if (forced) {
			mForcePref.edit().putBoolean("color" + mAppPkg, forced).commit();
		} else {
			mForcePref.edit().remove("color" + mAppPkg).commit();
		}
	}
	
	private void setupCurrentColor() {
		// Draws the color swatch on the right side of the color button.
		Drawable drawable = new BitmapDrawable(getResources(), getPreviewBitmap());
		mPickColorView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}
	
	/**
	 * Replaces only the fourth field. For example, red (-65536) turns "a.ttf;1;A;-1" into
	 * "a.ttf;1;A;-65536".
	 */
	private void saveSettingsColor(int c) {
		String[] raws = mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1").split(";");
		String font = raws[0];
		String name = raws[2];
		String weight = raws[1];
		String color = String.valueOf(c);
		String newValue = font+ ';' + weight + ';' + name + ';' + color;
		mCurrentPref.edit().putString(mAppPkg, newValue).commit();
		initPreferenceValues(mCurrentPref.getString(mAppPkg, "@/;0;NONE;-1"));
	}

	private Bitmap getPreviewBitmap() {
		// For example, a density of 3.0 gives a 93 px square. White is drawn transparent, matching
		// the no-color meaning.
		int d = (int) (31 * mDensity);
		int color = mFontColor == Color.WHITE ? Color.TRANSPARENT : mFontColor;
		Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		int w = bm.getWidth();
		int h = bm.getHeight();
		// Fill the square with the color, leaving a two-pixel gray border
		for (int i = 0; i < w; i++) {
			// Walks only the cells with j >= i and mirrors each one, which relies on the bitmap
			// being square.
			for (int j = i; j < h; j++) {
				int c;
				if (i > 1 && j > 1 && i < w - 2 && j < h - 2) {
					c = color;
				} else {
					c = Color.GRAY;
				}
				bm.setPixel(i, j, c);
				if (i != j) {
					bm.setPixel(j, i, c);
				}
			}
		}
		return bm;
	}

	@Override
	public void onColorSelected(int color) {
		// The field is set before setupCurrentColor so the swatch shows the new color. The color
		// is then saved and the update is sent or prompted.
		mFontColor = color;
		setupCurrentColor();
		saveSettingsColor(color);
		updateAppOrShowKillAppAlert();
	}
	
 }
