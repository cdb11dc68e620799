/*
 * Subclass of PagerSlidingTabStrips that adds no behaviour: each of its three standard view
 * constructors passes its arguments straight to the parent, so layouts can name this class
 * instead.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;

/**
 * 与 ViewPager 联动的标签栏，即 {@link PagerSlidingTabStrips}（旧界面按本包名引用）。
 */
public class PagerSlidingTabStrip extends PagerSlidingTabStrips {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
