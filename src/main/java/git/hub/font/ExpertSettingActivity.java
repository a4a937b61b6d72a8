/*
 * Hosts an ExpertSettingFragment, adding it on first creation and looking it up after recreation.
 */
package git.hub.font;

import android.os.Bundle;

import git.hub.font.fragment.ExpertSettingFragment;
import git.hub.font.paid.R;

public class ExpertSettingActivity extends UpActivity {

	ExpertSettingFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_setting);

		// Adding it again after recreation would stack a second copy over the restored one.
		if (savedInstanceState == null) {
			mFragment = new ExpertSettingFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mFragment).commit();
		} else {
			mFragment = (ExpertSettingFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
	}

}
