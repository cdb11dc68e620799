/*
 * Custom View that draws a ring gauge and up to two centred lines of text. Each setter stores one
 * value and calls postInvalidate, so the setters can be called off the UI thread. onDraw fits the
 * ring inside the smaller of width and height, then draws the full background circle, the progress
 * arc starting at the top, and the text. setProgress clamps against the current max, so max should
 * be set first: with the default 100, setProgress(150) stores 100, and a later setMax(200) shows
 * half.
 */
package com.dortavo.yxx.android.view.colorprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：底色圆环上按 progress/max 画出进度弧（从正上方顺时针），圆心处两行文字——
 * 上行为 text（如“85分”“错题总数”），下行为 textType（如“班霸”“12道”）。
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int cricleColor = Color.LTGRAY;
	private int cricleProgressColor = Color.GREEN;
	private int textColor = Color.GREEN;
	private float textSize = 36;
	private float roundWidth = 10;
	private int max = 100;
	private int progress = 0;
	private boolean textIsDisplayable = true;
	private String text = "";
	private String textType = "";

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Subtracting half the stroke width keeps the stroke inside the view; for example, a 200
		// by 160 view with roundWidth 10 gives radius 75.
		float radius = Math.min(cx, cy) - roundWidth / 2f;
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleColor);
		canvas.drawCircle(cx, cy, radius, paint);

		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(cricleProgressColor);
		if (max > 0 && progress > 0) {
			// For example, progress 25 of max 100 sweeps 90 degrees; the start angle of -90 puts
			// the arc's start at twelve o'clock, and a positive sweep runs clockwise.
			float sweep = 360f * Math.min(progress, max) / max;
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float lineH = fm.descent - fm.ascent;
			boolean two = textType != null && textType.length() > 0;
			// With one line, the baseline is shifted by the midpoint of ascent and descent so the
			// text is centred vertically. With two lines, the first line's descent ends at the
			// centre and the second baseline sits one full line height lower.
			float firstBase = two ? cy - fm.descent : cy - (fm.ascent + fm.descent) / 2f;
			if (text != null) {
				canvas.drawText(text, cx, firstBase, paint);
			}
			if (two) {
				// The second line is drawn at 80% of textSize but is spaced by the first line's
				// full metrics.
				paint.setTextSize(textSize * 0.8f);
				canvas.drawText(textType, cx, firstBase + lineH, paint);
			}
		}
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			// Zero is accepted, and onDraw then skips the arc.
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
		postInvalidate();
	}

	/** 进度，超出 [0, max] 时取边界值。 */
	public synchronized void setProgress(int progress) {
		// For example, with max 100, -5 becomes 0 and 120 becomes 100.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
		postInvalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
		postInvalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	/** 文字大小（像素）。 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		postInvalidate();
	}

	/** 圆环宽度（像素）。 */
	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
		postInvalidate();
	}

	public void setTextIsDisplayable(boolean textIsDisplayable) {
		this.textIsDisplayable = textIsDisplayable;
		postInvalidate();
	}

	/** 圆心上行文字。 */
	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	/** 圆心下行文字。 */
	public void setTextType(String textType) {
		this.textType = textType;
		postInvalidate();
	}
}
