/*
 * mData holds every entry and mShown holds the rows on screen. setData and setShowAll rebuild
 * mShown through select with the last published constraint, while the filter runs select off the
 * main thread and swaps its list in on publish. Hidden-app checks ask the PackageManager once per
 * entry on each select.
 */
package git.hub.font.x.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import git.hub.font.x.AppEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of app icon and label. Until setShowAll(true), system apps other than "android" and
 * "com.android.systemui" are hidden and the AppEntry.NULL row ends the list; the filter matches
 * the label or the package name, ignoring case.
 */
public class AppAdapter extends BaseAdapter implements Filterable {

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * The list passed to setData is kept as given, not copied.
	 */
	private List<AppEntry> mData = new ArrayList<AppEntry>();
	private List<AppEntry> mShown = new ArrayList<AppEntry>();
	/**
	 * Kept so that new data or a showAll change keeps the current filter text.
	 */
	private CharSequence mConstraint;
	private boolean mShowAll = false;
	private Filter mFilter;

	public AppAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<AppEntry> data) {
		mData = data == null ? new ArrayList<AppEntry>() : data;
		refresh();
	}

	public void setShowAll(boolean showAll) {
		mShowAll = showAll;
		refresh();
	}

	private void refresh() {
		mShown = select(mConstraint);
		notifyDataSetChanged();
	}

	private List<AppEntry> select(CharSequence constraint) {
		// Both sides are lowercased in the default locale, and a null constraint skips text
		// matching; for example, query cam keeps label Camera or package com.x.camera.
		String query = constraint == null ? null : constraint.toString().toLowerCase(Locale.getDefault());
		List<AppEntry> result = new ArrayList<AppEntry>();
		for (AppEntry entry : mData) {
			if (!mShowAll && isHidden(entry)) {
				continue;
			}
			if (query != null && !entry.getLabel().toLowerCase(Locale.getDefault()).contains(query)
					&& !entry.getPackageName().toLowerCase(Locale.getDefault()).contains(query)) {
				continue;
			}
			result.add(entry);
		}
		// The NULL row is added even when nothing matched, so in this mode the count never drops
		// below 1.
		if (!mShowAll) {
			result.add(AppEntry.NULL);
		}
		return result;
	}

	private boolean isHidden(AppEntry entry) {
		String pkg = entry.getPackageName();
		if ("android".equals(pkg) || "com.android.systemui".equals(pkg)) {
			return false;
		}
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(pkg, 0);
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public AppEntry getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever mShown is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.activity_list_item, parent, false);
		}
		AppEntry entry = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
		TextView label = (TextView) convertView.findViewById(android.R.id.text1);
		// The NULL row is found by reference and shows a label resource instead of loaded text.
		if (entry == AppEntry.NULL) {
			label.setText(entry.getLabelRes());
		} else {
			// Icons are loaded only when a row is bound, not during select.
			entry.loadIcon(mContext);
			label.setText(entry.getLabel());
		}
		icon.setImageDrawable(entry.getIcon());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on the filter's worker thread; mShown is replaced only in
					// publishResults on the main thread.
					List<AppEntry> list = select(constraint);
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Storing the constraint lets later refresh calls reapply it.
					mConstraint = constraint;
					mShown = (List<AppEntry>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
