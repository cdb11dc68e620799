/*
 * Shifts the whole canvas before the normal Button drawing, so icon and text move together; only
 * the left compound drawable is considered.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 左侧图标与文字一起居中显示的按钮（普通 Button 的左侧图标总靠在最左边）。
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context) {
		super(context);
	}

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
			// Half the free space in the padded area: with width 300, paddings of 20, text 100,
			// icon 40 and drawable padding 10, offset is (260 - 150) / 2 = 55.
			float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2f;
			// When the content fills or overflows the space, the button draws unshifted.
			if (offset > 0) {
				canvas.save();
				canvas.translate(offset, 0);
				super.onDraw(canvas);
				canvas.restore();
				return;
			}
		}
		super.onDraw(canvas);
	}
}
