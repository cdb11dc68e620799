/*
 * Clips in dispatchDraw, so the 8dp rounded mask applies to the rows and dividers drawn there; the
 * list's own background, drawn before dispatchDraw, is not clipped.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

/**
 * 圆角列表：整个列表按圆角矩形裁剪显示（分组设置页、成员列表那样的卡片式列表）。
 */
public class CornerListView extends ListView {

	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, r, r, Path.Direction.CW);
		// Restoring to the saved count removes the clip once the children are drawn, so scrollbars
		// drawn afterwards are unaffected.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
