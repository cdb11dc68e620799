package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.App;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.plot.ClipExt;
import org.xclcharts.renderer.plot.PlotArea;
import org.xclcharts.renderer.plot.PlotLegend;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: what every chart shares. The chart covers the range set by setChartRange; the padding
 * (left, top, right, bottom) is kept free around the plot for axes, titles and the legend. The
 * title and subtitles are drawn centred in the top padding, the legend in the bottom (or top)
 * padding, and a border around the chart unless hidden. When click listening is on, each
 * render remembers where its items were drawn, and getPositionRecord finds the item under a
 * point; with the focus shown, the last found item is ringed on the next render.
 */
public abstract class XChart {
	protected float mWidth;
	protected float mHeight;
	protected float mPaddingLeft;
	protected float mPaddingTop;
	protected float mPaddingRight;
	protected float mPaddingBottom;
	private String mTitle = "";
	private final List<String> mSubtitles = new ArrayList<String>();
	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSubtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mShowBorder = true;
	private final PlotLegend mPlotLegend = new PlotLegend();
	private final PlotArea mPlotArea = new PlotArea();
	private final ClipExt mClipExt = new ClipExt();
	private boolean mListenItemClick;
	private float mExtClickRange;
	private boolean mShowClickedFocus;
	protected final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Items drawn by the last render, for click lookup. */
	protected final List<PositionRecord> mRecords = new ArrayList<PositionRecord>();
	/** The item found by the last click, ringed when the focus is shown. */
	protected PositionRecord mClicked;

	protected XChart() {
		mTitlePaint.setColor(Color.BLACK);
		mTitlePaint.setTextSize(App.sp(16));
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mSubtitlePaint.setColor(Color.DKGRAY);
		mSubtitlePaint.setTextSize(App.sp(12));
		mSubtitlePaint.setTextAlign(Paint.Align.CENTER);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		mBorderPaint.setStrokeWidth(App.dp(1));
		mFocusPaint.setStyle(Paint.Style.STROKE);
		mFocusPaint.setColor(Color.rgb(0xFF, 0x99, 0x00));
		mFocusPaint.setStrokeWidth(App.dp(2));
	}

	public void setChartRange(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
	}

	public void setTitle(String title) {
		mTitle = title != null ? title : "";
	}

	public void addSubtitle(String subtitle) {
		if (subtitle != null && subtitle.length() > 0) {
			mSubtitles.add(subtitle);
		}
	}

	public void hideBorder() {
		mShowBorder = false;
	}

	public PlotLegend getPlotLegend() {
		return mPlotLegend;
	}

	public PlotArea getPlotArea() {
		return mPlotArea;
	}

	public ClipExt getClipExt() {
		return mClipExt;
	}

	/** Switches click lookup on. */
	public void ActiveListenItemClick() {
		mListenItemClick = true;
	}

	public boolean getListenItemClickStatus() {
		return mListenItemClick;
	}

	/** Widens the click area of each item by this many px. */
	public void extPointClickRange(float range) {
		mExtClickRange = range;
	}

	protected float getExtClickRange() {
		return mExtClickRange;
	}

	/** Rings the item found by the last click. */
	public void showClikedFocus() {
		mShowClickedFocus = true;
	}

	protected boolean isShowClickedFocus() {
		return mShowClickedFocus;
	}

	/** Height the title and subtitles take at the top. */
	protected float getTitleHeight() {
		float h = 0;
		if (mTitle.length() > 0) {
			h += mTitlePaint.getFontSpacing();
		}
		h += mSubtitles.size() * mSubtitlePaint.getFontSpacing();
		return h;
	}

	/** The plot rectangle: the range minus the padding, widened by the plot area's extension. */
	protected RectF getPlotRect() {
		float left = mPaddingLeft;
		float top = mPaddingTop + getTitleHeight();
		float right = mWidth - mPaddingRight + mPlotArea.getExtWidth();
		float bottom = mHeight - mPaddingBottom;
		if (right < left) {
			right = left;
		}
		if (bottom < top) {
			bottom = top;
		}
		return new RectF(left, top, right, bottom);
	}

