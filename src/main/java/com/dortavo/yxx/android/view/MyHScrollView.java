/*
 * Extends HorizontalScrollView so that several listeners hear each horizontal scroll.
 * AddOnScrollChangedListener keeps listeners in insertion order. The overridden onScrollChanged
 * lets the base class run first, then calls every registered listener with the same new and old
 * offsets.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可把横向滚动位置通知给多个监听者的 HorizontalScrollView（表格的表头与各行联动横滚）。
 */
public class MyHScrollView extends HorizontalScrollView {

	/** 横向滚动位置变化的回调。 */
	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Registered listeners in insertion order; AddOnScrollChangedListener keeps null and
	 * duplicates out.
	 */
	private final List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 增加一个监听者（同一监听者只加一次）。 */
	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Iterating a copy lets a listener register another listener during the callback without a
		// ConcurrentModificationException; a listener added that way is first called on the next
		// scroll.
		for (OnScrollChangedListener listener : new ArrayList<OnScrollChangedListener>(listeners)) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
