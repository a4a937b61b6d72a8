/*
 * Shows one emoji, passed in the "extra_emoji" extra, in an EmojiDetailsFragment, and closes if
 * the extra is missing.
 */
package git.hub.font;

import android.os.Bundle;

import git.hub.font.adapter.Emoji;
import git.hub.font.fragment.EmojiDetailsFragment;
import git.hub.font.paid.R;

public class EmojiPreviewActivity extends UpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoji_preview);
	Emoji emoji = (Emoji) getIntent().getSerializableExtra("extra_emoji");
	if (emoji == null) {
		finish();
	} else {
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null) {
		EmojiDetailsFragment fragment = EmojiDetailsFragment.newInstance(emoji);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragment).commit();
		}
	}
	}

}
