/*
 * Lets the user trade points for a higher app allowance at 50 points per app. onClick checks the
 * entered number against mTotalPoints, records an accepted count and shows a non-cancelable
 * spinner. updateAppCounts, run on each resume, adds any recorded count to max_a in main_pref
 * (default 10) and displays the result. The content container starts invisible.
 */
package git.hub.font;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import git.hub.font.paid.R;
import git.hub.font.utils.UIUtils;

public class PointsActivity extends UpActivity implements View.OnClickListener {
	private EditText mExchagneNumberView;
	private Button mExchagneBtn;
	private View mContainerView;
	private TextView mCurrentAppView;
	private TextView mCurrentPointsView;
	private TextView mExchagneNoteView;

	private ProgressBar mProgressBar;
	private int mTotalPoints;
	private int mExchagneCounts;

	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		mContainerView = findViewById(R.id.fragment_container);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mContainerView.setVisibility(View.INVISIBLE);
		mCurrentAppView = (TextView) findViewById(R.id.apps_num);
		mCurrentPointsView = (TextView) findViewById(R.id.points_num);
		mExchagneNoteView = (TextView) findViewById(R.id.exchagne_note);

		mExchagneNumberView = (EditText) findViewById(R.id.exchagne_num);
		mExchagneBtn = (Button) findViewById(R.id.exchagne_button);
		mExchagneBtn.setOnClickListener(this);

		findViewById(R.id.get_points).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception from the update is printed and swallowed, so the resume still completes.
		try {
			updateAppCounts();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every click except get_points is handled as the exchange button; get_points itself does
		// nothing here.
		if (id != R.id.get_points) {
			String _n = mExchagneNumberView.getText().toString();
			// Empty or unparseable input leaves num at 0 and fails the positive check below; e.g.
			// asking for 3 apps needs at least 150 points.
			int num = 0;
			try {
				num = Integer.valueOf(_n);
			} catch (NumberFormatException e) {
			}
			if (num <= 0) {

				UIUtils.Toast
						.makeText(this, R.string.wrong_apps_number,
								100,
								R.id.fragment_container).show();
				mExchagneNumberView.setError(getString(R.string.wrong_apps_number));
			} else if (mTotalPoints < (num * 50)) {
				UIUtils.Toast
						.makeText(this, R.string.no_enough_points,
								100,
								R.id.fragment_container).show();
				mExchagneNumberView.setError(getString(R.string.no_enough_points));
			} else {
				mExchagneNumberView.setError(null);
				// Stored so that the next updateAppCounts adds it to max_a.
				mExchagneCounts=num;
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getString(R.string.exchanging));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();

			}
		}
	}

	/**
	 * With no stored value and a count of 3, 10 + 3 = 13 is committed and shown; with a count of 0
	 * the stored value is only displayed.
	 */
	protected void updateAppCounts() {
		SharedPreferences mMainPref = getSharedPreferences(
				"main_pref", Context.MODE_WORLD_READABLE);
		int _c = mMainPref.getInt("max_a",
				10);
		if (mExchagneCounts > 0){
			_c = _c + mExchagneCounts;
			mMainPref.edit().putInt("max_a", _c).commit();
		}
		mCurrentAppView.setText(String.valueOf(_c));
	}

}
