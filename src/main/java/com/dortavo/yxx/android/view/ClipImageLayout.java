/*
 * Both children fill the layout and use the same frameSize, so the frame BorderView draws and the
 * square clip cuts line up. ZoomImageView keeps its own Matrix, which is fitted once after layout
 * whenever reset was requested and is then changed by pinch and drag. clip renders that view into
 * a bitmap the size of the layout and cuts out the centered square.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 头像裁剪：下层是可双指缩放、拖动的图片，上层是中间的正方形取景框（框外变暗）。
 * {@link #clip()} 取出取景框内的图像。
 */
public class ClipImageLayout extends FrameLayout {

	private final ZoomImageView mZoomImageView;
	private final BorderView mBorderView;
	/** 取景框左右两边的留白（像素）。 */
	private final int horizontalPadding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		mZoomImageView = new ZoomImageView(context);
		mBorderView = new BorderView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 可缩放的图片控件。 */
	public ImageView getmZoomImageView() {
		return mZoomImageView;
	}

	/** 在图片控件上显示要裁剪的图片（居中，缩放到刚好盖住取景框）。 */
	public void setBg(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		if (view == mZoomImageView) {
			mZoomImageView.reset();
		}
	}

	private int frameSize() {
		// The frame is the shorter side minus both paddings, at least 1. A 1080x1920 layout with
		// 60 px padding (20dp at density 3) gives 1080 - 120 = 960.
		return Math.max(1, Math.min(getWidth(), getHeight()) - 2 * horizontalPadding);
	}

	/** 取景框内的图像（正方形 Bitmap）。 */
	public Bitmap clip() {
		int w = Math.max(1, getWidth());
		int h = Math.max(1, getHeight());
		Bitmap all = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mZoomImageView.draw(new Canvas(all));
		int size = Math.min(frameSize(), Math.min(w, h));
		// With the 960 frame in 1080x1920, the cut starts at left (1080 - 960) / 2 = 60 and top
		// (1920 - 960) / 2 = 480. Before layout, the 1-pixel floors make the result 1x1.
		int left = (w - size) / 2;
		int top = (h - size) / 2;
		Bitmap result = Bitmap.createBitmap(all, left, top, size, size);
		// createBitmap may return the source itself when the cut covers all of it, so the full
		// bitmap is recycled only when it is a different object.
		if (result != all) {
			all.recycle();
		}
		return result;
	}

	/** 可缩放、拖动的图片。 */
	private class ZoomImageView extends ImageView {
		private final Matrix matrix = new Matrix();
		private final ScaleGestureDetector scaleDetector;
		private float lastX;
		private float lastY;
		private boolean needReset = true;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
					setImageMatrix(matrix);
					return true;
				}
			});
		}

		void reset() {
			needReset = true;
			// Fitting is deferred to onLayout because both the view size and the drawable must be
			// known.
			requestLayout();
			invalidate();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (needReset && getDrawable() != null && getWidth() > 0) {
				int dw = getDrawable().getIntrinsicWidth();
				int dh = getDrawable().getIntrinsicHeight();
				// The larger ratio makes the image cover the frame on both axes: a 2000x1500 image
				// in a 960 frame gets max(0.48, 0.64) = 0.64, i.e. 1280x960, centered at x (1080 -
				// 1280) / 2 = -100 and y 480.
				float s = Math.max(frameSize() / (float) Math.max(1, dw), frameSize() / (float) Math.max(1, dh));
				matrix.reset();
				matrix.postScale(s, s);
				matrix.postTranslate((getWidth() - dw * s) / 2f, (getHeight() - dh * s) / 2f);
				setImageMatrix(matrix);
				needReset = false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning is skipped during a pinch or with several fingers; lastX and lastY still
				// update on every move, so the next drag starts from the current finger position
				// without a jump.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			default:
				break;
			}
			return true;
		}
	}

	/** 取景框：框外半透明黑色，框线白色。 */
	private class BorderView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		BorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Same frameSize and centering as clip; the four fills cover the top band, the bottom
			// band, and the pieces left and right of the frame.
			int size = frameSize();
			int left = (getWidth() - size) / 2;
			int top = (getHeight() - size) / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(0xAA, 0, 0, 0));
			canvas.drawRect(0, 0, getWidth(), top, paint);
			canvas.drawRect(0, top + size, getWidth(), getHeight(), paint);
			canvas.drawRect(0, top, left, top + size, paint);
			canvas.drawRect(left + size, top, getWidth(), top + size, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			canvas.drawRect(left, top, left + size, top + size, paint);
		}
	}
}
