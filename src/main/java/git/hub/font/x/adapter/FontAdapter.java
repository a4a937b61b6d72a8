/*
 * Feeds a font list view. update() builds a new list on a worker thread: provider download rows,
 * sorted by name with Collator, followed by .ttf files found in the font folder from Pref. It then
 * posts that list to the Handler, which swaps it into the shown list and notifies the view.
 * getView colours the row whose name equals the given font name and asks the TypefaceFetcher to
 * render the title in that font.
 */
package git.hub.font.x.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadSelection;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.utils.ThemeUtil;
import git.hub.font.utils.Tools;
import git.hub.font.x.utils.TTFParser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FontAdapter extends BaseAdapter {

	static class FontViewHolder {

		TextView title;
		TextView msg;

		ViewGroup background;
	}

	private Context mContext;
	protected List<Download> mFontsList = null;
	/**
	 * This is the list the adapter shows; it is only cleared and refilled inside the Runnable
	 * posted to mHandler.
	 */
	protected List<Download> mFilteredFontsList = new LinkedList<Download>();
	private TypefaceFetcher mFetcher;
	private String mFontName;
	private LayoutInflater mLayoutInflater;

	private Handler mHandler;

	/**
	 * When true, getView skips loading typefaces into rows.
	 */
	private boolean mUpdating = false;

	@SuppressLint("WorldReadableFiles")
	public FontAdapter(Context context, String fontName,
					   TypefaceFetcher fetcher) {
		mContext = context;
		mFontName = fontName;
		mFetcher = fetcher;
		// new Handler() binds to the constructing thread's Looper, so the adapter must be built on
		// a Looper thread, usually the main one.
		mHandler = new Handler();
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds the new list on a background thread; the posted notify puts it in place on the
	 * calling thread.
	 */
	public void update(final View progressbar) {
		mUpdating = false;
		// The folder is read before the worker starts, so the thread uses the value at call time.
		final String dir = Pref.getFontDir(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// One refill runs at a time; getCount and getItem read only the list that the
				// posted notify puts in place.
				synchronized (mFilteredFontsList) {
					ArrayList<Download> items = getAllDownloadFonts();
					// Only provider entries are sorted; local files are appended afterwards in
					// listFiles order, e.g. provider "B","A" become "A","B" and then the local
					// files.
					Collections.sort(items, new Comparator<Download>() {

						@Override
						public int compare(Download lhs, Download rhs) {
							return Collator.getInstance().compare(lhs.name, rhs.name);
						}
					});
					File d = new File(dir);
					// listFiles returns null when the folder is missing or unreadable, which
					// leaves just the provider entries.
					File[] files = d.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							// .otf files are not listed here, so local entries from this scan
							// always report isOtf false.
							return name.endsWith(".ttf") || name.endsWith(".TTF");
						}
					});

					if (files != null) {
						TTFParser parser = new TTFParser();
						for (File file : files) {
							try {
								String ttfPath = file.getAbsolutePath();

								parser.parse(ttfPath);
								String name = parser.getFontName();

								// Falls back to the file name, e.g. "Foo.ttf", when the font has
								// no readable name.
								if (name == null) {
									name = file.getName();
								}

								Download item = new Download(name, ttfPath);
								items.add(item);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Both posts run in order on the handler thread, so the list is swapped before
					// the progress bar is hidden.
					notifyDataSetChangedOnHandler(items);
					toggleProgressBarVisible(progressbar, false);
				}
			}
		}).start();
	}

	private void toggleProgressBarVisible(final View v, final boolean visible) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (v != null) {
					v.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	protected ArrayList<Download> getAllDownloadFonts() {
		ContentResolver cr = mContext.getContentResolver();
		DownloadSelection selections = new DownloadSelection();
		// Limits the query to rows whose status column equals 5.
		selections.status(5);
		ArrayList<Download> downloads = new ArrayList<Download>();
		Cursor c = cr.query(DownloadColumns.CONTENT_URI, null,
				selections.sel(), selections.args(), null);
		// An empty or null cursor yields an empty list.
		if (c != null && c.moveToFirst()) {
			do {
				Download down = new Download(c);
				downloads.add(down);
			} while (c.moveToNext());
		}
		// Errors on close are ignored so the loaded list is still returned.
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}

		return downloads;
	}

	private void notifyDataSetChangedOnHandler(final List<Download> items) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mFilteredFontsList.clear();
				mFilteredFontsList.addAll(items);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return mFilteredFontsList.size();
	}

	@Override
	public Download getItem(int position) {
		return mFilteredFontsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Download does not override hashCode, so ids are identity hashes and change after each
		// refill creates new objects.
		return mFilteredFontsList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final FontViewHolder holder;
		if (convertView != null) {
			holder = (FontViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.xposed_font_list_item, parent, false);

			holder = new FontViewHolder();
			holder.title = (TextView) convertView.findViewById(android.R.id.title);
			holder.msg = (TextView) convertView.findViewById(android.R.id.message);
			holder.background = (ViewGroup) convertView.findViewById(R.id.bg);

			convertView.setTag(holder);
		}

		final Download fontItem = getItem(position);

		int normalStateColor = ThemeUtil.getThemeColor(mContext, R.attr.fonter_content_color_secondary);
		int selectedStateColor = ThemeUtil.getThemeColor(mContext, R.attr.fonter_color_primary);

		if (mFontName != null && mFontName.equals(fontItem.name)) {
			holder.title.setTextColor(selectedStateColor);
		} else {
			holder.title.setTextColor(normalStateColor);
		}

		holder.title.setText(fontItem.name);
		// A recycled row may still carry the previous font; resetting it shows the default
		// typeface until the fetcher finishes.
		holder.title.setTypeface(null);

		String fontToLoad;
		// Custom rows show their file path under the title; downloaded rows hide that line and
		// load the preview font that Tools derives from preUrl.
		if(fontItem.isCustom){
			fontToLoad = fontItem.ttf;
			holder.msg.setText(fontItem.ttf);
			holder.msg.setVisibility(View.VISIBLE);
		}else {
			holder.msg.setVisibility(View.GONE);
			fontToLoad = fontItem.getApkFilePath(mContext);
			fontToLoad = Tools.getPreviewFontUrl(fontItem.preUrl);
		}
		if(!mUpdating) {
			mFetcher.loadImage(fontToLoad, holder.title);
		}
		return convertView;
	}
}
