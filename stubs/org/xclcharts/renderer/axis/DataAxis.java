package org.xclcharts.renderer.axis;

import android.graphics.Paint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: DataAxis, the value axis: its range (min, max), the step between ticks, where the tick
 * labels align and how far they keep from the axis. With no range set the chart takes it from
 * its data.
 */
public class DataAxis extends Axis {
	private double axisMax;
	private double axisMin;
	private double axisSteps;
	private boolean maxSet;
	private boolean minSet;
	private Paint.Align horizontalTickAlign = Paint.Align.LEFT;
	private float tickLabelMargin;

	public DataAxis() {
	}

	public void setAxisMax(double max) {
		axisMax = max;
		maxSet = true;
	}

	public void setAxisMin(double min) {
		axisMin = min;
		minSet = true;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public double getAxisMax() {
		return axisMax;
	}

	public double getAxisMin() {
		return axisMin;
	}

	/** Takes the range from the data where the app set none. */
	public void fitRange(double dataMin, double dataMax) {
		if (!minSet) {
			axisMin = Math.min(0, dataMin);
		}
		if (!maxSet) {
			axisMax = dataMax > axisMin ? dataMax : axisMin + 1;
		}
	}

	/** The tick values from min to max by the step (five steps when none is set). */
	public List<Double> getTickValues() {
		List<Double> ticks = new ArrayList<Double>();
		double range = axisMax - axisMin;
		if (range <= 0) {
			ticks.add(axisMin);
			return ticks;
		}
		double step = axisSteps > 0 ? axisSteps : range / 5;
		if (range / step > 200) {
			step = range / 200;
		}
		BigDecimal bStep = BigDecimal.valueOf(step);
		BigDecimal v = BigDecimal.valueOf(axisMin);
		BigDecimal max = BigDecimal.valueOf(axisMax).add(bStep.divide(BigDecimal.valueOf(1000)));
		while (v.compareTo(max) <= 0) {
			ticks.add(v.doubleValue());
			v = v.add(bStep);
		}
		return ticks;
	}

	/** Text of a tick value, e.g. "0.2" or "100.0", before the formatter. */
	public static String tickText(double value) {
		return Double.toString(value);
	}

	public void setHorizontalTickAlign(Paint.Align align) {
		horizontalTickAlign = align;
	}

	/** Size of the tick label texts. */
	public void setLabelTextSize(float size) {
		getTickLabelPaint().setTextSize(size);
	}

	public void setTickLabelMargin(float margin) {
		tickLabelMargin = margin;
	}

	public float getTickLabelMargin() {
		return tickLabelMargin;
	}
}
