package org.xclcharts.renderer;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: XEnum, the style choices the app passes to the charts.
 */
public final class XEnum {

	private XEnum() {
	}

	/** Side of the plot an axis is drawn on. */
	public enum AxisLocation {
		LEFT, RIGHT, TOP, BOTTOM
	}

	/** Category labels sit on the tick marks, in the middle of their slots. */
	public enum BarCenterStyle {
		TICKMARKS
	}

	/** Radar series: filled area or outline only. */
	public enum DataAreaStyle {
		FILL, STROKE
	}

	/** Bars grow upwards. */
	public enum Direction {
		VERTICAL
	}

	/** Shape of a data point. */
	public enum DotStyle {
		DOT, PRISMATIC, RECT, TRIANGLE
	}

	/** The guide line follows the touch vertically. */
	public enum DyLineStyle {
		Vertical
	}

	public enum HorizontalAlign {
		CENTER
	}

	/** A point label is plain text. */
	public enum LabelBoxStyle {
		TEXT
	}

	/** Legend items in one row. */
	public enum LegendType {
		ROW
	}

	public enum LineStyle {
		SOLID
	}

	public enum PanMode {
		HORIZONTAL
	}

	public enum VerticalAlign {
		BOTTOM
	}
}
