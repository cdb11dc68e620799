package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.bar.Bar;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: BarChart draws, for each category, one upright bar per series side by side in the
 * middle 70% of the category's slot, from the axis base (0, or the axis minimum above 0) to the
 * value, with optional value labels above the bars. A click finds the bar under it.
 */
public class BarChart extends AxesChart {
	private final List<BarData> mDataSet = new ArrayList<BarData>();
	private final Bar mBar = new Bar();
	private XEnum.Direction mDirection = XEnum.Direction.VERTICAL;
	private boolean mHighPrecision = true;

	public BarChart() {
	}

	public void setDataSource(List<BarData> dataSet) {
		mDataSet.clear();
		if (dataSet != null) {
			mDataSet.addAll(dataSet);
		}
	}

	public Bar getBar() {
		return mBar;
	}

	public void setChartDirection(XEnum.Direction direction) {
		mDirection = direction;
	}

	/** Bar heights are rounded to whole px. */
	public void disableHighPrecision() {
		mHighPrecision = false;
	}

	public void setBarLabelTextSize(float size) {
		mBar.getItemLabelPaint().setTextSize(size);
	}

	/** Text size of both axes' labels. */
	public void setAxisLabelTextSize(float size) {
		getDataAxis().getTickLabelPaint().setTextSize(size);
		getCategoryAxis().getTickLabelPaint().setTextSize(size);
	}

	/** The bar under (x, y), or null (also while click listening is off). */
	public BarPosition getPositionRecord(float x, float y) {
		if (!getListenItemClickStatus()) {
			return null;
		}
		for (PositionRecord r : getRecordsCopy()) {
			if (r instanceof BarPosition && ((BarPosition) r).hit(x, y, getExtClickRange())) {
				mClicked = r;
				return (BarPosition) r;
			}
		}
		return null;
	}

	@Override
	protected double[] getDataRange() {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (BarData d : mDataSet) {
			for (Double v : d.getDataSet()) {
				if (v != null) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		}
		return min > max ? new double[] {0, 1} : new double[] {min, max};
	}

	@Override
	protected void renderSeries(Canvas canvas, RectF plot) {
		int n = getCategories().size();
		int k = mDataSet.size();
		if (n == 0 || k == 0) {
			return;
		}
		float slot = plot.width() / n;
		float group = slot * 0.7f;
		float inner = mBar.getBarInnerMargin();
		float barWidth = Math.max(1f, (group - inner * (k - 1)) / k);
		double base = Math.max(getDataAxis().getAxisMin(), Math.min(0, getDataAxis().getAxisMax()));
		float baseY = valueY(plot, base);
		Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint labelPaint = mBar.getItemLabelPaint();
		for (int i = 0; i < n; i++) {
			float groupLeft = slotCenter(plot, i) - group / 2;
			for (int s = 0; s < k; s++) {
				BarData d = mDataSet.get(s);
				if (i >= d.getDataSet().size() || d.getDataSet().get(i) == null) {
					continue;
				}
				double v = d.getDataSet().get(i);
				float left = groupLeft + s * (barWidth + inner);
				float y = valueY(plot, Math.max(getDataAxis().getAxisMin(), Math.min(getDataAxis().getAxisMax(), v)));
				if (!mHighPrecision) {
					y = Math.round(y);
				}
				RectF rect = new RectF(left, Math.min(y, baseY), left + barWidth, Math.max(y, baseY));
				barPaint.setColor(d.getColor());
				canvas.drawRect(rect, barPaint);
				addRecord(new BarPosition(i, s, rect));
				if (mBar.getItemLabelsVisible()) {
					String text = formatItemLabel(v);
					float w = labelPaint.measureText(text);
					drawTextLeft(canvas, text, rect.centerX() - w / 2, rect.top - labelPaint.descent() - 2,
							mBar.getItemLabelRotateAngle(), labelPaint);
				}
			}
		}
		if (isShowClickedFocus() && mClicked instanceof BarPosition) {
			canvas.drawRect(((BarPosition) mClicked).getRectF(), mFocusPaint);
		}
	}

	@Override
	protected List<Object[]> getLegendItems() {
		List<Object[]> items = new ArrayList<Object[]>();
		for (BarData d : mDataSet) {
			items.add(new Object[] {d.getKey(), d.getColor()});
		}
		return items;
	}
}
