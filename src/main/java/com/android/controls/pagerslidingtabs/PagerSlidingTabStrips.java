/*
 * Horizontal strip that builds one TextView tab per adapter page, listens to the attached
 * ViewPager and repaints itself. Page callbacks update currentPosition and currentPositionOffset,
 * recolor the selected tab and scroll the strip. onDraw reads the same two fields to draw a
 * full-width underline and an indicator interpolated between the current and next tab.
 * notifyDataSetChanged needs a pager attached by setViewPager first.
 */
package com.android.controls.pagerslidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（文字取 {@link PagerAdapter#getPageTitle(int)}），
 * 点击标签翻到该页，当前页标签下方画指示条并随翻页滑动。
 * {@link #setShouldExpand(boolean)} 为 true 时各标签平分宽度。
 */
public class PagerSlidingTabStrips extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	private int currentPosition;
	/**
	 * Fraction, from 0 to 1, of the way from currentPosition toward the next page during a swipe.
	 */
	private float currentPositionOffset;
	private boolean shouldExpand;

	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF1EA0E6;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left of the swipe; the strip scrolls by the same
			// fraction of that tab's width.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// the indicator goes to the selected tab at once; onPageScrolled moves it along while the pages slide
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles(position);
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When a swipe settles, the scroll snaps to the final tab with no offset.
			if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	};

	public PagerSlidingTabStrips(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrips(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrips(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the tab container to at least the strip width, so weighted tabs
		// can share that width. setWillNotDraw(false) makes sure onDraw is called for this
		// container.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(16);
		indicatorPaint.setColor(selectedTextColor);
		underlinePaint.setColor(0x1A000000);
	}

	/**
	 * Converts density-independent pixels to pixels, truncated; e.g. dp(16) is 48 at density 3.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** 关联 ViewPager（须已设置 adapter），按其页面生成标签 */
	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Detaches from any previous pager so it no longer drives this strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** true 时各标签平分宽度 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	/** 按 adapter 重新生成标签 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A page with no title shows as an empty tab.
			addTab(i, title != null ? title : "");
		}
		currentPosition = pager.getCurrentItem();
		updateTabStyles(currentPosition);
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// Expanded tabs get width 0 and weight 1, so each takes an equal share of the container;
		// otherwise each tab wraps its text.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles(int selected) {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(i == selected ? selectedTextColor : textColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Except for the first tab at rest, the target shifts left by a third of the strip width
		// so the tab sits away from the left edge. For example, a tab whose left edge is at 600 in
		// a 900 px strip scrolls to 300. Negative results clamp to 0.
		if (position > 0 || offset > 0) {
			newScrollX -= getWidth() / 3;
		}
		scrollTo(Math.max(0, newScrollX), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// The indicator blends linearly toward the next tab: offset 0.25 between tabs spanning
			// 0-200 and 200-360 gives an indicator from 50 to 240.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
