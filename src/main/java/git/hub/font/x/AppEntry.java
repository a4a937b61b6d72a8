/*
 * Row model for the app list. Real entries wrap an ApplicationInfo and lazily load their label and
 * icon through the owning loader's mPm. NULL is a sentinel row that carries only a label resource,
 * and the list uses it to reveal hidden apps.
 */
package git.hub.font.x;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import git.hub.font.paid.R;

public class AppEntry {

	public static final AppEntry NULL = new AppEntry(R.string.show_hiden_apps,null);

	private final AppLoader mLoader;
	private final ApplicationInfo mInfo;
	private String mLabel;
	private Drawable mIcon;
	private int mLabelRes;

	public AppEntry(AppLoader loader, ApplicationInfo info) {
		mLoader = loader;
		mInfo = info;
	}

	public AppEntry(int labelRes, Drawable icon) {
		this.mLabelRes = labelRes;
		this.mIcon = icon;
		this.mLoader = null;
		this.mInfo = null;
	}

	public String getLabel() {
		return mLabel;
	}
	
	public int getLabelRes(){
		return mLabelRes;
	}

	public String getPackageName() {
		return mInfo == null ? null : mInfo.packageName;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	@Override
	public String toString() {
		return mLabel;
	}

	/**
	 * The label and icon are each loaded once and cached. Both loaders need an entry built with
	 * the loader constructor, because the sentinel has no mInfo or loader. getLabel returns null
	 * until this has run.
	 */
	public void loadLabel(Context context) {
		if (mLabel == null) {
			mLabel = mInfo.loadLabel(mLoader.mPm).toString().trim();
		}
	}

	public void loadIcon(Context context) {
		if (mIcon == null) {
			mIcon = mInfo.loadIcon(mLoader.mPm);
		}
	}
}
