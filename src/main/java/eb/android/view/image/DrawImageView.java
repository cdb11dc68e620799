/*
 * Holds one bitmap and a matrix that maps image coordinates to view coordinates. onDraw
 * concatenates the matrix so the bitmap and every stroke are painted through it, while pen touches
 * are mapped back through its inverse, so strokes are stored in image pixels. Move mode edits the
 * matrix directly: one finger translates, and two fingers scale about their midpoint. Because
 * strokes live in image space, save can redraw them onto a full-size copy of the bitmap with the
 * same paint.
 */
package eb.android.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示一张图片并可在上面用画笔标注的视图：移动模式下单指拖动、双指缩放；画笔模式下手指轨迹画成红线。
 * 标注按图片坐标记录，save 时与图片合成后写入文件。
 */
public class DrawImageView extends View {
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	/**
	 * Scratch matrix that toImage refills on each call.
	 */
	private final Matrix inverse = new Matrix();
	/**
	 * Paths in image coordinates, oldest first, so undo removes the most recent stroke.
	 */
	private final List<Path> strokes = new ArrayList<Path>();
	private final Paint penPaint = new Paint();
	/**
	 * The stroke being drawn, which is already in strokes. It is null between gestures, so a stray
	 * MOVE can't extend an old path.
	 */
	private Path current;
	private boolean penMode;
	/**
	 * lastX and lastY are the previous one-finger position, and lastDist is the previous
	 * two-finger spread, with 0 meaning no valid spread.
	 */
	private float lastX, lastY, lastDist;
	private boolean fitPending;

	public DrawImageView(Context context) {
		super(context);
		penPaint.setAntiAlias(true);
		penPaint.setColor(Color.RED);
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(4);
	}

	/**
	 * A new image drops all strokes and resets the zoom, so it is drawn at the top left in
	 * original pixels.
	 */
	void setImage(Bitmap bm) {
		bitmap = bm;
		strokes.clear();
		matrix.reset();
		invalidate();
	}

	void setPenMode(boolean pen) {
		penMode = pen;
	}

	/** 撤销最后一笔 */
	void undo() {
		if (!strokes.isEmpty()) {
			strokes.remove(strokes.size() - 1);
			invalidate();
		}
	}

	/** 清除全部标注 */
	void clearStrokes() {
		strokes.clear();
		invalidate();
	}

	/** 缩放到图片宽度与视图同宽 */
	void zoomFitWidth() {
		// Before layout getWidth is 0, so the request is remembered and onSizeChanged repeats it.
		if (bitmap == null || getWidth() == 0) {
			fitPending = true;
			return;
		}
		fitPending = false;
		// Example: a 2000x1000 image in a 1000x800 view gives s = 0.5 and h = 500, so the image is
		// moved down (800 - 500) / 2 = 150 px.
		float s = (float) getWidth() / bitmap.getWidth();
		matrix.reset();
		matrix.postScale(s, s);
		float h = bitmap.getHeight() * s;
		if (h < getHeight()) {
			matrix.postTranslate(0, (getHeight() - h) / 2);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fitPending) {
			zoomFitWidth();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(bitmap, 0, 0, null);
		for (Path p : strokes) {
			canvas.drawPath(p, penPaint);
		}
		canvas.restore();
	}

	private float[] toImage(float x, float y) {
		// Inverted on every call because panning and zooming change the matrix between touches.
		matrix.invert(inverse);
		float[] pt = { x, y };
		inverse.mapPoints(pt);
		return pt;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (bitmap == null) {
			return super.onTouchEvent(e);
		}
		if (penMode) {
			float[] p = toImage(e.getX(), e.getY());
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				current = new Path();
				current.moveTo(p[0], p[1]);
				strokes.add(current);
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					current.lineTo(p[0], p[1]);
				}
				break;
			// UP, CANCEL and any other action end the stroke, and the path stays in strokes.
			default:
				current = null;
				break;
			}
			invalidate();
			return true;
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = distance(e);
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() >= 2) {
				float d = distance(e);
				// The scale is the ratio of the new spread to the old one around the first two
				// pointers' midpoint. For example, 300 px after 200 px gives 1.5.
				if (lastDist > 0 && d > 0) {
					float s = d / lastDist;
					matrix.postScale(s, s, (e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
				}
				lastDist = d;
			} else {
				matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastDist = 0;
			// When one of two fingers lifts, panning continues from the finger that remains, so
			// the image doesn't jump.
			int keep = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(keep);
			lastY = e.getY(keep);
			break;
		default:
			break;
		}
		return true;
	}

	private static float distance(MotionEvent e) {
		if (e.getPointerCount() < 2) {
			return 0;
		}
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 把图片连同标注按原尺寸写入文件：.png 结尾存 PNG，否则存 JPEG（quality 0-100）。
	 */
	public void save(String path, int quality) throws IOException {
		if (bitmap == null) {
			throw new IOException("没有图片");
		}
		// Drawn onto a mutable ARGB_8888 copy at the bitmap's own size, so the on-screen zoom
		// doesn't affect the file and the shown bitmap is left unchanged.
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(out);
		for (Path p : strokes) {
			c.drawPath(p, penPaint);
		}
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		OutputStream os = new FileOutputStream(f);
		try {
			// The extension test ignores case, so ".PNG" also saves as PNG. PNG is lossless and
			// ignores quality.
			out.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					quality, os);
		} finally {
			os.close();
		}
	}
}
