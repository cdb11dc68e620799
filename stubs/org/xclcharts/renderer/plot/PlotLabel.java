package org.xclcharts.renderer.plot;

import org.xclcharts.renderer.XEnum;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PlotLabel, how a point's label is placed: its box style and its offset from the point.
 */
public class PlotLabel {
	private XEnum.LabelBoxStyle labelBoxStyle = XEnum.LabelBoxStyle.TEXT;
	private float offsetX;
	private float offsetY;

	public PlotLabel() {
	}

	public void setLabelBoxStyle(XEnum.LabelBoxStyle style) {
		labelBoxStyle = style;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetX(float x) {
		offsetX = x;
	}

	public void setOffsetY(float y) {
		offsetY = y;
	}
}