	/** Draws the chart; nothing is drawn before the chart has a range. */
	public void render(Canvas canvas) {
		if (canvas == null || mWidth <= 0 || mHeight <= 0) {
			return;
		}
		synchronized (mRecords) {
			mRecords.clear();
		}
		if (mShowBorder) {
			float half = mBorderPaint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, mWidth - half, mHeight - half, mBorderPaint);
		}
		drawTitles(canvas);
		renderPlot(canvas, getPlotRect());
		drawLegend(canvas);
	}

	/** Draws the plot itself; subclasses add the items they draw to {@link #mRecords}. */
	protected abstract void renderPlot(Canvas canvas, RectF plot);

	/** The legend entries: series names and colours. */
	protected abstract List<Object[]> getLegendItems();

	protected void addRecord(PositionRecord record) {
		synchronized (mRecords) {
			mRecords.add(record);
		}
	}

	protected List<PositionRecord> getRecordsCopy() {
		synchronized (mRecords) {
			return new ArrayList<PositionRecord>(mRecords);
		}
	}

	private void drawTitles(Canvas canvas) {
		float y = mPaddingTop;
		if (mTitle.length() > 0) {
			y += mTitlePaint.getFontSpacing();
			canvas.drawText(mTitle, mWidth / 2, y - mTitlePaint.descent(), mTitlePaint);
		}
		for (String s : mSubtitles) {
			y += mSubtitlePaint.getFontSpacing();
			canvas.drawText(s, mWidth / 2, y - mSubtitlePaint.descent(), mSubtitlePaint);
		}
	}

	private void drawLegend(Canvas canvas) {
		PlotLegend legend = mPlotLegend;
		List<Object[]> items = getLegendItems();
		if (!legend.isShow() || items.isEmpty()) {
			return;
		}
		Paint text = legend.getPaint();
		float box = text.getTextSize() * 0.8f;
		float gap = text.getTextSize() * 0.6f;
		float total = 0;
		for (Object[] item : items) {
			total += box + gap / 2 + text.measureText((String) item[0]) + gap;
		}
		total -= gap;
		float x = (mWidth - total) / 2;
		float lineH = text.getFontSpacing();
		float top = mHeight - lineH - App.dp(4);
		if (legend.isShowBorder()) {
			canvas.drawRect(x - gap / 2, top - gap / 4, x + total + gap / 2, top + lineH + gap / 4, legend.getBorderPaint());
		}
		Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float baseline = top + lineH - text.descent();
		Paint.Align align = text.getTextAlign();
		text.setTextAlign(Paint.Align.LEFT);
		for (Object[] item : items) {
			boxPaint.setColor((Integer) item[1]);
			float boxTop = top + (lineH - box) / 2;
			canvas.drawRect(x, boxTop, x + box, boxTop + box, boxPaint);
			x += box + gap / 2;
			canvas.drawText((String) item[0], x, baseline, text);
			x += text.measureText((String) item[0]) + gap;
		}
		text.setTextAlign(align);
	}

	/**
	 * Draws text whose left edge is at x whatever the paint's alignment, rotated by angle degrees
	 * around (x, y).
	 */
	protected static void drawTextLeft(Canvas canvas, String text, float x, float y, float angle, Paint paint) {
		if (text == null || text.length() == 0) {
			return;
		}
		float w = paint.measureText(text);
		float dx = paint.getTextAlign() == Paint.Align.CENTER ? w / 2 : (paint.getTextAlign() == Paint.Align.RIGHT ? w : 0);
		drawTextRotated(canvas, text, x + dx, y, angle, paint);
	}

	/** Draws text at (x, y) with the paint's alignment, rotated by angle degrees around (x, y). */
	protected static void drawTextRotated(Canvas canvas, String text, float x, float y, float angle, Paint paint) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (angle != 0) {
			canvas.save();
			canvas.rotate(angle, x, y);
			canvas.drawText(text, x, y, paint);
			canvas.restore();
		} else {
			canvas.drawText(text, x, y, paint);
		}
	}
}
