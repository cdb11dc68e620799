package org.xclcharts.event.click;

import android.graphics.PointF;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PointPosition, a drawn point (line or radar) with its place on the chart.
 */
public class PointPosition extends PositionRecord {
	private final PointF point;
	private final float radius;

	public PointPosition(int dataID, int dataChildID, float x, float y, float radius) {
		super(dataID, dataChildID);
		this.point = new PointF(x, y);
		this.radius = radius;
	}

	public PointF getPosition() {
		return point;
	}

	/** True when (x, y) lies within the point's radius widened by extra px. */
	public boolean hit(float x, float y, float extra) {
		float dx = x - point.x;
		float dy = y - point.y;
		float r = radius + extra;
		return dx * dx + dy * dy <= r * r;
	}
}
