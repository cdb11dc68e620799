/*
 * Loads the bundled chart page when built and, through showChart, hands a Column2D or LineBasic2D
 * configuration to it as JSON in a javascript: URL. The page's showChart function must already be
 * loaded, so calls belong after ClientListener.pageFinish.
 */
package eb.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import eb.ichartjs.Chart;
import eb.ichartjs.Column2D;
import eb.ichartjs.LineBasic2D;

/**
 * 图表视图：加载内置的绘图页面（assets/eb/chart.html），页面加载完成（ClientListener.pageFinish）后
 * 用 showChart 把 eb.ichartjs 的图表配置交给页面绘制。
 */
public class ChartView extends EBWebView {
	/** 绘图页面 */
	public static final String CHART_PAGE = "file:///android_asset/eb/chart.html";

	public ChartView(Context context) {
		super(context);
		loadUrl(CHART_PAGE);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadUrl(CHART_PAGE);
	}

	public void showChart(Column2D chart) {
		show(chart);
	}

	public void showChart(LineBasic2D chart) {
		show(chart);
	}

	private void show(Chart chart) {
		try {
			loadUrl("javascript:showChart(" + chart.toJson().toString() + ");");
		} catch (Exception e) {
			// Any failure, including one in toJson, is only logged, and the page keeps what it
			// showed before.
			Log.e("ChartView", "chart not shown", e);
		}
	}
}
