/*
 * Hosts TwitterFragment and replaces UpActivity's plain finish on up with navigation to the
 * declared parent activity, rebuilding the back stack when NavUtils says the task must be
 * recreated.
 */
package git.hub.font;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import git.hub.font.fragment.TwitterFragment;
import git.hub.font.paid.R;

public class TwitterActivity extends UpActivity {
	TwitterFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		// Added only on a fresh start; after recreation the restored fragment is fetched from the
		// container.
		if (savedInstanceState == null) {
			mFragment = new TwitterFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mFragment).commit();

		} else {
			mFragment = (TwitterFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean result = false;
		if (itemId == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(TwitterActivity.this);
			// True when this activity runs in a task other than the app's own; the parent chain is
			// then started as a new task, otherwise the existing parent is returned to.
			if (NavUtils.shouldUpRecreateTask(TwitterActivity.this, upIntent)) {
				TaskStackBuilder.create(TwitterActivity.this)
						.addNextIntentWithParentStack(upIntent)
						.startActivities();
			} else {
				NavUtils.navigateUpTo(TwitterActivity.this, upIntent);
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
