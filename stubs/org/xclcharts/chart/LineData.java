package org.xclcharts.chart;

import java.util.List;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: LineData, one series of a line chart.
 */
public class LineData extends LnData {

	public LineData(String key, List<Double> values, int color) {
		super(key, values, color);
	}
}
