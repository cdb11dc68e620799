/*
 * Custom View that draws a score bar from three values, each set through a setter that triggers a
 * redraw. onMeasure sets a default height of 12dp. onDraw turns each score into a fraction of
 * maxPoint with rate, then paints a rounded grey track, a colour-coded filled part and a vertical
 * marker line. When maxPoint is zero or negative, only the track is drawn.
 */
package com.dortavo.yxx.android.view.colorprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 得分条：灰色底条代表满分，彩色部分为个人得分（得分率低于 60% 红色、低于 85% 橙色、其余绿色），
 * 竖线标出班级平均分的位置。
 */
public class ColorProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private float maxPoint;
	private float bjfPoint;
	private float grPoint;

	public ColorProgressBar(Context context) {
		super(context);
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 满分。 */
	public void setMaxPoint(float maxPoint) {
		this.maxPoint = maxPoint;
		invalidate();
	}

	/** 班级平均分。 */
	public void setBjfPoint(float bjfPoint) {
		this.bjfPoint = bjfPoint;
		invalidate();
	}

	/** 个人得分。 */
	public void setGrPoint(float grPoint) {
		this.grPoint = grPoint;
		invalidate();
	}

	/**
	 * Fraction of maxPoint clamped to [0, 1]. For example, with maxPoint 120, v 90 gives 0.75 and
	 * v 150 gives 1; a maxPoint of 0 gives 0, which avoids dividing by zero.
	 */
	private float rate(float v) {
		if (maxPoint <= 0) {
			return 0;
		}
		return Math.max(0, Math.min(1, v / maxPoint));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps 12dp unless the parent gives an exact size or a smaller AT_MOST limit.
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		// The track fills the middle half of the content height, and a corner radius of h/4 makes
		// its ends fully round. For example, h 40 gives a track from 10 to 30 below the top
		// padding, with radius 10.
		float top = getPaddingTop() + h / 4f;
		float bottom = top + h / 2f;
		float r = h / 4f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#E0E0E0"));
		rect.set(left, top, left + w, bottom);
		canvas.drawRoundRect(rect, r, r, paint);

		float gr = rate(grPoint);
		if (gr > 0) {
			// Fractions below 0.6, below 0.85 and from 0.85 up each get their own colour; for
			// example, 90 of 120 is 0.75, which takes the middle colour.
			paint.setColor(gr < 0.6f ? Color.parseColor("#E9967A")
					: gr < 0.85f ? Color.parseColor("#DAA520") : Color.parseColor("#66CDAA"));
			rect.set(left, top, left + w * gr, bottom);
			canvas.drawRoundRect(rect, r, r, paint);
		}

		if (maxPoint > 0) {
			float x = left + w * rate(bjfPoint);
			paint.setColor(Color.parseColor("#35A3DD"));
			paint.setStrokeWidth(Math.max(2f, h / 8f));
			// The marker spans the full content height, taller than the track, at the average
			// score's fraction of the width.
			canvas.drawLine(x, getPaddingTop(), x, getPaddingTop() + h, paint);
		}
	}
}
