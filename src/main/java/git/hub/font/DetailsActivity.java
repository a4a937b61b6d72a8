/*
 * Shows a font's details in a DetailsFragment that receives every intent extra. The "downloads"
 * flag chooses between the download table and the font table for the content URI. Back presses run
 * the fragment's exit animation before the activity finishes, and finishing is done without a
 * transition.
 */
package git.hub.font;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import git.hub.font.fragment.DetailsFragment;
import git.hub.font.paid.R;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.font.FontColumns;
import git.hub.font.utils.UIUtils;

public class DetailsActivity extends UpActivity {

	DetailsFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		boolean download = getIntent().getBooleanExtra("downloads", false);
		long id = getIntent().getLongExtra("id", -1L);
		// -1 is the default when no "id" extra exists. finish() only schedules closing, so the
		// rest of onCreate still runs.
		if (id == -1L) {
			UIUtils.Toast.makeText(this, R.string.error_try_again, 0, R.id.fragment_container).show();
			finish();
		}
		Uri uri = null;
		if (download) {
			uri = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, id);
		} else {
			uri = ContentUris.withAppendedId(FontColumns.CONTENT_URI, id);
		}
		
		// On first creation the fragment is added. After recreation the fragment manager has
		// already restored it, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			mFragment = DetailsFragment.newInstance(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mFragment).commit();
		} else {
			mFragment = (DetailsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void finish() {
        super.finish();
        // Passing 0 for both arguments turns off the closing transition.
        overridePendingTransition(0, 0);
    }
	
	@Override
	public void onBackPressed() {
		// The activity finishes only when the fragment calls the Runnable after its exit
		// animation.
		mFragment.runExitAnimation(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
			
		});
	}

}
