package org.xclcharts.chart;

import java.util.List;

import org.xclcharts.renderer.XEnum;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: RadarData, one series of a radar chart, drawn as a filled area or an outline.
 */
public class RadarData extends LnData {
	private final XEnum.DataAreaStyle areaStyle;
	private XEnum.LineStyle lineStyle = XEnum.LineStyle.SOLID;

	public RadarData(String key, List<Double> values, int color, XEnum.DataAreaStyle areaStyle) {
		super(key, values, color);
		this.areaStyle = areaStyle != null ? areaStyle : XEnum.DataAreaStyle.STROKE;
	}

	public XEnum.DataAreaStyle getAreaStyle() {
		return areaStyle;
	}

	public void setLineStyle(XEnum.LineStyle style) {
		lineStyle = style;
	}
}
