package org.xclcharts.event.click;

import android.graphics.RectF;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: BarPosition, a drawn bar with its rectangle on the chart.
 */
public class BarPosition extends PositionRecord {
	private final RectF rect;

	public BarPosition(int dataID, int dataChildID, RectF rect) {
		super(dataID, dataChildID);
		this.rect = new RectF(rect);
	}

	public RectF getRectF() {
		return rect;
	}

	/** True when (x, y) lies in the bar widened by extra px on each side. */
	public boolean hit(float x, float y, float extra) {
		return x >= rect.left - extra && x <= rect.right + extra && y >= rect.top - extra && y <= rect.bottom + extra;
	}
}
