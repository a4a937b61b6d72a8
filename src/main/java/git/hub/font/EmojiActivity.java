/*
 * Hosts the emoji list and shows the clicked emoji in a details fragment. The first click adds
 * that fragment and later clicks update it in place.
 */
package git.hub.font;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import git.hub.font.adapter.Emoji;
import git.hub.font.fragment.EmojiDetailsFragment;
import git.hub.font.fragment.EmojiListFragment;
import git.hub.font.paid.R;

public class EmojiActivity extends BaseActivity implements EmojiListFragment.OnEmojiClickListener {

	private EmojiListFragment mFragment;
	private EmojiDetailsFragment mDetailsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the list fragment already exists, so it is only added when the lookup
		// gives null.
		mFragment = (EmojiListFragment) fm.findFragmentById(R.id.fragment_container);
		if (mFragment == null) {
			mFragment = new EmojiListFragment();
			fm.beginTransaction().add(R.id.fragment_container, mFragment).commit();
		}
		// Null until an emoji has been clicked or a details fragment has been restored.
		mDetailsFragment = (EmojiDetailsFragment) fm.findFragmentById(R.id.details_fragment);
		overridePendingTransition(0, 0);
	}

	@Override
	protected int getSelfNavDrawerItem() {
		// Reports 1 as this screen's navigation drawer item.
		return 1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without any action.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(Emoji emoji) {
		// A details fragment restored after recreation was found in onCreate and is updated too.
		if (mDetailsFragment == null) {
			mDetailsFragment = EmojiDetailsFragment.newInstance(emoji);
			// The new fragment gets the emoji through newInstance.
			getSupportFragmentManager().beginTransaction().add(R.id.details_fragment, mDetailsFragment).commit();
		} else {
			mDetailsFragment.updateEmoji(emoji);
		}
	}

}
