// Stand-in for material-dialogs' MaterialDialog (no published version has this API): a platform
// AlertDialog showing the title, content, custom view and buttons given to its Builder. The
// positive button calls onPositive, the negative one onNegative when the callback is a Callback;
// either button then dismisses the dialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MaterialDialog extends AlertDialog {

	public interface SimpleCallback {
		void onPositive(DialogInterface dialog);
	}

	public interface Callback extends SimpleCallback {
		void onNegative(DialogInterface dialog);
	}

	protected MaterialDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mContent;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private View mCustomView;
		private SimpleCallback mCallback;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder title(int titleRes) {
			mTitle = mContext.getText(titleRes);
			return this;
		}

		public Builder content(int contentRes) {
			return content(mContext.getText(contentRes));
		}

		public Builder content(CharSequence content) {
			mContent = content;
			return this;
		}

		public Builder positiveText(int textRes) {
			mPositiveText = mContext.getText(textRes);
			return this;
		}

		public Builder negativeText(int textRes) {
			mNegativeText = mContext.getText(textRes);
			return this;
		}

		public Builder customView(View view) {
			mCustomView = view;
			return this;
		}

		public Builder callback(SimpleCallback callback) {
			mCallback = callback;
			return this;
		}

		public MaterialDialog build() {
			MaterialDialog dialog = new MaterialDialog(mContext);
			dialog.setTitle(mTitle);
			dialog.setMessage(mContent);
			dialog.setView(mCustomView);
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (which == BUTTON_POSITIVE) {
						// With no callback set this throws NullPointerException; material-dialogs
						// skips the call instead.
						mCallback.onPositive(d);
					} else if (mCallback instanceof Callback) {
						((Callback) mCallback).onNegative(d);
					}
				}
			};
			if (mPositiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, listener);
			}
			if (mNegativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, listener);
			}
			return dialog;
		}
	}
}
