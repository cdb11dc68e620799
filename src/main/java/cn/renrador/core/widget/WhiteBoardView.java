package cn.renrador.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;
import java.util.Locale;

import cn.renrador.core.R;
import cn.renrador.utils.FileUtils;

/**
 * A whiteboard: on the note-coloured background lie, bottom to top, an optional photo
 * ({@link PhotoFrameView}), the finger strokes ({@link PenDrawView}: pen colour and width,
 * eraser, undo/redo, clear) and a top information line ({@link PageInfoView}). The draw area is
 * the whole board; the stroke layer is set up by {@link #initPenDrawView()} as soon as the board
 * has a size (and again when the size changes). Subclasses hear when the pen goes busy or idle
 * ({@link #reportPenRouteStatus(boolean)}) and when the photo changes ({@link #reportPhotoChange()}).
 * {@link #saveSnapshot()} saves the board as a JPEG in {@link #mSaveSnapshotDir} (or the storage
 * root) and returns its path.
 */
public class WhiteBoardView extends FrameLayout {
	protected String TAG = "WhiteBoardView";
	protected PhotoFrameView mPhotoFrame;
	protected PenDrawView mPenDrawView;
	protected PageInfoView mPageInfoView;
	/** Where snapshots go; must end with a separator. Null means the storage root. */
	protected String mSaveSnapshotDir;
	/** Recorded time (milliseconds since 0) shown by {@link #setTopRecordTime()}. */
	protected Date mTimeShowDate = new Date(0);
	private int mDrawAreaWidth;
	private int mDrawAreaHeight;

	public WhiteBoardView(Context context) {
		super(context);
		initViews();
	}

	public WhiteBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/** Builds the layers; runs from the constructors. */
	protected void initViews() {
		TAG = getClass().getSimpleName();
		setBackgroundColor(ContextCompat.getColor(getContext(), R.color.renrador_bg_note));
		LayoutParams match = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPhotoFrame = new PhotoFrameView(getContext(), this);
		addView(mPhotoFrame, match);
		mPenDrawView = new PenDrawView(getContext(), this);
		addView(mPenDrawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPageInfoView = new PageInfoView(getContext());
		addView(mPageInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0 && (w != mDrawAreaWidth || h != mDrawAreaHeight)) {
			mDrawAreaWidth = w;
			mDrawAreaHeight = h;
			initPenDrawView();
		}
	}

	/**
	 * Sets up the stroke layer for the current draw area. Returns true when it is ready, false
	 * while the board has no size yet.
	 */
	public boolean initPenDrawView() {
		if (mDrawAreaWidth <= 0 || mDrawAreaHeight <= 0) {
			return false;
		}
		return mPenDrawView != null && mPenDrawView.init(mDrawAreaWidth, mDrawAreaHeight);
	}

	public int getDrawAreaWidth() {
		return mDrawAreaWidth;
	}

	public int getDrawAreaHeight() {
		return mDrawAreaHeight;
	}

	/**
	 * Called by the stroke layer: false when a stroke starts, true when the pen is lifted or the
	 * strokes changed. While a stroke is drawn the parents may not take the touch (e.g. to scroll).
	 */
	public void reportPenRouteStatus(boolean isIdle) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(!isIdle);
		}
	}

	/** Called by the photo layer when the photo changed. */
	public void reportPhotoChange() {
		invalidate();
	}

	// ---- pens ----

	public void setPenColor(int color) {
		mPenDrawView.setPenColor(color);
	}

	public int getPenColor() {
		return mPenDrawView.getPenColor();
	}

	/** Pen width in px; choosing a width leaves the eraser. */
	public void setPenSize(float width) {
		mPenDrawView.setPenWidth(width);
	}

	public float getPenSize() {
		return mPenDrawView.getPenWidth();
	}

	/** Switches to the eraser of the given width (0 keeps the last width) or back to the pen. */
	public void setEraser(boolean eraser, float width) {
		mPenDrawView.setEraser(eraser, width);
	}

	public boolean isEraser() {
		return mPenDrawView.isEraser();
	}

	public boolean undo() {
		return mPenDrawView.undo();
	}

	public boolean redo() {
		return mPenDrawView.redo();
	}

	public boolean canUndo() {
		return mPenDrawView.canUndo();
	}

	public boolean canRedo() {
		return mPenDrawView.canRedo();
	}

	public void clearBoard() {
		mPenDrawView.clear();
	}

	/** Puts a photo under the strokes (null removes it). */
	public void setPhoto(Bitmap photo) {
		mPhotoFrame.setPhoto(photo);
	}

	// ---- top information line ----

	public void setTopInfo(String msg) {
		mPageInfoView.setText(msg);
		mPageInfoView.setShown(true);
	}

	/** View.VISIBLE shows the top line, anything else hides it. */
	public void setTopInfoVisibility(int visibility) {
		mPageInfoView.setShown(visibility == View.VISIBLE);
	}

	/** Shows the recorded time as mm:ss (h:mm:ss from one hour on). */
	public void setTopRecordTime() {
		long seconds = mTimeShowDate.getTime() / 1000;
		String text = seconds >= 3600
				? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
				: String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
		setTopInfo(text);
	}

	// ---- snapshot and disposal ----

	public void setSaveSnapshotDir(String dir) {
		mSaveSnapshotDir = dir;
	}

	/** Saves the board (background, photo, strokes, top line) as JPEG; returns the path or null. */
	public String saveSnapshot() {
		int w = getDrawAreaWidth();
		int h = getDrawAreaHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(ContextCompat.getColor(getContext(), R.color.renrador_bg_note));
		mPhotoFrame.onRecordDraw(canvas, 1f);
		mPenDrawView.onRecordDraw(canvas, 1f);
		mPageInfoView.onRecordDraw(canvas, 1f);
		String dir = mSaveSnapshotDir != null ? mSaveSnapshotDir : FileUtils.getExternalSdCardPath() + "/";
		String path = dir + FileUtils.getDateFormatName() + ".jpg";
		boolean ok = FileUtils.saveBitmap(bitmap, path);
		bitmap.recycle();
		return ok ? path : null;
	}

	/** Frees the layers' bitmaps; the board is empty afterwards. */
	public void dispose() {
		mPenDrawView.dispose();
		mPhotoFrame.dispose();
		invalidate();
	}
}
