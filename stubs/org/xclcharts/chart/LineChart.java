package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.PointPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.AxesChart;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: LineChart draws each series as a line through its values with a dot per value and,
 * where the series asks for them, value labels by the dots. Points lie across the whole plot
 * width from the first to the last category; with setXCoordFirstTickmarksBegin(true) they sit on
 * the category tick marks (slot middles) instead, so a line lines up with bars drawn on the same
 * categories. A click finds the point under it.
 */
public class LineChart extends AxesChart {
	private final List<LineData> mDataSet = new ArrayList<LineData>();
	private boolean mFirstTickmarksBegin;

	public LineChart() {
	}

	public void setDataSource(List<LineData> dataSet) {
		mDataSet.clear();
		if (dataSet != null) {
			mDataSet.addAll(dataSet);
		}
	}

	public void setXCoordFirstTickmarksBegin(boolean begin) {
		mFirstTickmarksBegin = begin;
	}

	@Override
	protected float categoryX(RectF plot, int i) {
		int n = getCategories().size();
		if (mFirstTickmarksBegin) {
			return slotCenter(plot, i);
		}
		return n <= 1 ? plot.centerX() : plot.left + plot.width() * i / (n - 1);
	}

	/** The point under (x, y), or null (also while click listening is off). */
	public PointPosition getPositionRecord(float x, float y) {
		if (!getListenItemClickStatus()) {
			return null;
		}
		for (PositionRecord r : getRecordsCopy()) {
			if (r instanceof PointPosition && ((PointPosition) r).hit(x, y, getExtClickRange())) {
				mClicked = r;
				return (PointPosition) r;
			}
		}
		return null;
	}

	@Override
	protected double[] getDataRange() {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (LineData d : mDataSet) {
			for (Double v : d.getLinePoint()) {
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
		for (int s = 0; s < mDataSet.size(); s++) {
			LineData d = mDataSet.get(s);
			List<Double> values = d.getLinePoint();
			int count = n > 0 ? Math.min(n, values.size()) : values.size();
			List<PointF> points = new ArrayList<PointF>();
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < count; i++) {
				Double v = values.get(i);
				if (v == null) {
					continue;
				}
				float x = n > 0 ? categoryX(plot, i) : (count <= 1 ? plot.centerX() : plot.left + plot.width() * i / (count - 1));
				points.add(new PointF(x, valueY(plot, v)));
				ids.add(i);
			}
			if (points.size() > 1) {
				Path path = new Path();
				path.moveTo(points.get(0).x, points.get(0).y);
				for (int p = 1; p < points.size(); p++) {
					path.lineTo(points.get(p).x, points.get(p).y);
				}
				canvas.drawPath(path, d.getLinePaint());
			}
			float r = d.getPlotLine().getDotRadius();
			Paint label = d.getDotLabelPaint();
			for (int p = 0; p < points.size(); p++) {
				PointF pt = points.get(p);
				DotDrawer.draw(canvas, d.getPlotLine().getDotStyle(), pt.x, pt.y, r, d.getDotPaint());
				addRecord(new PointPosition(ids.get(p), s, pt.x, pt.y, Math.max(r, 8)));
				if (d.getLabelVisible()) {
					String text = formatItemLabel(values.get(ids.get(p)));
					drawTextRotated(canvas, text, pt.x + d.getLabelOptions().getOffsetX(),
							pt.y - r - label.descent() - d.getLabelOptions().getOffsetY(), d.getItemLabelRotateAngle(), label);
				}
			}
		}
		if (isShowClickedFocus() && mClicked instanceof PointPosition) {
			PointF pt = ((PointPosition) mClicked).getPosition();
			canvas.drawCircle(pt.x, pt.y, 12, mFocusPaint);
		}
	}

	@Override
	protected List<Object[]> getLegendItems() {
		List<Object[]> items = new ArrayList<Object[]>();
		for (LineData d : mDataSet) {
			items.add(new Object[] {d.getLineKey(), d.getLineColor()});
		}
		return items;
	}
}
