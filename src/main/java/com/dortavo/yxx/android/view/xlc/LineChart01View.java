/*
 * Draws a single line chart with the xclcharts LineChart inside a DemoView and reports taps on it
 * through a ChartCallBack. initView copies the labels and series into the view's own lists, styles
 * the legend, axes and grid, and installs a point-label formatter. It relies on chartRender to
 * hand those lists to the chart and to turn on item-click listening and the vertical guide line.
 * onSizeChanged gives the chart its drawing range and render draws it. Each finger lift goes to
 * triggerClick, which moves the guide line and calls lineCallBack.
 */
package com.dortavo.yxx.android.view.xlc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.dortavo.yxx.android.R;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

/**
 * 折线图类
 */
@SuppressLint("ClickableViewAccessibility")
public class LineChart01View extends DemoView {

    private String TAG = "LineChart01View";
    private LineChart chart = new LineChart();
    private LinkedList<String> labels = new LinkedList<String>();
    private LinkedList<LineData> chartData = new LinkedList<LineData>();
    private ChartCallBack callBack;


    public LineChart01View(Context context) {
        super(context);
    }

    public LineChart01View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart01View(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 同下，点标签不加后缀。 */
    public void initView(LinkedList<String> myLabels, LinkedList<LineData> myChartData, String title, double max, double min, double steps, ChartCallBack callBack) {
        initView(myLabels, myChartData, title, max, min, steps, callBack, "");
    }

    /**
     * Clears labels and chartData first, so each call replaces the earlier data instead of adding
     * to it. The end suffix is appended to every point label; for example, 3.456 with end "%"
     * becomes "3.46%".
     */
    public void initView(LinkedList<String> myLabels, LinkedList<LineData> myChartData, String title, double max, double min, double steps, ChartCallBack callBack, final String end) {
        // 初始化数据
        labels.clear();
        chartData.clear();
        int textSize = (int) getResources().getDimension(R.dimen.s12);
        chart.getPlotLegend().hideBorder(); // 隐藏图示边框
        chart.getPlotLegend().getPaint().setTextSize(textSize); // 设置图示文本的大小
        chart.getPlotLegend().setType(XEnum.LegendType.ROW); // 图示呈现的方式
        chart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM); // 图示在底部
        chart.getPlotLegend().setHorizontalAlign(XEnum.HorizontalAlign.CENTER);// 图示在居中
        chart.getCategoryAxis().getTickLabelPaint().setTextSize(textSize);

        labels.addAll(myLabels);
        chartData.addAll(myChartData);
        // Runs after the lists are filled, because chartRender hands these same list objects to
        // the chart. The grid stroke width of 2 it sets is then overridden by the width of 1 set
        // below.
        this.chartRender(title, max, min, steps);
        // 网格主轴显示
        chart.getPlotGrid().showHorizontalLines();
        // 设置网格显示的颜色
        chart.getPlotGrid().getHorizontalLinePaint()
                .setColor(Color.parseColor("#eeeeee"));

        // 设置网格的宽度为1
        chart.getPlotGrid().getHorizontalLinePaint().setStrokeWidth(1);
        // X轴不显示轴线，只有label
        chart.getCategoryAxis().hideAxisLine();

        chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);// 启用横移

        //禁止图标缩放
        chart.disableScale();

        chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
            @Override
            public String doubleFormatter(Double value) {
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(value).toString() + end;
            }
        });
        // callBack is assigned only here, and triggerClick calls it without a check, so initView
        // has to run before the first tap.
        this.callBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the chart's range equal to the view's size in pixels after every resize.
        chart.setChartRange(w, h);
    }

    private void chartRender(String title, double max, double min, double steps) {
        try {
            //设置绘图区默认缩进px值,留置空间显示轴,标题,等
            int[] ltrb = getBarLnDefaultSpadding();
            // Starts from the DemoView default padding, takes 10 off the right and adds 15 at the
            // bottom. Any exception during this setup is logged and the remaining steps are
            // skipped.
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2] - 10, ltrb[3] + 15);
            chart.setDataAxisLocation(XEnum.AxisLocation.BOTTOM);
            chart.setCategoryAxisLocation(XEnum.AxisLocation.BOTTOM);
            //将x轴中感度线的刻度多边形标识向左移
            chart.setXTickMarksOffsetMargin(ltrb[2] - 20);
            //将y轴中感度线的刻度多边形标识向下移
            chart.setYTickMarksOffsetMargin(ltrb[3] - 20);

            chart.setCategories(labels);
            chart.setDataSource(chartData);
            chart.getDataAxis().setAxisMax(max);
            chart.getDataAxis().setAxisMin(min);

            chart.getPlotGrid().showHorizontalLines();
            chart.getPlotGrid().showEvenRowBgColor();
            chart.getPlotGrid().showOddRowBgColor();
            chart.getPlotGrid().getHorizontalLinePaint().setStrokeWidth(2);
            // 激活点击监听
            chart.ActiveListenItemClick();
            // 为了让触发更灵敏，扩大15px的点击监听范围
            chart.extPointClickRange(15);

            // The clicked-focus marker and the vertical dynamic line give feedback at the tapped
            // spot; triggerClick moves that line.
            chart.showClikedFocus();
            chart.showDyLine();
            chart.getDyLine().setDyLineStyle(XEnum.DyLineStyle.Vertical);
            chart.getPlotArea().extWidth(-50.f);

            //不显示右侧延伸
            chart.getClipExt().setExtRight(0);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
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
        // Only a finger lift counts as a tap. Returning true, whatever the superclass does with
        // the event, keeps the rest of each gesture coming to this view so that ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(), event.getY());
        }

        super.onTouchEvent(event);
        return true;
    }


    //触发监听
    private void triggerClick(float x, float y) {
        //当前位置显示距离线
        if (chart.getDyLineVisible()) {
            // The guide line follows the tap position whether or not a point was hit.
            chart.getDyLine().setCurrentXY(x, y);
        }
        // When item clicks are not being listened for, the tap only redraws the guide line and no
        // callback fires.
        if (!chart.getListenItemClickStatus()) {
            if (chart.getDyLineVisible()) {
                invalidate();
            }
            return;
        }

        PointPosition record = chart.getPositionRecord(x, y);
        String text = chart.getXText(x, y);
        Log.e("push","linechart01->triggerclick->第二个 if 里的 else -> record:"+record+", text:"+text);
        // The callback also fires for taps that miss every point, passing whatever record comes
        // back, including null.
        callBack.lineCallBack(record, text);
        // A miss redraws only when the guide line is shown; a hit ends here without calling
        // invalidate.
        if (null == record) {
            //空点击时重绘
            if (chart.getDyLineVisible())
                invalidate();
            return;
        }
    }
}
