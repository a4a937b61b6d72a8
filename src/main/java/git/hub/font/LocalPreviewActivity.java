package git.hub.font;

import android.net.Uri;
import android.os.Bundle;

import git.hub.font.fragment.LocalPreviewFragment;
import git.hub.font.paid.R;

/**
 * Hosts the preview of a local font file: a .ttf/.otf file opened from another app (the intent's
 * data) or a file of the custom font folder (the "fonter_ttf_path" extra).
 */
public class LocalPreviewActivity extends UpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide fragment_container for the transaction below.
		setContentView(R.layout.activity_details);

		// The fragment is added only on first launch; after recreation the restored one is kept.
		if (savedInstanceState == null) {
			Uri uri = getIntent().getData();
			LocalPreviewFragment fragment;
			// A data URI wins over the extra. With neither, the fragment gets a null path.
			if (uri != null) {
				fragment = LocalPreviewFragment.newInstance(uri);
			} else {
				fragment = LocalPreviewFragment.newInstance(getIntent().getStringExtra(
						"fonter_ttf_path"));
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment).commit();
		}
	}

}
