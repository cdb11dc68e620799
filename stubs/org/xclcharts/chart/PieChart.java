package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.App;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XChart;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PieChart draws the slices clockwise from 12 o'clock, each as large as its share of the
 * total percentage, with its label in the middle of the slice. A click finds the slice under it.
 */
public class PieChart extends XChart {
	private final List<PieData> mDataSet = new ArrayList<PieData>();
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart() {
		mLabelPaint.setColor(Color.WHITE);
		mLabelPaint.setTextSize(App.sp(12));
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDataSource(List<PieData> dataSet) {
		mDataSet.clear();
		if (dataSet != null) {
			mDataSet.addAll(dataSet);
		}
	}

	/** The slice under (x, y), or null (also while click listening is off). */
	public ArcPosition getPositionRecord(float x, float y) {
		if (!getListenItemClickStatus()) {
			return null;
		}
		for (PositionRecord r : getRecordsCopy()) {
			if (r instanceof ArcPosition && ((ArcPosition) r).hit(x, y, getExtClickRange())) {
				mClicked = r;
				return (ArcPosition) r;
			}
		}
		return null;
	}

	@Override
	protected void renderPlot(Canvas canvas, RectF plot) {
		double total = 0;
		for (PieData d : mDataSet) {
			total += Math.max(0, d.getPercentage());
		}
		float radius = Math.min(plot.width(), plot.height()) / 2;
		if (total <= 0 || radius <= 0) {
			return;
		}
		float cx = plot.centerX();
		float cy = plot.centerY();
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		Paint slice = new Paint(Paint.ANTI_ALIAS_FLAG);
		float start = -90;
		for (int i = 0; i < mDataSet.size(); i++) {
			PieData d = mDataSet.get(i);
			float sweep = (float) (Math.max(0, d.getPercentage()) / total * 360);
			if (sweep <= 0) {
				continue;
			}
			slice.setColor(d.getSliceColor());
			canvas.drawArc(oval, start, sweep, true, slice);
			addRecord(new ArcPosition(i, cx, cy, radius, start, sweep));
			double mid = Math.toRadians(start + sweep / 2);
			canvas.drawText(d.getLabel(), cx + (float) (radius * 0.6 * Math.cos(mid)),
					cy + (float) (radius * 0.6 * Math.sin(mid)) + mLabelPaint.getTextSize() / 3, mLabelPaint);
			start += sweep;
		}
		if (isShowClickedFocus() && mClicked instanceof ArcPosition) {
			ArcPosition a = (ArcPosition) mClicked;
			canvas.drawArc(oval, a.getStartAngle(), a.getSweepAngle(), true, mFocusPaint);
		}
	}

	@Override
	protected List<Object[]> getLegendItems() {
		List<Object[]> items = new ArrayList<Object[]>();
		for (PieData d : mDataSet) {
			items.add(new Object[] {d.getKey(), d.getSliceColor()});
		}
		return items;
	}
}
