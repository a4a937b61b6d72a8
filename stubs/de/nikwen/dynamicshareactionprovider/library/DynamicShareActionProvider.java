// Stand-in for DynamicShareActionProvider (published as source only): its view is a share button
// whose click builds an ACTION_SEND intent of the given type and hands it to the listener, which
// fills it in and starts it later.
package de.nikwen.dynamicshareactionprovider.library;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.view.View;
import android.widget.ImageButton;

public class DynamicShareActionProvider extends ActionProvider {

	public interface OnShareLaterListener {
		void onShareClick(Intent shareIntent);
	}

	private String mType;
	private OnShareLaterListener mListener;

	public DynamicShareActionProvider(Context context) {
		super(context);
	}

	public void setShareDataType(String type) {
		mType = type;
	}

	public void setOnShareLaterListener(OnShareLaterListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateActionView() {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(android.R.drawable.ic_menu_share);
		button.setContentDescription("Share");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onShareClick(new Intent(Intent.ACTION_SEND).setType(mType));
			}
		});
		return button;
	}
}
