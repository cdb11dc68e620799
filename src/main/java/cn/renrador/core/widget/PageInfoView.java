package cn.renrador.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The top information line of a {@link WhiteBoardView} (recording time, coding progress and
 * other messages), drawn over the strokes on screen and into the recorded video.
 */
public class PageInfoView extends View {
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBgPaint = new Paint();
	private String mText = "";
	private boolean mShown = true;

	public PageInfoView(Context context) {
		super(context);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
		mBgPaint.setColor(0x80000000);
	}

	public void setText(String text) {
		synchronized (this) {
			mText = text != null ? text : "";
		}
		postInvalidate();
	}

	public synchronized String getText() {
		return mText;
	}

	/** Shows or hides the line (on screen and in the video). */
	public void setShown(boolean shown) {
		synchronized (this) {
			mShown = shown;
		}
		postInvalidate();
	}

	private void drawInfo(Canvas canvas) {
		if (!mShown || mText.length() == 0) {
			return;
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float pad = mTextPaint.getTextSize() / 2f;
		float h = fm.descent - fm.ascent + pad * 2;
		float w = mTextPaint.measureText(mText) + pad * 2;
		canvas.drawRect(0, 0, w, h, mBgPaint);
		canvas.drawText(mText, pad, pad - fm.ascent, mTextPaint);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		drawInfo(canvas);
	}

	/** Draws the line into a recording frame, scaled by rate (video px per view px). */
	public synchronized void onRecordDraw(Canvas canvas, float rate) {
		canvas.save();
		canvas.scale(rate, rate);
		drawInfo(canvas);
		canvas.restore();
	}
}
