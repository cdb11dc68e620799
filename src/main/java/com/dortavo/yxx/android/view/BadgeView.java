/*
 * The constructor styles the TextView as a white, bold 11sp label on a rounded red shape and, when
 * given a target, attaches it. The text is set through the inherited TextView setters, and show
 * and hide only switch between VISIBLE and GONE.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标（如未读条数）：显示在目标控件右上角的红色圆角小标签。
 * 构造时把目标控件放进一个同样大小的 FrameLayout（占原来的位置），角标叠在其右上角，初始隐藏。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padH = dip(5);
		int padV = dip(1);
		setPadding(padH, padV, padH, padV);
		int r = dip(8);
		// Eight values: an x and a y radius for each of the four corners, all 8dp.
		float[] radii = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(radii, null, null));
		bg.getPaint().setColor(Color.parseColor("#CCFF0000"));
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		if (target != null) {
			attach(context, target);
		}
	}

	private int dip(int v) {
		// The float from applyDimension is truncated, e.g. 5dp at density 1.5 gives 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private void attach(Context context, View target) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			// 目标已在 FrameLayout 中，角标直接叠上去
			((FrameLayout) parent).addView(this, lp);
			return;
		}
		FrameLayout container = new FrameLayout(context);
		// The wrapper takes the target's index and layout params, so it fills the target's old
		// slot; with no parent, the wrapper is built but not added anywhere.
		if (parent != null) {
			int index = parent.indexOfChild(target);
			LayoutParams tlp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, tlp);
		}
		// Inside the wrapper the target is re-added at WRAP_CONTENT, so there it sizes to its
		// content.
		container.addView(target, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		container.addView(this, lp);
	}


	/** 显示角标。 */
	public void show() {

		setVisibility(View.VISIBLE);
	}

	/** 隐藏角标。 */
	public void hide() {

		setVisibility(View.GONE);
	}

}
