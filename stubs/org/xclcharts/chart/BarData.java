package org.xclcharts.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: BarData, one series of a bar chart: its name (legend key), values (one per category,
 * null for none) and colour.
 */
public class BarData {
	private final String key;
	private final List<Double> values = new ArrayList<Double>();
	private final int color;

	public BarData(String key, List<Double> values, int color) {
		this.key = key != null ? key : "";
		if (values != null) {
			this.values.addAll(values);
		}
		this.color = color;
	}

	public String getKey() {
		return key;
	}

	public List<Double> getDataSet() {
		return values;
	}

	public int getColor() {
		return color;
	}
}
