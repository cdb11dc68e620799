/*
 * onMeasure and onLayout walk the visible children with the same wrap rule: a new line starts when
 * the next child's width plus margins would pass the content width, and each line is as tall as
 * its tallest child. Children are placed top-aligned in their line. Both loops must stay in step,
 * or the measured height and the placed rows will differ.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 自动换行的单选组：单选按钮按各自内容的宽度从左到右排列，一行放不下时换到下一行；
 * 选择行为与 RadioGroup 相同。
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// (1 << 30) - 1 is the largest size a MeasureSpec can hold, used here as an unlimited
			// width.
			maxWidth = (1 << 30) - 1;
		}
		int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int totalHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// 按内容测量（调用者给按钮的 MATCH_PARENT 宽度在流式排列中不适用），最宽不超过一行
			int avail = Math.max(0, contentWidth - lp.leftMargin - lp.rightMargin);
			child.measure(MeasureSpec.makeMeasureSpec(avail, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x > 0 puts a child wider than the line on a line of its own instead of wrapping
			// before it. With content width 300 and three 120-wide children, x runs 120, 240, and
			// 360 > 300 wraps the third.
			if (x > 0 && x + cw > contentWidth) {
				totalHeight += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += cw;
			usedWidth = Math.max(usedWidth, x);
			lineHeight = Math.max(lineHeight, ch);
		}
		totalHeight += lineHeight + getPaddingTop() + getPaddingBottom();
		// Under AT_MOST the width shrinks to the widest line plus padding; layout's line width is
		// then that same widest line, so rows break at the same places.
		int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
				: Math.min(maxWidth, usedWidth + getPaddingLeft() + getPaddingRight());
		setMeasuredDimension(width, resolveSize(totalHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > getPaddingLeft() && x + cw > contentRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
