/*
 * Both constructors end in the two-argument one, which calls setShouldExpand(true) once the
 * superclass is built, so instances from code and from XML both get it.
 */
package com.android.controls.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;

/**
 * 套餐页用的标签栏：与 {@link PagerSlidingTabStrips} 相同，但各标签总是平分宽度。
 */
public class CustomPagerSlidingTabStrip extends PagerSlidingTabStrips {

	public CustomPagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShouldExpand(true);
	}
}
