package org.xclcharts.renderer.axis;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: CategoryAxis, the axis of the category labels.
 */
public class CategoryAxis extends Axis {

	public CategoryAxis() {
	}
}
