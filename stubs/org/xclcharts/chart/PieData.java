package org.xclcharts.chart;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PieData, one slice of a pie: its name (legend key), the label drawn on it, its share in
 * percent and its colour.
 */
public class PieData {
	private final String key;
	private final String label;
	private final double percentage;
	private final int color;

	public PieData(String key, String label, double percentage, int color) {
		this.key = key != null ? key : "";
		this.label = label != null ? label : "";
		this.percentage = percentage;
		this.color = color;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public double getPercentage() {
		return percentage;
	}

	public int getSliceColor() {
		return color;
	}
}
