package org.xclcharts.renderer.plot;

import android.graphics.Paint;

import org.xclcharts.App;
import org.xclcharts.renderer.XEnum;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PlotLine, the paints and dot shape of one line or radar series: the line, its dots and
 * the dot labels.
 */
public class PlotLine {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
	private float dotRadius = App.dp(4);

	public PlotLine(int color) {
		linePaint.setColor(color);
		linePaint.setStrokeWidth(App.dp(2));
		linePaint.setStyle(Paint.Style.STROKE);
		dotPaint.setColor(color);
		dotPaint.setStyle(Paint.Style.FILL);
		dotLabelPaint.setColor(color);
		dotLabelPaint.setTextSize(App.sp(11));
		dotLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public Paint getDotPaint() {
		return dotPaint;
	}

	public Paint getDotLabelPaint() {
		return dotLabelPaint;
	}

	public XEnum.DotStyle getDotStyle() {
		return dotStyle;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public float getDotRadius() {
		return dotRadius;
	}

	public void setDotRadius(float radius) {
		dotRadius = radius;
	}
}
