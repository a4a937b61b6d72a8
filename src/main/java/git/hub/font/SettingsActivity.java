/*
 * Hosts SettingsFragment in the details layout and keeps a reference to it, either newly added or
 * looked up from the container after recreation. Activity results are forwarded to the fragment,
 * and updateDonatePreference delegates to it when it is present.
 */
package git.hub.font;

import android.content.Intent;
import android.os.Bundle;

import git.hub.font.fragment.SettingsFragment;
import git.hub.font.paid.R;

public class SettingsActivity extends UpActivity {
	private SettingsFragment mSettingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_details);

		if (savedInstanceBundle == null) {
			mSettingsFragment = new SettingsFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mSettingsFragment).commit();

		} else {
			// After recreation the FragmentManager has already restored the fragment, so it is
			// looked up rather than adding a second one.
			mSettingsFragment = (SettingsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BillingHelper's purchase result (request 10001) comes back to this activity
		mSettingsFragment.onActivityResult(requestCode, resultCode, data);
	}

	public void updateDonatePreference() {
		if (mSettingsFragment != null) {
			mSettingsFragment.updateDonatePreference();
		}
	}

}
