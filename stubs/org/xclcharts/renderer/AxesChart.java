package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xclcharts.App;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.plot.PlotGrid;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: what bar and line charts share: the categories along one axis and the values along the
 * other, each axis on the side the app chose (data axis left, category axis bottom by default),
 * the grid, the value label formatter and the guide line. Each category owns an equal slot of
 * the plot width; {@link #getXText(float, float)} names the slot under a point.
 */
public abstract class AxesChart extends XChart {
	private final DataAxis mDataAxis = new DataAxis();
	private final CategoryAxis mCategoryAxis = new CategoryAxis();
	private final PlotGrid mPlotGrid = new PlotGrid();
	private final DyLine mDyLine = new DyLine();
	private boolean mDyLineVisible;
	private final List<String> mCategories = new ArrayList<String>();
	private XEnum.AxisLocation mDataAxisLocation = XEnum.AxisLocation.LEFT;
	private XEnum.AxisLocation mCategoryAxisLocation = XEnum.AxisLocation.BOTTOM;
	private XEnum.BarCenterStyle mBarCenterStyle = XEnum.BarCenterStyle.TICKMARKS;
	private IFormatterDoubleCallBack mItemLabelFormatter;
	private float mXTickMarksOffsetMargin;
	private float mYTickMarksOffsetMargin;
	private XEnum.PanMode mPlotPanMode;
	private boolean mScaleEnabled = true;
	private RectF mLastPlot = new RectF();

	protected AxesChart() {
	}

	public DataAxis getDataAxis() {
		return mDataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return mCategoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return mPlotGrid;
	}

	/** The category names, left to right (the list is copied). */
	public void setCategories(List<String> categories) {
		mCategories.clear();
		if (categories != null) {
			mCategories.addAll(categories);
		}
	}

	protected List<String> getCategories() {
		return mCategories;
	}

	public void setDataAxisLocation(XEnum.AxisLocation location) {
		mDataAxisLocation = location;
	}

	public void setCategoryAxisLocation(XEnum.AxisLocation location) {
		mCategoryAxisLocation = location;
	}

	public void setBarCenterStyle(XEnum.BarCenterStyle style) {
		mBarCenterStyle = style;
	}

	/** Formats the value labels of the bars or points. */
	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		mItemLabelFormatter = formatter;
	}

	/** A value label: through the formatter, or the value with up to two decimals. */
	protected String formatItemLabel(double value) {
		if (mItemLabelFormatter != null) {
			String s = mItemLabelFormatter.doubleFormatter(value);
			return s != null ? s : "";
		}
		return new DecimalFormat("#0.##").format(value);
	}

	public void setXTickMarksOffsetMargin(float margin) {
		mXTickMarksOffsetMargin = margin;
	}

	public void setYTickMarksOffsetMargin(float margin) {
		mYTickMarksOffsetMargin = margin;
	}

	public void setPlotPanMode(XEnum.PanMode mode) {
		mPlotPanMode = mode;
	}

	/** Pinch zoom is off for this chart. */
	public void disableScale() {
		mScaleEnabled = false;
	}

	public void showDyLine() {
		mDyLineVisible = true;
	}

	public void hideDyLine() {
		mDyLineVisible = false;
	}

	public boolean getDyLineVisible() {
		return mDyLineVisible;
	}

	public DyLine getDyLine() {
		return mDyLine;
	}

	/** The category name of the slot under (x, y), or null outside the plot. */
	public String getXText(float x, float y) {
		RectF plot = mLastPlot;
		int n = mCategories.size();
		if (n == 0 || plot.width() <= 0 || x < plot.left || x > plot.right) {
			return null;
		}
		int i = (int) ((x - plot.left) / (plot.width() / n));
		return mCategories.get(Math.min(n - 1, Math.max(0, i)));
	}

	/** The x of category i: the middle of its slot. */
	protected float slotCenter(RectF plot, int i) {
		int n = Math.max(1, mCategories.size());
		return plot.left + plot.width() / n * (i + 0.5f);
	}

	/** The y of a value on the data axis. */
	protected float valueY(RectF plot, double value) {
		double min = mDataAxis.getAxisMin();
		double max = mDataAxis.getAxisMax();
		if (max <= min) {
			return plot.bottom;
		}
		return (float) (plot.bottom - (value - min) / (max - min) * plot.height());
	}

	/** The smallest and largest value of the data, for an axis range the app did not set. */
	protected abstract double[] getDataRange();

	/** Draws the series into the plot. */
	protected abstract void renderSeries(Canvas canvas, RectF plot);

	/** The x of each category's tick and label. */
	protected float categoryX(RectF plot, int i) {
		return slotCenter(plot, i);
	}

	@Override
	protected void renderPlot(Canvas canvas, RectF plot) {
		mLastPlot = new RectF(plot);
		double[] range = getDataRange();
		mDataAxis.fitRange(range[0], range[1]);
		List<Double> ticks = mDataAxis.getTickValues();
		drawGrid(canvas, plot, ticks);
		renderSeries(canvas, plot);
		drawDataAxis(canvas, plot, ticks);
		drawCategoryAxis(canvas, plot);
		if (mDyLineVisible && mDyLine.getCurrentX() >= plot.left && mDyLine.getCurrentX() <= plot.right) {
			canvas.drawLine(mDyLine.getCurrentX(), plot.top, mDyLine.getCurrentX(), plot.bottom, mDyLine.getLinePaint());
		}
	}

	private void drawGrid(Canvas canvas, RectF plot, List<Double> ticks) {
		PlotGrid grid = mPlotGrid;
		if (grid.isShowOddRowBgColor() || grid.isShowEvenRowBgColor()) {
			for (int i = 0; i + 1 < ticks.size(); i++) {
				boolean odd = i % 2 == 0;
				if (odd ? grid.isShowOddRowBgColor() : grid.isShowEvenRowBgColor()) {
					float y1 = valueY(plot, ticks.get(i));
					float y2 = valueY(plot, ticks.get(i + 1));
					canvas.drawRect(plot.left, Math.min(y1, y2), plot.right, Math.max(y1, y2),
							odd ? grid.getOddRowsBgColorPaint() : grid.getEvenRowsBgColorPaint());
				}
			}
		}
		if (grid.isShowHorizontalLines()) {
			for (double t : ticks) {
				float y = valueY(plot, t);
				canvas.drawLine(plot.left, y, plot.right, y, grid.getHorizontalLinePaint());
			}
		}
		if (grid.isShowVerticalLines()) {
			for (int i = 0; i < mCategories.size(); i++) {
				float x = categoryX(plot, i);
				canvas.drawLine(x, plot.top, x, plot.bottom, grid.getVerticalLinePaint());
			}
		}
	}

	private void drawDataAxis(Canvas canvas, RectF plot, List<Double> ticks) {
		DataAxis axis = mDataAxis;
		boolean right = mDataAxisLocation == XEnum.AxisLocation.RIGHT;
		float x = right ? plot.right : plot.left;
		if (axis.isShowAxisLine()) {
			canvas.drawLine(x, plot.top, x, plot.bottom, axis.getAxisPaint());
		}
		float tick = App.dp(4);
		float margin = App.dp(4) + axis.getTickLabelMargin();
		Paint label = axis.getTickLabelPaint();
		for (double t : ticks) {
			float y = valueY(plot, t);
			if (axis.isShowTickMarks()) {
				canvas.drawLine(right ? x : x - tick, y, right ? x + tick : x, y, axis.getTickMarksPaint());
			}
			if (axis.isShowAxisLabels()) {
				String text = axis.getFormatterLabel(DataAxis.tickText(t));
				float w = label.measureText(text);
				float left = right ? x + tick + margin : x - tick - margin - w;
				drawTextLeft(canvas, text, left, y + label.getTextSize() / 3, 0, label);
			}
		}
	}

	private void drawCategoryAxis(Canvas canvas, RectF plot) {
		CategoryAxis axis = mCategoryAxis;
		boolean top = mCategoryAxisLocation == XEnum.AxisLocation.TOP;
		float y = top ? plot.top : plot.bottom;
		if (axis.isShowAxisLine()) {
			canvas.drawLine(plot.left, y, plot.right, y, axis.getAxisPaint());
		}
		float tick = App.dp(4);
		Paint label = axis.getTickLabelPaint();
		for (int i = 0; i < mCategories.size(); i++) {
			float x = categoryX(plot, i);
			if (axis.isShowTickMarks()) {
				canvas.drawLine(x, top ? y - tick : y, x, top ? y : y + tick, axis.getTickMarksPaint());
			}
			if (axis.isShowAxisLabels()) {
				String text = axis.getFormatterLabel(mCategories.get(i));
				float w = label.measureText(text);
				float baseline = top ? y - tick - label.descent() : y + tick + label.getTextSize();
				drawTextLeft(canvas, text, x - w / 2, baseline, axis.getTickLabelRotateAngle(), label);
			}
		}
	}

	@Override
	protected List<Object[]> getLegendItems() {
		return new ArrayList<Object[]>();
	}
}
