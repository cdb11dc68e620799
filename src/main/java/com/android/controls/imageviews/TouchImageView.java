/*
 * ImageView driven by its own matrix. fitImage centers the drawable at the largest scale that
 * fits; pinch, double-tap and single-finger drags then change that matrix. saveScale tracks zoom
 * relative to the fit, and fixTranslation keeps the image centered or edge-to-edge after each
 * change. Setting a new image or a size change resets the zoom. Single taps become clicks only
 * after the double-tap window.
 */
package com.android.controls.imageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的 ImageView。图片先按视图大小居中完整显示（缩放 1 倍），
 * 最大放大 {@link #MAX_SCALE} 倍；长按仍触发 OnLongClickListener。放大后横向还能拖动时
 * {@link #canScrollHorizontally(int)} 为 true，ViewPager 据此先让图片拖动再翻页。
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	/** 相对"完整显示"的缩放倍数 */
	private float saveScale = 1f;
	/**
	 * Image size at zoom 1, in pixels; multiplying by saveScale gives the current drawn size.
	 */
	private float fitWidth, fitHeight;
	private int viewWidth, viewHeight;
	private final PointF last = new PointF();
	private boolean dragging;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setClickable(true);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: any zoom above 1 returns to 1, otherwise it zooms to 2
				// around the tap point. At zoom 2.5, for example, the factor is 1/2.5 = 0.4.
				float target = saveScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
				scaleBy(target / saveScale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImage();
	}

	/** 按视图大小居中完整显示图片，缩放倍数回到 1 */
	private void fitImage() {
		Drawable d = getDrawable();
		// The matrix check covers calls that arrive before this object's fields are initialized,
		// as when a superclass constructor sets a drawable. A zero view size or an image without
		// an intrinsic size also defers fitting until later.
		if (matrix == null || d == null || viewWidth == 0 || viewHeight == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// This is the largest uniform scale that fits both sides. A 2000x1000 image in a 1080x1920
		// view gives 0.54, so it draws at 1080x540 and is shifted down by 690.
		float scale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
		fitWidth = scale * dw;
		fitHeight = scale * dh;
		saveScale = 1f;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
		setImageMatrix(matrix);
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		// Clamps the total zoom to 1..3 and recomputes the step: at 2.5 with factor 1.5 the target
		// 3.75 becomes 3, so the matrix is scaled by 1.2.
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
		factor = newScale / saveScale;
		saveScale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
	}

	/** 图片比视图小的方向居中，比视图大的方向不露出空白 */
	private void fixTranslation() {
		matrix.getValues(values);
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float fixX = fixTrans(transX, viewWidth, fitWidth * saveScale);
		float fixY = fixTrans(transY, viewHeight, fitHeight * saveScale);
		if (fixX != 0 || fixY != 0) {
			matrix.postTranslate(fixX, fixY);
		}
	}

	private static float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			// Content that fits is centered: a 1080 px tall image in a 1920 px view belongs at
			// translation 420, so the fix is 420 minus the current value.
			return (viewSize - contentSize) / 2 - trans;
		}
		// Larger content may translate only within [viewSize - contentSize, 0], e.g. [-1080, 0]
		// for 2160 px in 1080 px; a value of -1200 is pushed back by 120.
		float min = viewSize - contentSize;
		if (trans < min) {
			return min - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float dx = event.getX() - last.x;
				float dy = event.getY() - last.y;
				if (fitWidth * saveScale <= viewWidth) {
					dx = 0;
				}
				if (fitHeight * saveScale <= viewHeight) {
					dy = 0;
				}
				matrix.postTranslate(dx, dy);
				fixTranslation();
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger of a pinch stops panning until the next ACTION_DOWN, so the
			// remaining finger does not jerk the image.
			dragging = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** 放大后在该方向还能拖动时为 true（direction 小于 0 向左看，大于 0 向右看） */
	@Override
	public boolean canScrollHorizontally(int direction) {
		float contentWidth = fitWidth * saveScale;
		// The 1 px slack absorbs float rounding. For 2160 px content in a 1080 px view at x = 0,
		// the left direction gives false and the right gives true.
		if (contentWidth <= viewWidth + 1) {
			return false;
		}
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		if (direction < 0) {
			return x < -1;
		}
		return x + contentWidth > viewWidth + 1;
	}
}
