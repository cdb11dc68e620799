package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.App;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: PlotGrid, the grid of the plot: horizontal lines at the value ticks, vertical lines at
 * the categories, and bands of alternating background between the horizontal lines. All are
 * hidden until shown.
 */
public class PlotGrid {
	private final Paint horizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint verticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint oddRowBgPaint = new Paint();
	private final Paint evenRowBgPaint = new Paint();
	private boolean horizontalLines;
	private boolean verticalLines;
	private boolean oddRowBg;
	private boolean evenRowBg;

	public PlotGrid() {
		horizontalLinePaint.setColor(Color.LTGRAY);
		horizontalLinePaint.setStrokeWidth(App.dp(1));
		verticalLinePaint.setColor(Color.LTGRAY);
		verticalLinePaint.setStrokeWidth(App.dp(1));
		oddRowBgPaint.setColor(Color.rgb(0xF5, 0xF5, 0xF5));
		evenRowBgPaint.setColor(Color.WHITE);
	}

	public Paint getHorizontalLinePaint() {
		return horizontalLinePaint;
	}

	public Paint getVerticalLinePaint() {
		return verticalLinePaint;
	}

	public Paint getOddRowsBgColorPaint() {
		return oddRowBgPaint;
	}

	public Paint getEvenRowsBgColorPaint() {
		return evenRowBgPaint;
	}

	public void showHorizontalLines() {
		horizontalLines = true;
	}

	public void hideHorizontalLines() {
		horizontalLines = false;
	}

	public void hideVerticalLines() {
		verticalLines = false;
	}

	public void showEvenRowBgColor() {
		evenRowBg = true;
	}

	public void hideEvenRowBgColor() {
		evenRowBg = false;
	}

	public void showOddRowBgColor() {
		oddRowBg = true;
	}

	public void hideOddRowBgColor() {
		oddRowBg = false;
	}

	public boolean isShowHorizontalLines() {
		return horizontalLines;
	}

	public boolean isShowVerticalLines() {
		return verticalLines;
	}

	public boolean isShowOddRowBgColor() {
		return oddRowBg;
	}

	public boolean isShowEvenRowBgColor() {
		return evenRowBg;
	}
}
