package cn.renrador.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The photo layer of a {@link WhiteBoardView}: an optional picture under the strokes, fitted into
 * the board with its aspect kept and centred. The board hears of every change.
 */
public class PhotoFrameView extends View {
	private final WhiteBoardView mBoard;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private Bitmap mPhoto;

	public PhotoFrameView(Context context, WhiteBoardView board) {
		super(context);
		mBoard = board;
	}

	/** Shows the picture (null removes it). */
	public void setPhoto(Bitmap photo) {
		synchronized (this) {
			mPhoto = photo;
		}
		invalidate();
		mBoard.reportPhotoChange();
	}

	public synchronized Bitmap getPhoto() {
		return mPhoto;
	}

	private RectF fitRect(int width, int height) {
		float scale = Math.min((float) width / mPhoto.getWidth(), (float) height / mPhoto.getHeight());
		float w = mPhoto.getWidth() * scale;
		float h = mPhoto.getHeight() * scale;
		float left = (width - w) / 2f;
		float top = (height - h) / 2f;
		return new RectF(left, top, left + w, top + h);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (mPhoto != null && !mPhoto.isRecycled() && getWidth() > 0 && getHeight() > 0) {
			canvas.drawBitmap(mPhoto, null, fitRect(getWidth(), getHeight()), mPaint);
		}
	}

	/** Draws the photo into a recording frame, scaled by rate (video px per view px). */
	public synchronized void onRecordDraw(Canvas canvas, float rate) {
		if (mPhoto == null || mPhoto.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		canvas.save();
		canvas.scale(rate, rate);
		canvas.drawBitmap(mPhoto, null, fitRect(getWidth(), getHeight()), mPaint);
		canvas.restore();
	}

	synchronized void dispose() {
		mPhoto = null;
		invalidate();
	}
}
