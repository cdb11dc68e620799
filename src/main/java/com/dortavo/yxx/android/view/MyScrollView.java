/*
 * Extends ScrollView to forward each scroll-position change to one optional listener.
 * setScrollViewListener replaces any earlier listener, and passing null stops the notifications.
 * onScrollChanged calls the base class first, then the listener with the new and old offsets.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView。
 */
public class MyScrollView extends ScrollView {

	/** 滚动位置变化的回调。 */
	public interface ScrollViewListener {
		void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	/**
	 * Single listener slot; null means no callback is made.
	 */
	private ScrollViewListener scrollViewListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(x, y, oldx, oldy);
		}
	}
}
