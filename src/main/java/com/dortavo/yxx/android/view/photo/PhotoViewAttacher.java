/*
 * Adds pinch zoom, drag and double-tap zoom to a plain ImageView by driving its image matrix. The
 * displayed matrix is baseMatrix (the drawable fitted and centered in the view) followed by
 * suppMatrix (the user's zoom and pan). Gesture callbacks change suppMatrix and then call apply(),
 * which corrects the pan so the image stays centered or covers the view's edges before the result
 * is set on the view. A change in the view's size recomputes the base.
 */
package com.dortavo.yxx.android.view.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 给普通 ImageView 加上查看手势：图片先按控件大小居中完整显示，双指缩放（1~5 倍）、拖动、双击放大/还原。
 * 对同一控件再次建立时取代之前的手势。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MAX_SCALE = 5f;

	/**
	 * Holds one entry per ImageView, weak on both sides, so a newer attacher can find and detach
	 * the older one's layout listener without keeping either alive.
	 */
	private static final Map<ImageView, WeakReference<PhotoViewAttacher>> ATTACHERS = new WeakHashMap<>();

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Replaces any earlier touch listener, so only the newest attacher receives touches.
		imageView.setOnTouchListener(this);
		WeakReference<PhotoViewAttacher> previous = ATTACHERS.put(imageView, new WeakReference<>(this));
		PhotoViewAttacher old = previous != null ? previous.get() : null;
		if (old != null) {
			imageView.removeOnLayoutChangeListener(old);
		}
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						float scale = getScale();
						float f = d.getScaleFactor();
						// Clamps the factor so the zoom stays between 1 and 5. At scale 4 a factor
						// of 1.5 becomes 1.25, ending at 5; at scale 1.2 a factor of 0.5 becomes
						// about 0.83, ending at 1.
						if (scale * f > MAX_SCALE) {
							f = MAX_SCALE / scale;
						} else if (scale * f < 1f) {
							f = 1f / scale;
						}
						suppMatrix.postScale(f, f, d.getFocusX(), d.getFocusY());
						apply();
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the previous position minus the current one, hence the
				// negation, which makes the image follow the finger.
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 threshold absorbs float rounding so an image at base scale counts as
				// unzoomed. A double tap when zoomed resets to the fitted view; otherwise it zooms
				// 2.5× around the tap point.
				if (getScale() > 1.01f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(2.5f, 2.5f, e.getX(), e.getY());
				}
				apply();
				return true;
			}
		});
		updateBase();
	}

	/**
	 * Reads only suppMatrix's x scale, so 1 means the fitted size whatever scaling the base
	 * applies.
	 */
	private float getScale() {
		float[] v = new float[9];
		suppMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** 按控件大小把图片居中完整显示。 */
	private void updateBase() {
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth();
		int vh = imageView.getHeight();
		baseMatrix.reset();
		// Without a drawable, a laid-out view or intrinsic sizes, the base stays identity; it is
		// recomputed when onLayoutChange sees a new size.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, vw, vh);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** 限制拖动范围后设置到控件。 */
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable d = imageView.getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(r);
			float vw = imageView.getWidth();
			float vh = imageView.getHeight();
			float dx = 0;
			float dy = 0;
			// A side no larger than the view is centered; a larger side is shifted only when it
			// leaves a gap at an edge. Example: a view 1000 wide and a mapped image 800 wide at
			// left 50 give dx = 100 − 50 = 50.
			if (r.width() <= vw) {
				dx = (vw - r.width()) / 2f - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < vw) {
				dx = vw - r.right;
			}
			if (r.height() <= vh) {
				dy = (vh - r.height()) / 2f - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < vh) {
				dy = vh - r.bottom;
			}
			// The correction is folded into suppMatrix so the next gesture starts from the
			// corrected position.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (v.getParent() != null) {
			// While zoomed, the parent is asked not to intercept, so drags pan the image; at base
			// scale a parent such as a pager can take the gesture.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// Only size changes trigger a new base; a pure move keeps the same fit.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			updateBase();
		}
	}
}
