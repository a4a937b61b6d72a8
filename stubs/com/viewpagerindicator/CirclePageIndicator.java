// Stand-in for ViewPagerIndicator's CirclePageIndicator with this app's setTexts (no published
// version has it): one dot per page of the pager it follows, the current one filled, and the
// current page's label under the dots.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;
	private String[] mTexts;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Radius and colour are fixed here (a 3 dp radius, gray outline and fill), while the library's
	 * class reads them from the view's XML attributes.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(density);
		mPaint.setTextSize(12 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setTexts(String[] texts) {
		mTexts = texts;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (getPaddingTop() + 4 * mRadius + mPaint.getFontSpacing() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float step = 3 * mRadius;
		float x = getWidth() / 2f - step * (count - 1) / 2f;
		float y = getPaddingTop() + mRadius * 2;
		for (int i = 0; i < count; i++) {
			mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * step, y, mRadius, mPaint);
		}
		if (mTexts != null && mCurrentPage < mTexts.length) {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(mTexts[mCurrentPage], getWidth() / 2f,
					y + 2 * mRadius - mPaint.ascent(), mPaint);
		}
	}

	/**
	 * Left empty, so the filled dot only jumps when a page is selected, instead of sliding along
	 * with the scroll as it does in the library.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
