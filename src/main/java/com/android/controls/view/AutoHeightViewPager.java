/*
 * Turns any height that is not exact into the height of the tallest child, so the pager wraps its
 * pages.
 */
package com.android.controls.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随内容变化的 ViewPager：高度为 wrap_content 时取各页中最高的一页，
 * 可放在 ScrollView 里与其他内容一起滚动。
 */
public class AutoHeightViewPager extends ViewPager {

	public AutoHeightViewPager(Context context) {
		super(context);
	}

	public AutoHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height, such as a fixed size, is used as given with no extra measuring.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 先让 ViewPager 加入当前的页，再量各页
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Each child is measured with an unspecified height so it reports its full content
				// height; pages of 200 and 350 px make the pager exactly 350 px.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		// For the wrap case, this second pass measures again with the exact height that was found.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
