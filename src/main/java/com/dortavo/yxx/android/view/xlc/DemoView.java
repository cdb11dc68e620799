/*
 * A base view for charts: onDraw hands the canvas to the subclass's render(), and helpers return
 * default plot padding in pixels converted from dp.
 */
package com.dortavo.yxx.android.view.xlc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 图表控件的基类：绘制时交给子类的 {@link #render(Canvas)}（子类用 XCL-Charts 的图表对象画），
 * 并给出各类图表绘图区的默认留白（按屏幕密度换算的像素，顺序为左、上、右、下）。
 */
public abstract class DemoView extends View {

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 在 canvas 上画出图表。 */
	public abstract void render(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	/**
	 * Truncates toward zero: 40 dp at density 1.5 gives 60 px.
	 */
	private int dip(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/** 柱形图、折线图的默认留白：左边留给数据轴标签，下边留给分类轴标签，上边留给标题与图例。 */
	protected int[] getBarLnDefaultSpadding() {
		// The order is left, top, right, bottom; at density 2 this gives 80, 120, 40 and 80 px.
		return new int[] { dip(40), dip(60), dip(20), dip(40) };
	}

	/** 饼图、雷达图的默认留白：四周等宽，保证圆形绘图区在各种屏宽下都完整显示。 */
	protected int[] getPieDefaultSpadding() {
		int p = dip(20);
		return new int[] { p, p, p, p };
	}
}
