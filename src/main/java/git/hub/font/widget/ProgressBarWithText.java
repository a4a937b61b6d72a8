/*
 * Layout pairing a progress bar with two text labels, inflated from alert_dialog_progress into
 * this view; the setters forward straight to those children. The child references are only
 * assigned in onFinishInflate, which the framework calls when this view is created from XML, so
 * the setters rely on that path.
 */
package git.hub.font.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import git.hub.font.paid.R;

public class ProgressBarWithText extends RelativeLayout {
	private ProgressBar mProgressBar;
	private TextView mProgressLeft;
	private TextView mProgressRight;

	public ProgressBarWithText(Context context) {
		super(context);
		init();
	}

	public ProgressBarWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressBarWithText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.alert_dialog_progress, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressLeft = (TextView) findViewById(R.id.progress_percent);
		mProgressRight = (TextView) findViewById(R.id.progress_number);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	public void setIndeterminate(boolean indeter) {
		mProgressBar.setIndeterminate(indeter);
	}

	public void setRightText(String right) {
		mProgressRight.setText(right);
	}
	/**
	 * An int argument is treated by TextView.setText as a string resource id, not a number to
	 * display. The same holds for setLeftText(int).
	 */
	public void setRightText(int right) {
		mProgressRight.setText(right);
	}

	public void setLeftText(String left) {
		mProgressLeft.setText(left);
	}
	public void setLeftText(int left) {
		mProgressLeft.setText(left);
	}
}
