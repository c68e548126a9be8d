/*
 * Draws a horizontal row of dots, one per page of the attached pager's adapter, and fills the dot
 * of the current page while the others are outlined. setViewPager registers this view as the
 * pager's page-change listener and copies its current item. After that, onPageSelected updates
 * currentPage and redraws. All three page callbacks are passed on to the optional listener. Sizes
 * are in density-independent pixels, and onMeasure and onDraw read the page count at the time they
 * run, so a pager with no adapter, or no pager at all, gives zero dots.
 */
package com.lanvozo.lockphotos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the pager's adapter. The current page's dot is filled and the
 * others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Paints the current page's dot. onDraw grows its radius by half the stroke width so it
	 * reaches the outer edge of the outlined dots.
	 */
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Radius is 4dp and the gap between the outer edges of neighbouring dots is 8dp. At density 2
	 * these are 8px and 16px, with a 2px stroke.
	 */
	private float radius;
	private float gap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		gap = 8 * density;

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(density);
	}

	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Removing first keeps repeated calls from registering this indicator twice.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(this);
			currentPage = viewPager.getCurrentItem();
		} else {
			currentPage = 0;
		}
		// The page count sets the width, so measure again.
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		float stroke = strokePaint.getStrokeWidth();
		// Each dot takes 2*radius+stroke so the outline is not clipped. With 3 pages, radius 8,
		// stroke 2, gap 16 and no padding, the width is 3*18 + 2*16 = 86px. Math.max keeps zero
		// pages from subtracting a gap.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ count * (2 * radius + stroke) + Math.max(0, count - 1) * gap);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
		// resolveSize lets an exact parent size, or a smaller at-most limit, win over the size the
		// dots want.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}

		float stroke = strokePaint.getStrokeWidth();
		// Distance between neighbouring centres. With the numbers above it is 18 + 16 = 34px.
		float step = 2 * radius + stroke + gap;
		float rowWidth = count * (2 * radius + stroke) + (count - 1) * gap;

		// The row is centred inside the padding.
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The first centre is the row's left edge plus radius plus half the stroke. If the view is
		// narrower than the row, innerWidth - rowWidth is negative and the row spills past both
		// sides equally.
		float firstX = getPaddingLeft() + (innerWidth - rowWidth) / 2 + radius + stroke / 2;
		float cy = getPaddingTop() + innerHeight / 2;

		for (int i = 0; i < count; i++) {
			float cx = firstX + i * step;
			// A currentPage outside 0..count-1 matches no dot, so every dot is drawn outlined.
			if (i == currentPage) {
				canvas.drawCircle(cx, cy, radius + stroke / 2, fillPaint);
			} else {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
	}
}
