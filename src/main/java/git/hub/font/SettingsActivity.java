package git.hub.font;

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
			mSettingsFragment = (SettingsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
	}

	public void updateDonatePreference() {
		if (mSettingsFragment != null) {
			mSettingsFragment.updateDonatePreference();
		}
	}

}
