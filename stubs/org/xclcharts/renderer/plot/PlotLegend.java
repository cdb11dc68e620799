package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.App;
import org.xclcharts.renderer.XEnum;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PlotLegend, the key of the series (a colour square and the series name per series),
 * with its text paint, border, layout and place. Shown by default, in one row at the bottom
 * centre.
 */
public class PlotLegend {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean visible = true;
	private boolean border = true;
	private XEnum.LegendType type = XEnum.LegendType.ROW;
	private XEnum.VerticalAlign verticalAlign = XEnum.VerticalAlign.BOTTOM;
	private XEnum.HorizontalAlign horizontalAlign = XEnum.HorizontalAlign.CENTER;

	public PlotLegend() {
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(App.sp(12));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.GRAY);
	}

	public Paint getPaint() {
		return paint;
	}

	public Paint getBorderPaint() {
		return borderPaint;
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}

	public boolean isShow() {
		return visible;
	}

	public void hideBorder() {
		border = false;
	}

	public boolean isShowBorder() {
		return border;
	}

	public void setType(XEnum.LegendType type) {
		this.type = type;
	}

	public XEnum.LegendType getType() {
		return type;
	}

	public void setVerticalAlign(XEnum.VerticalAlign align) {
		verticalAlign = align;
	}

	public void setHorizontalAlign(XEnum.HorizontalAlign align) {
		horizontalAlign = align;
	}
}
