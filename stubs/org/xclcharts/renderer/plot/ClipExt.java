package org.xclcharts.renderer.plot;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: ClipExt, how far drawing may reach past the plot on each side when a chart is panned.
 */
public class ClipExt {
	private float extRight;

	public ClipExt() {
	}

	public void setExtRight(float right) {
		extRight = right;
	}
}
