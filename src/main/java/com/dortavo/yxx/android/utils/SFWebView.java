/*
 * Changes only measurement: an exact height from the parent is kept, and any other height spec
 * becomes a very large AT_MOST bound, so the WebView reports its whole content height and the
 * outer container does the scrolling.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自适应高度的 WebView：放在 ScrollView/列表中时按网页内容的全部高度测量，不出现自身的滚动条，
 * 题目、答案、解析等 HTML 片段随外层一起滚动。
 */
public class SFWebView extends WebView {

	public SFWebView(Context context) {
		super(context);
	}

	public SFWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SFWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Integer.MAX_VALUE >> 2 (536870911) is used because a MeasureSpec keeps only 30 bits for
		// the size.
		if (mode != MeasureSpec.EXACTLY) {
			// 不限高度地测量，得到内容的全部高度
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
