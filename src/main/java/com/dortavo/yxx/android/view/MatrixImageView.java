/*
 * The zoom state is three floats, scale and translation, applied to the canvas in onDraw around
 * the normal Fresco drawing. The scale and gesture detectors update them, clamp keeps the
 * translation in bounds, and invalidate triggers the redraw.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可缩放查看的图片（答题卡等）：双指缩放（1~4 倍）、放大后单指拖动、双击在原大与 2 倍之间切换。
 * 图片由 Fresco 加载（{@link SimpleDraweeView}），也可直接设置 Bitmap。
 */
public class MatrixImageView extends SimpleDraweeView {

	private static final float MAX_SCALE = 4f;

	private float scale = 1f;
	private float transX;
	private float transY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public MatrixImageView(Context context) {
		super(context);
		init(context);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float f = newScale / scale;
				// 以双指中心为缩放中心
				transX = detector.getFocusX() - (detector.getFocusX() - transX) * f;
				transY = detector.getFocusY() - (detector.getFocusY() - transY) * f;
				scale = newScale;
				clamp();
				invalidate();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale <= 1f) {
					return false;
				}
				// distanceX is the previous position minus the current one, hence the subtraction.
				transX -= distanceX;
				transY -= distanceY;
				clamp();
				invalidate();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					scale = 1f;
					transX = 0;
					transY = 0;
				} else {
					scale = 2f;
					// The same fixed-point rule with factor 2 from scale 1: a translation of -x
					// keeps the tapped point under the finger.
					transX = e.getX() - e.getX() * 2f;
					transY = e.getY() - e.getY() * 2f;
					clamp();
				}
				invalidate();
				return true;
			}
		});
	}

	/** 不让图片被拖出边界。 */
	private void clamp() {
		// Content may shift left by at most width × (scale - 1): width 500 at scale 2 allows
		// transX from -500 to 0. At scale 1 both bounds are 0, which forces the translation back
		// to 0.
		float minX = getWidth() - getWidth() * scale;
		float minY = getHeight() - getHeight() * scale;
		transX = Math.max(minX, Math.min(0, transX));
		transY = Math.max(minY, Math.min(0, transY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = scaleDetector.onTouchEvent(event);
		handled = gestureDetector.onTouchEvent(event) || handled;
		if (scale > 1f && getParent() != null) {
			// 放大时不让外层（如翻页）抢走拖动
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// While zoomed, every event counts as handled so the drag events keep coming.
		return handled || scale > 1f || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.translate(transX, transY);
		canvas.scale(scale, scale);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
