/*
 * Shows ManageSpaceFragment in the details layout, with the theme, orientation and up button set
 * by UpActivity; the fragment is added only on a fresh start because the FragmentManager restores
 * it after recreation.
 */
package git.hub.font;

import android.os.Bundle;

import git.hub.font.fragment.ManageSpaceFragment;
import git.hub.font.paid.R;

public class ManageSpaceActivity extends UpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_details);

		if (savedInstanceBundle == null) {
			ManageSpaceFragment fragment = new ManageSpaceFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment).commit();

		}
	}

}
