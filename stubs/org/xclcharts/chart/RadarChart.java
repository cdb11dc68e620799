package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xclcharts.App;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.DataAxis;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: RadarChart draws one spoke per category, starting at 12 o'clock and going clockwise, a
 * web of rings at the value ticks, the category names beyond the spoke ends and the tick labels
 * along the first spoke. Each series is a polygon through its values (filled translucent or only
 * outlined) with a dot and a value label per category. A click finds the dot under it.
 */
public class RadarChart extends XChart {
	private final List<String> mCategories = new ArrayList<String>();
	private final List<RadarData> mDataSet = new ArrayList<RadarData>();
	private final DataAxis mDataAxis = new DataAxis();
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IFormatterDoubleCallBack mDotLabelFormatter;
	private boolean mDyLineVisible = true;

	public RadarChart() {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(App.dp(1));
		mLabelPaint.setColor(Color.DKGRAY);
		mLabelPaint.setTextSize(App.sp(12));
	}

	public void setCategories(List<String> categories) {
		mCategories.clear();
		if (categories != null) {
			mCategories.addAll(categories);
		}
	}

	public void setDataSource(List<RadarData> dataSet) {
		mDataSet.clear();
		if (dataSet != null) {
			mDataSet.addAll(dataSet);
		}
	}

	public DataAxis getDataAxis() {
		return mDataAxis;
	}

	/** Paint of the web (rings and spokes). */
	public Paint getLinePaint() {
		return mLinePaint;
	}

	/** Paint of the category names. */
	public Paint getLabelPaint() {
		return mLabelPaint;
	}

	public void setDotLabelFormatter(IFormatterDoubleCallBack formatter) {
		mDotLabelFormatter = formatter;
	}

	/** A radar has no guide line. */
	public void hideDyLine() {
		mDyLineVisible = false;
	}

	/** The dot under (x, y), or null (also while click listening is off). */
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

	private PointF spokePoint(float cx, float cy, float radius, int i, int n) {
		double angle = Math.toRadians(-90 + 360.0 * i / n);
		return new PointF(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)));
	}

	@Override
	protected void renderPlot(Canvas canvas, RectF plot) {
		int n = mCategories.size();
		if (n < 3) {
			return;
		}
		double dataMin = Double.MAX_VALUE;
		double dataMax = -Double.MAX_VALUE;
		for (RadarData d : mDataSet) {
			for (Double v : d.getLinePoint()) {
				if (v != null) {
					dataMin = Math.min(dataMin, v);
					dataMax = Math.max(dataMax, v);
				}
			}
		}
		mDataAxis.fitRange(dataMin > dataMax ? 0 : dataMin, dataMin > dataMax ? 1 : dataMax);
		double min = mDataAxis.getAxisMin();
		double max = mDataAxis.getAxisMax();
		float cx = plot.centerX();
		float cy = plot.centerY();
		float radius = Math.min(plot.width(), plot.height()) / 2 - mLabelPaint.getTextSize() * 1.5f;
		if (radius <= 0) {
			return;
		}
		List<Double> ticks = mDataAxis.getTickValues();
		for (double t : ticks) {
			float r = (float) ((t - min) / (max - min) * radius);
			if (r <= 0) {
				continue;
			}
			Path ring = new Path();
			for (int i = 0; i < n; i++) {
				PointF p = spokePoint(cx, cy, r, i, n);
				if (i == 0) {
					ring.moveTo(p.x, p.y);
				} else {
					ring.lineTo(p.x, p.y);
				}
			}
			ring.close();
			canvas.drawPath(ring, mLinePaint);
		}
		for (int i = 0; i < n; i++) {
			PointF end = spokePoint(cx, cy, radius, i, n);
			canvas.drawLine(cx, cy, end.x, end.y, i == 0 && mDataAxis.isShowAxisLine() ? mDataAxis.getAxisPaint() : mLinePaint);
			PointF lp = spokePoint(cx, cy, radius + mLabelPaint.getTextSize() * 0.6f, i, n);
			String name = mCategories.get(i);
			float w = mLabelPaint.measureText(name);
			float left = lp.x < cx - 1 ? lp.x - w : (lp.x > cx + 1 ? lp.x : lp.x - w / 2);
			float baseline = lp.y < cy ? lp.y : lp.y + mLabelPaint.getTextSize();
			drawTextLeft(canvas, name, left, baseline, 0, mLabelPaint);
		}
		if (mDataAxis.isShowAxisLabels()) {
			Paint tickPaint = mDataAxis.getTickLabelPaint();
			for (double t : ticks) {
				float r = (float) ((t - min) / (max - min) * radius);
				String text = mDataAxis.getFormatterLabel(org.xclcharts.renderer.axis.DataAxis.tickText(t));
				drawTextLeft(canvas, text, cx + App.dp(4) + mDataAxis.getTickLabelMargin() / 10, cy - r + tickPaint.getTextSize(), 0, tickPaint);
			}
		}
		for (int s = 0; s < mDataSet.size(); s++) {
			RadarData d = mDataSet.get(s);
			Path area = new Path();
			List<PointF> pts = new ArrayList<PointF>();
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < n && i < d.getLinePoint().size(); i++) {
				Double v = d.getLinePoint().get(i);
				if (v == null) {
					continue;
				}
				double clamped = Math.max(min, Math.min(max, v));
				PointF p = spokePoint(cx, cy, (float) ((clamped - min) / (max - min) * radius), i, n);
				if (pts.isEmpty()) {
					area.moveTo(p.x, p.y);
				} else {
					area.lineTo(p.x, p.y);
				}
				pts.add(p);
				ids.add(i);
			}
			if (pts.isEmpty()) {
				continue;
			}
			area.close();
			if (d.getAreaStyle() == XEnum.DataAreaStyle.FILL) {
				Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
				fill.setStyle(Paint.Style.FILL);
				fill.setColor((d.getLineColor() & 0x00FFFFFF) | 0x60000000);
				canvas.drawPath(area, fill);
			}
			canvas.drawPath(area, d.getLinePaint());
			float r = d.getPlotLine().getDotRadius();
			Paint label = d.getDotLabelPaint();
			for (int p = 0; p < pts.size(); p++) {
				PointF pt = pts.get(p);
				DotDrawer.draw(canvas, d.getPlotLine().getDotStyle(), pt.x, pt.y, r, d.getDotPaint());
				addRecord(new PointPosition(ids.get(p), s, pt.x, pt.y, Math.max(r, 8)));
				double v = d.getLinePoint().get(ids.get(p));
				String text = mDotLabelFormatter != null ? mDotLabelFormatter.doubleFormatter(v)
						: new DecimalFormat("#0.##").format(v);
				drawTextRotated(canvas, text, pt.x + d.getLabelOptions().getOffsetX(),
						pt.y - r - label.descent() - d.getLabelOptions().getOffsetY(), d.getItemLabelRotateAngle(), label);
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
		for (RadarData d : mDataSet) {
			items.add(new Object[] {d.getLineKey(), d.getLineColor()});
		}
		return items;
	}
}
