/*
 * ViewPager that asks TouchImageView pages whether they can still pan before it takes over a
 * horizontal drag.
 */
package com.android.controls.imageviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 与 {@link TouchImageView} 配合的 ViewPager：图片放大后还能横向拖动时先拖动图片，拖到边缘才翻页。
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// dx is finger movement, so a rightward drag (dx > 0) checks whether the image can
			// still pan left.
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
