package com.lanvozo.lockphotos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of equal tab titles, one per page of a ViewPager. Tapping a title switches to its page,
 * and the current tab is underlined in the colour the TabColorizer gives for it.
 */
public class SlidingTabLayout extends LinearLayout {

	public interface TabColorizer {
		int getTabColor(int position);
	}

	private static final int TAB_PADDING_DIPS = 16;
	private static final int TAB_TEXT_SIZE_SP = 14;
	private static final int INDICATOR_THICKNESS_DIPS = 3;
	private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

	private final int indicatorThickness;
	private final Paint indicatorPaint = new Paint();

	private ViewPager viewPager;
	private TabColorizer tabColorizer;
	private int selectedPosition;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			invalidate();
		}
	};

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// A LinearLayout skips onDraw unless told otherwise.
		setWillNotDraw(false);
		indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		this.tabColorizer = tabColorizer;
		invalidate();
	}

	/**
	 * Builds one tab per page from the adapter's page titles, so the pager needs its adapter
	 * first.
	 */
	public void setViewPager(ViewPager viewPager) {
		removeAllViews();

		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageListener);
			populateTabStrip();
			pageListener.onPageSelected(viewPager.getCurrentItem());
		}
	}

	private TextView createTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.WHITE);
		// setSingleLine replaces the transformation, so the capitals come after it.
		textView.setSingleLine(true);
		textView.setAllCaps(true);

		// Side padding only: the strip's height leaves no room above and below the title.
		int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return;
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tabView = createTabView(getContext());
			tabView.setText(adapter.getPageTitle(i));

			final int position = i;
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});

			// Equal shares of the strip's width.
			addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selectedPosition < 0 || selectedPosition >= getChildCount()) {
			return;
		}

		View selectedTitle = getChildAt(selectedPosition);
		indicatorPaint.setColor(tabColorizer != null
				? tabColorizer.getTabColor(selectedPosition) : DEFAULT_INDICATOR_COLOR);
		int height = getHeight();
		canvas.drawRect(selectedTitle.getLeft(), height - indicatorThickness, selectedTitle.getRight(),
				height, indicatorPaint);
	}
}
