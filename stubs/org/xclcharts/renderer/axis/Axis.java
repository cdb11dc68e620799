package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.App;
import org.xclcharts.common.IFormatterTextCallBack;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: what both axes share: the paints of the axis line, the tick marks and the tick labels,
 * whether each is shown, the label formatter and the label rotation.
 */
public class Axis {
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean axisLineVisible = true;
	private boolean tickMarksVisible = true;
	private boolean axisLabelsVisible = true;
	private IFormatterTextCallBack labelFormatter;
	private float tickLabelRotateAngle;

	protected Axis() {
		axisPaint.setColor(Color.BLACK);
		axisPaint.setStrokeWidth(App.dp(1));
		tickMarksPaint.setColor(Color.BLACK);
		tickMarksPaint.setStrokeWidth(App.dp(1));
		tickLabelPaint.setColor(Color.DKGRAY);
		tickLabelPaint.setTextSize(App.sp(12));
	}

	public Paint getAxisPaint() {
		return axisPaint;
	}

	public Paint getTickMarksPaint() {
		return tickMarksPaint;
	}

	public Paint getTickLabelPaint() {
		return tickLabelPaint;
	}

	public void hideAxisLine() {
		axisLineVisible = false;
	}

	public void hideTickMarks() {
		tickMarksVisible = false;
	}

	public void hideAxisLabels() {
		axisLabelsVisible = false;
	}

	public boolean isShowAxisLine() {
		return axisLineVisible;
	}

	public boolean isShowTickMarks() {
		return tickMarksVisible;
	}

	public boolean isShowAxisLabels() {
		return axisLabelsVisible;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		labelFormatter = formatter;
	}

	/** The label as shown: through the formatter when one is set. */
	public String getFormatterLabel(String value) {
		if (labelFormatter == null) {
			return value;
		}
		String s = labelFormatter.textFormatter(value);
		return s != null ? s : "";
	}

	public void setTickLabelRotateAngle(float angle) {
		tickLabelRotateAngle = angle;
	}

	public float getTickLabelRotateAngle() {
		return tickLabelRotateAngle;
	}
}
