package org.xclcharts.renderer.plot;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PlotArea, the part of the chart inside the axes; extWidth widens it to the right
 * (a negative value narrows it).
 */
public class PlotArea {
	private float extWidth;

	public PlotArea() {
	}

	public void extWidth(float width) {
		extWidth = width;
	}

	public float getExtWidth() {
		return extWidth;
	}
}
