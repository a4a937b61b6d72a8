/*
 * Builds the list of emoji fonts from the parallel arrays in Cons.Emoji and shows it with a banner
 * ad as footer. A tap either hands the emoji to the host activity, in two-pane layouts, or opens
 * EmojiPreviewActivity with the emoji as an extra. The host activity must implement
 * OnEmojiClickListener, because onActivityCreated casts it.
 */
package git.hub.font.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import git.hub.font.EmojiPreviewActivity;
import git.hub.font.adapter.Emoji;
import git.hub.font.adapter.EmojiAdapter;
import git.hub.font.paid.R;
import git.hub.font.utils.Cons;
import git.hub.font.utils.UIUtils;

public class EmojiListFragment extends ListFragment {

    private OnEmojiClickListener mListener;
    private EmojiAdapter mAdapter;
    /**
     * Built once in onCreate; index i of every Cons.Emoji array describes the same emoji.
     */
    private Emoji[] mEmojis;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        // Single choice is used only in two-pane mode, so the selected row stays highlighted
        // beside its details.
        if (UIUtils.hasTwoPanel(getActivity())) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // The footer is added before setListAdapter, as platforms before 4.4 require.
        AdView ad = new AdView(getActivity());
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        ad.setAdSize(AdSize.BANNER);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        ad.setLayoutParams(params);
        listView.addFooterView(ad);
        // mAdapter was made in onCreate, which runs before onViewCreated.
        setListAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host activity that does not implement OnEmojiClickListener makes this cast throw
        // ClassCastException.
        mListener = (OnEmojiClickListener) getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loop is bounded by NAMES, so each other Cons.Emoji array must be at least as long or
        // indexing throws.
        int length = Cons.Emoji.NAMES.length;
        mEmojis = new Emoji[length];
        for (int i = 0; i < length; i++) {
            Emoji font = new Emoji();
            font.name = Cons.Emoji.NAMES[i];
            font.size = Cons.Emoji.SIZES[i];
            font.key = Cons.Emoji.KEY[i];
            font.url = Cons.Emoji.URLS[i];
            font.tUrl = Cons.Emoji.T_URLS[i];
            mEmojis[i] = font;
        }
        mAdapter = new EmojiAdapter(getActivity(), R.layout.emoji_list_item, mEmojis);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (UIUtils.hasTwoPanel(getActivity())) {
            int mode = l.getChoiceMode();
            // Restores single choice if the mode has changed, and checks the tapped row so the
            // highlight follows the selection.
            if (mode != ListView.CHOICE_MODE_SINGLE) {
                l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                l.setItemChecked(position, true);
            }
            showEmojiDetails(l, position);
        } else {
            startDetails(l, position);
        }
    }

    private void showEmojiDetails(ListView l, int position) {
        if (mListener != null) {
            Emoji emoji = (Emoji) l.getItemAtPosition(position);
            mListener.onClick(emoji);
        }
    }

    private void startDetails(ListView l, int position) {
        try {
            final Intent intent = new Intent(getActivity(), EmojiPreviewActivity.class);
            Emoji emoji = (Emoji) l.getItemAtPosition(position);
            // The emoji travels as a Serializable extra under the same key that
            // EmojiDetailsFragment uses for its argument.
            intent.putExtra("extra_emoji", emoji);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.Toast.makeText(getActivity(), R.string.error_occurred,
                    100, R.id.fragment_container).show();
        }
    }

    public interface OnEmojiClickListener {
        void onClick(Emoji emoji);
    }

}
