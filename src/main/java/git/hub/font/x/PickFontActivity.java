package git.hub.font.x;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import git.hub.font.UpActivity;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.x.adapter.Download;
import git.hub.font.x.adapter.FontAdapter;

/**
 * Lists the ready downloads and the files of the custom font folder; a click returns the font's
 * file in "path_key" and its name in "name_key". The font named by the "name_key" extra is
 * highlighted.
 */
public class PickFontActivity extends UpActivity implements AdapterView.OnItemClickListener {

	private TypefaceFetcher mFetcher;
	private FontAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		ListView list = new ListView(this);
		ProgressBar progressBar = new ProgressBar(this);
		layout.addView(list);
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		// One fetcher for this screen. The lifecycle calls below tie its flags and cache to the
		// activity.
		mFetcher = new TypefaceFetcher(this);
		mAdapter = new FontAdapter(this, getIntent().getStringExtra("name_key"), mFetcher);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mAdapter.update(progressBar);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Download item = mAdapter.getItem(position);
		Intent data = new Intent();
		// A download's path prefers its Chinese file and falls back to the English one.
		data.putExtra("path_key", item.isCustom ? item.ttf : item.getApkFilePath(this));
		data.putExtra("name_key", item.name);
		// Only a click sets a result. Backing out leaves RESULT_CANCELED with no data.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending preview loads end without work while the screen is hidden, and onResume lets new
		// ones run.
		mFetcher.setExitTasksEarly(true);
		mFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the memory cache; the files in the disk cache stay.
		mFetcher.closeCache();
	}
}
