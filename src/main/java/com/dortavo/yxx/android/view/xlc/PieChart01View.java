/*
 * A pie chart view wrapping an XCL-Charts PieChart. initView loads the data and titles,
 * onSizeChanged gives the chart its drawing range, render draws it, and a finger lifted on a slice
 * hands that slice's position record to the callback. Exceptions from the library during setup and
 * drawing are logged instead of thrown.
 */
package com.dortavo.yxx.android.view.xlc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.event.click.ArcPosition;

/**
 * 饼图：按各项的百分比画扇区（如题目掌握情况：薄弱 / 加把劲 / 良好 / 优秀），点击扇区回调
 * {@link ChartCallBack#pieCallBack(ArcPosition)}。
 */
@SuppressLint("ClickableViewAccessibility")
public class PieChart01View extends DemoView {

	private static final String TAG = "PieChart01View";

	private final PieChart chart = new PieChart();
	private final List<PieData> chartData = new ArrayList<PieData>();
	private ChartCallBack callBack;

	public PieChart01View(Context context) {
		super(context);
	}

	public PieChart01View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart01View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置数据（替换原有数据）、标题、副标题和点击回调，并重画。 */
	public void initView(ArrayList<PieData> data, String title, String subtitle, ChartCallBack callBack) {
		// The list is cleared and refilled rather than replaced, so the chart keeps the same data
		// source object; a null argument leaves the chart empty.
		chartData.clear();
		if (data != null) {
			chartData.addAll(data);
		}
		this.callBack = callBack;
		try {
			int[] ltrb = getPieDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			chart.setDataSource(chartData);
			chart.setTitle(title);
			chart.addSubtitle(subtitle);
			chart.ActiveListenItemClick();
			chart.showClikedFocus();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The chart needs the view's pixel size to lay out its slices, so it is updated on each
		// size change.
		chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only finger-up is checked; returning true for every event keeps the gesture here so the
		// UP arrives. A tap outside every slice gives no record and no callback.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ArcPosition record = chart.getPositionRecord(event.getX(), event.getY());
			if (record != null && callBack != null) {
				callBack.pieCallBack(record);
				invalidate();
			}
		}
		return true;
	}
}
