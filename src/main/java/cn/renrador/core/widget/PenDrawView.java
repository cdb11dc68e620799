package cn.renrador.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The stroke layer of a {@link WhiteBoardView}: draws finger strokes with the current pen (colour
 * and width) or the eraser into its own bitmap, so erasing clears strokes and leaves the photo
 * below. Strokes can be undone and redone; a new stroke empties the redo list. The board hears
 * when the pen starts (not idle) and lifts (idle), and after undo, redo and clear.
 */
public class PenDrawView extends View {
	private static final float TOUCH_TOLERANCE = 2f;

	/** One finished or running stroke. */
	private static final class Stroke {
		final Path path = new Path();
		final Paint paint;

		Stroke(Paint paint) {
			this.paint = paint;
		}
	}

	private final WhiteBoardView mBoard;
	private final List<Stroke> mStrokes = new ArrayList<Stroke>();
	private final List<Stroke> mRedo = new ArrayList<Stroke>();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap mStrokeBitmap;
	private Canvas mStrokeCanvas;
	private Stroke mCurrent;
	private float mLastX;
	private float mLastY;
	private int mPenColor = Color.BLACK;
	private float mPenWidth = 3f;
	private boolean mEraser;
	private float mEraserWidth = 30f;

	public PenDrawView(Context context, WhiteBoardView board) {
		super(context);
		mBoard = board;
	}

	/** (Re)creates the stroke bitmap for the size and redraws the strokes; false for an empty size. */
	synchronized boolean init(int width, int height) {
		if (width <= 0 || height <= 0) {
			return false;
		}
		if (mStrokeBitmap != null && mStrokeBitmap.getWidth() == width && mStrokeBitmap.getHeight() == height) {
			return true;
		}
		if (mStrokeBitmap != null) {
			mStrokeBitmap.recycle();
		}
		mStrokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mStrokeCanvas = new Canvas(mStrokeBitmap);
		redrawStrokes();
		return true;
	}

	boolean isReady() {
		return mStrokeBitmap != null;
	}

	public void setPenColor(int color) {
		mPenColor = color;
		mEraser = false;
	}

	public int getPenColor() {
		return mPenColor;
	}

	public void setPenWidth(float width) {
		mPenWidth = width;
		mEraser = false;
	}

	public float getPenWidth() {
		return mPenWidth;
	}

	/** Switches the eraser on (with its width) or back to the pen. */
	public void setEraser(boolean eraser, float width) {
		mEraser = eraser;
		if (width > 0) {
			mEraserWidth = width;
		}
	}

	public boolean isEraser() {
		return mEraser;
	}

	public synchronized boolean canUndo() {
		return !mStrokes.isEmpty();
	}

	public synchronized boolean canRedo() {
		return !mRedo.isEmpty();
	}

	/** Takes back the last stroke; false when there is none. */
	public boolean undo() {
		synchronized (this) {
			if (mStrokes.isEmpty()) {
				return false;
			}
			mRedo.add(mStrokes.remove(mStrokes.size() - 1));
			redrawStrokes();
		}
		changed();
		return true;
	}

	/** Puts back the last undone stroke; false when there is none. */
	public boolean redo() {
		synchronized (this) {
			if (mRedo.isEmpty()) {
				return false;
			}
			mStrokes.add(mRedo.remove(mRedo.size() - 1));
			redrawStrokes();
		}
		changed();
		return true;
	}

	/** Removes all strokes (this cannot be undone). */
	public void clear() {
		synchronized (this) {
			mStrokes.clear();
			mRedo.clear();
			redrawStrokes();
		}
		changed();
	}

	private void changed() {
		invalidate();
		mBoard.reportPenRouteStatus(true);
	}

	private Paint newPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		if (mEraser) {
			p.setColor(Color.TRANSPARENT);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			p.setStrokeWidth(mEraserWidth);
		} else {
			p.setColor(mPenColor);
			p.setStrokeWidth(mPenWidth);
		}
		return p;
	}

	private void redrawStrokes() {
		if (mStrokeCanvas == null) {
			return;
		}
		mStrokeBitmap.eraseColor(Color.TRANSPARENT);
		for (Stroke s : mStrokes) {
			mStrokeCanvas.drawPath(s.path, s.paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mStrokeBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			synchronized (this) {
				mCurrent = new Stroke(newPaint());
				mCurrent.path.moveTo(x, y);
				mStrokes.add(mCurrent);
				mRedo.clear();
			}
			mLastX = x;
			mLastY = y;
			mBoard.reportPenRouteStatus(false);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mCurrent != null && (Math.abs(x - mLastX) >= TOUCH_TOLERANCE || Math.abs(y - mLastY) >= TOUCH_TOLERANCE)) {
				synchronized (this) {
					mCurrent.path.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
					redrawStrokes();
				}
				mLastX = x;
				mLastY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mCurrent != null) {
				synchronized (this) {
					mCurrent.path.lineTo(x, y);
					redrawStrokes();
				}
				mCurrent = null;
				invalidate();
				mBoard.reportPenRouteStatus(true);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (mStrokeBitmap != null) {
			canvas.drawBitmap(mStrokeBitmap, 0, 0, mBitmapPaint);
		}
	}

	/** Draws the strokes into a recording frame, scaled by rate (video px per view px). */
	public synchronized void onRecordDraw(Canvas canvas, float rate) {
		if (mStrokeBitmap == null) {
			return;
		}
		canvas.save();
		canvas.scale(rate, rate);
		canvas.drawBitmap(mStrokeBitmap, 0, 0, mBitmapPaint);
		canvas.restore();
	}

	/** Frees the stroke bitmap and forgets the strokes. */
	synchronized void dispose() {
		mStrokes.clear();
		mRedo.clear();
		mCurrent = null;
		if (mStrokeBitmap != null) {
			mStrokeBitmap.recycle();
			mStrokeBitmap = null;
			mStrokeCanvas = null;
		}
		invalidate();
	}
}
