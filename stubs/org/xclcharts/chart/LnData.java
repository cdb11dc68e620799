package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotLabel;
import org.xclcharts.renderer.plot.PlotLine;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: one series of a line or radar chart: its name (legend key), values (one per category,
 * null for none), colour, line and dot paints, dot shape and size, and its value labels (shown
 * or not, rotation, placement).
 */
public abstract class LnData {
	private final String key;
	private final List<Double> values = new ArrayList<Double>();
	private final int color;
	private final PlotLine plotLine;
	private final PlotLabel labelOptions = new PlotLabel();
	private boolean labelVisible;
	private float itemLabelRotateAngle;

	protected LnData(String key, List<Double> values, int color) {
		this.key = key != null ? key : "";
		if (values != null) {
			this.values.addAll(values);
		}
		this.color = color;
		this.plotLine = new PlotLine(color);
	}

	public String getLineKey() {
		return key;
	}

	public List<Double> getLinePoint() {
		return values;
	}

	public int getLineColor() {
		return color;
	}

	public PlotLine getPlotLine() {
		return plotLine;
	}

	public Paint getDotLabelPaint() {
		return plotLine.getDotLabelPaint();
	}

	public Paint getDotPaint() {
		return plotLine.getDotPaint();
	}

	public Paint getLinePaint() {
		return plotLine.getLinePaint();
	}

	public PlotLabel getLabelOptions() {
		return labelOptions;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		plotLine.setDotStyle(style);
	}

	public void setDotRadius(float radius) {
		plotLine.setDotRadius(radius);
	}

	public void setLabelVisible(boolean visible) {
		labelVisible = visible;
	}

	public boolean getLabelVisible() {
		return labelVisible;
	}

	public void setItemLabelRotateAngle(float angle) {
		itemLabelRotateAngle = angle;
	}

	public float getItemLabelRotateAngle() {
		return itemLabelRotateAngle;
	}
}
