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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tab titles, one per page of a ViewPager. Tapping a title switches to its page, and
 * the current tab is underlined in the colour the TabColorizer gives for it. The underline follows
 * the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getTabColor(int position);
	}

	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_PADDING_DIPS = 16;
	private static final int TAB_TEXT_SIZE_SP = 14;

	private final TabStrip tabStrip;
	private final int titleOffset;

	private ViewPager viewPager;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < 0 || position >= tabStrip.getChildCount()) {
				return;
			}
			tabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTab = tabStrip.getChildAt(position);
			int extraOffset = selectedTab != null ? (int) (positionOffset * selectedTab.getWidth()) : 0;
			scrollToTab(position, extraOffset);
		}

		@Override
		public void onPageSelected(int position) {
			// While the pager is dragged or settling, onPageScrolled already moves the underline.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setHorizontalScrollBarEnabled(false);
		// Stretches the strip so a few tabs share the whole width.
		setFillViewport(true);

		titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setTabColorizer(tabColorizer);
	}

	/**
	 * Builds one tab per page from the adapter's page titles, so the pager needs its adapter
	 * first.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();

		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageListener);
			populateTabStrip();
			tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
		}
	}

	private TextView createTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.WHITE);
		textView.setAllCaps(true);
		textView.setSingleLine(true);

		int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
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
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			tabStrip.addView(tabView, lp);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Scrolls so the tab sits titleOffset from the left edge; the first tab stays at the start.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			if (tabIndex > 0 || positionOffset > 0) {
				targetScrollX -= titleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Holds the tab views and draws the underline under the current one.
	 */
	private static class TabStrip extends LinearLayout {

		private static final int INDICATOR_THICKNESS_DIPS = 3;
		private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

		private final int indicatorThickness;
		private final Paint indicatorPaint = new Paint();

		private int selectedPosition;
		private float selectionOffset;
		private TabColorizer tabColorizer;

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			// A LinearLayout skips onDraw unless told otherwise.
			setWillNotDraw(false);
			indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
		}

		void setTabColorizer(TabColorizer tabColorizer) {
			this.tabColorizer = tabColorizer;
			invalidate();
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			selectedPosition = position;
			selectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int childCount = getChildCount();
			if (childCount == 0 || selectedPosition < 0 || selectedPosition >= childCount) {
				return;
			}

			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();

			// Mid-scroll, the underline slides towards the next tab.
			if (selectionOffset > 0f && selectedPosition < childCount - 1) {
				View nextTitle = getChildAt(selectedPosition + 1);
				left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
			}

			indicatorPaint.setColor(tabColorizer != null
					? tabColorizer.getTabColor(selectedPosition) : DEFAULT_INDICATOR_COLOR);
			int height = getHeight();
			canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
		}
	}
}
