/*
 * Changes only the height spec in onMeasure; the width and all drawing are left to WebView.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 限制最大高度的 WebView：内容矮时按内容高度显示，超过 {@link #setMaxHeight(int)} 时只显示最大高度，
 * 其余在控件内滚动（用于错题详情中的材料题题干）。
 */
public class MyMaxWebView extends WebView {

	private int maxHeight = -1;

	public MyMaxWebView(Context context) {
		super(context);
	}

	public MyMaxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMaxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** 最大高度（像素），小于等于 0 表示不限。 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// Layout is requested so the new limit applies at once.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			int size = MeasureSpec.getSize(heightMeasureSpec);
			// E.g. a max of 600 under an EXACTLY 800 spec gives AT_MOST 600, and under
			// UNSPECIFIED, as in a scroll view, it also gives AT_MOST 600, so the view still
			// shrinks to shorter content.
			int limit = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, size);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
