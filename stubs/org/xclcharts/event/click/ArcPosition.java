package org.xclcharts.event.click;

import android.graphics.PointF;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: ArcPosition, a drawn pie slice (centre, radius, start and sweep angle in degrees,
 * clockwise from 3 o'clock).
 */
public class ArcPosition extends PositionRecord {
	private final PointF center;
	private final float radius;
	private final float startAngle;
	private final float sweepAngle;

	public ArcPosition(int dataID, float cx, float cy, float radius, float startAngle, float sweepAngle) {
		super(dataID, 0);
		this.center = new PointF(cx, cy);
		this.radius = radius;
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	/** True when (x, y) lies in the slice, its radius widened by extra px. */
	public boolean hit(float x, float y, float extra) {
		float dx = x - center.x;
		float dy = y - center.y;
		float r = radius + extra;
		if (dx * dx + dy * dy > r * r) {
			return false;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		double from = ((startAngle % 360) + 360) % 360;
		double rel = ((angle - from) % 360 + 360) % 360;
		return rel <= sweepAngle;
	}
}
