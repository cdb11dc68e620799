package org.xclcharts.renderer.bar;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.App;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: Bar, how the bars of a bar chart look: the gap between the bars of one category, and
 * the value labels on the bars (shown or not, paint, rotation).
 */
public class Bar {
	private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean itemLabelVisible;
	private float itemLabelRotateAngle;
	private float barInnerMargin = App.dp(2);

	public Bar() {
		itemLabelPaint.setColor(Color.DKGRAY);
		itemLabelPaint.setTextSize(App.sp(11));
		itemLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Paint getItemLabelPaint() {
		return itemLabelPaint;
	}

	public void setItemLabelVisible(boolean visible) {
		itemLabelVisible = visible;
	}

	public boolean getItemLabelsVisible() {
		return itemLabelVisible;
	}

	public void setItemLabelRotateAngle(float angle) {
		itemLabelRotateAngle = angle;
	}

	public float getItemLabelRotateAngle() {
		return itemLabelRotateAngle;
	}

	/** Gap in px between neighbouring bars of one category. */
	public void setBarInnerMargin(float margin) {
		barInnerMargin = Math.max(0, margin);
	}

	public float getBarInnerMargin() {
		return barInnerMargin;
	}
}
