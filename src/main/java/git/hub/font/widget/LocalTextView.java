/*
 * TextView that shows a comma-separated list of items, each converted through
 * Helpers.getLocalText. It paints a rounded, theme-colored pill behind every item before the text
 * itself is drawn. setRawText builds both the displayed string and the per-item array that onDraw
 * measures, so it has to run before the first draw.
 */
package git.hub.font.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import git.hub.font.paid.R;
import git.hub.font.utils.Helpers;
import git.hub.font.utils.ThemeUtil;

public class LocalTextView extends TextView {

	private RectF mBRect ;
	private Paint mBPaint;
	private float mRadius;

	private String[] mLocals;

	public LocalTextView(Context context) {
		super(context);
		init();
	}

	public LocalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public LocalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mBRect = new RectF();
		mBPaint = new Paint();
		mBPaint.setStyle(Paint.Style.FILL);
		mRadius = getResources().getDimension(R.dimen.local_bg_radius);
		int color = ThemeUtil.getThemeColor(getContext(),R.attr.local_background_color);
		mBPaint.setColor(color);
	}

	/**
	 * Example: "a,b" yields the text "  A    B  " and mLocals {" A ", " B "}, where A and B are
	 * the getLocalText results. Each pill string is one space narrower on each side than its
	 * padded slot in the text.
	 */
	public void setRawText(String rawText) {
		String[] raw = rawText.split(",");
		mLocals = new String[raw.length];
		StringBuilder sb = new StringBuilder();
		for (int i = 0;i < raw.length;i++) {
			String cs = Helpers.getLocalText(getContext(), raw[i]);
			sb.append("  ").append(cs).append("  ");
			mLocals[i]= (" " + cs + " ");
		}
		setText(sb.toString());
	}
	
	public void setTextBackgroundColor(int color) {
		mBPaint.setColor(color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final Paint paint = mBPaint;
		final TextPaint tp = getPaint();
		final RectF rect = mBRect;
		rect.setEmpty();
		rect.bottom = getHeight();
		// Pill positions are rebuilt from measured widths. The first pill starts one space in, and
		// each later pill starts two spaces after the previous pill's end, matching the two
		// trailing plus two leading spaces between items in the text.
		final float div = tp.measureText(" ");
		final String[] locals = mLocals;
		for (int i = 0;i < locals.length;i++) {
			float width = tp.measureText(locals[i]);
			rect.left =rect.right + div;
			rect.right = rect.left + width;
			canvas.drawRoundRect(rect, mRadius, mRadius, paint);
			rect.right += div;
		}
		// Drawing the pills before super.onDraw keeps the text on top of them.
		super.onDraw(canvas);
	}
}
