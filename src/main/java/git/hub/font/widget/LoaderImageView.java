/*
 * Compound view that inflates the progress_image layout into itself and keeps references to its
 * image and progress children. Only the image child is exposed, so callers can load content into
 * it. All three constructors funnel into the same setup, and the children are centered.
 */
package git.hub.font.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import git.hub.font.paid.R;

public class LoaderImageView extends RelativeLayout {
	private ImageView imageView;
	private Context context;
	private ProgressBar progressBar;

	public LoaderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		instantiate(context, attrs);
	}

	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		instantiate(context, attrs);
	}

	public LoaderImageView(Context context) {
		super(context);
		instantiate(context, null);
	}

	/**
	 * Inflation attaches the layout directly to this RelativeLayout, so the findViewById lookups
	 * below only find children after it runs.
	 */
	private void instantiate(Context context, AttributeSet attrSet) {
		LayoutInflater.from(context).inflate(R.layout.progress_image,
				this);
		this.context = context;
		this.imageView = ((ImageView) findViewById(R.id.imageView));
		this.progressBar = ((ProgressBar) findViewById(R.id.progress));
		setGravity(Gravity.CENTER);
	}

	public ImageView getImageView() {
		return imageView;
	}
}
