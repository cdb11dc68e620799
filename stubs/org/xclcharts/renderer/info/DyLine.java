package org.xclcharts.renderer.info;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import org.xclcharts.App;
import org.xclcharts.renderer.XEnum;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: DyLine, the guide line that follows the last touch across the plot.
 */
public class DyLine {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XEnum.DyLineStyle style = XEnum.DyLineStyle.Vertical;
	private float currentX = -1;
	private float currentY = -1;

	public DyLine() {
		linePaint.setColor(Color.rgb(0x99, 0x99, 0x99));
		linePaint.setStrokeWidth(App.dp(1));
		linePaint.setPathEffect(new DashPathEffect(new float[] {App.dp(4), App.dp(4)}, 0));
	}

	public void setDyLineStyle(XEnum.DyLineStyle style) {
		this.style = style;
	}

	public void setCurrentXY(float x, float y) {
		currentX = x;
		currentY = y;
	}

	public float getCurrentX() {
		return currentX;
	}

	public Paint getLinePaint() {
		return linePaint;
	}
}
