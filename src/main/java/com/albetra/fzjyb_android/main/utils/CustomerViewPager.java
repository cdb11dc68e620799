package com.albetra.fzjyb_android.main.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off for all instances through the static flag
 * isCanScroll (the fz main screen turns it on only while it changes the tab itself).
 * setCurrentItem works either way.
 */
public class CustomerViewPager extends ViewPager {
	/** true: the finger may swipe between pages; false: touches go to the page only. */
	public static boolean isCanScroll = false;

	public CustomerViewPager(Context context) {
		super(context);
	}

	public CustomerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
