/*
 * Overlays a bar chart and a line chart on one view, so both share the same categories, value
 * range and screen area. initChart styles both charts and appends the shared labels and each
 * chart's data. It then configures the bar chart through chartRender and the line chart through
 * chartLnRender, in that order. onSizeChanged gives both charts the same range, and render draws
 * the bars first and the line on top. A finger lift is hit-tested against the bar chart only and
 * reported through barCallBack.
 */
package com.dortavo.yxx.android.view.xlc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.dortavo.yxx.android.R;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.bar.Bar;

/**
 * 多轴图：柱状图与线型图叠加在一起
 */
@SuppressLint("ClickableViewAccessibility")
public class MultiAxisChart01View extends DemoView {

    private String TAG = "MultiAxisChart01View";
    private ChartCallBack callBack;

    public MultiAxisChart01View(Context context) {
        super(context);
    }

    public MultiAxisChart01View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAxisChart01View(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The bar chart gets the default padding with 15 moved from the top to the bottom.
     * chartLnRender applies the same offsets to the line chart so the two plot areas match. Any
     * exception is logged and skips the rest of the setup.
     */
    private void chartRender(double max, double min, double steps) {
        try {
            //设置绘图区默认缩进px值,留置空间显示标题,内容等
            int[] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1] - 15, ltrb[2], ltrb[3] + 15);

            chart.setChartDirection(XEnum.Direction.VERTICAL);

            this.renderBarAxis(max, min, steps);

            this.renderBar();

            //网格显示
            chart.getPlotGrid().showHorizontalLines();

            // 设置网格显示的颜色
            chart.getPlotGrid().getHorizontalLinePaint()
                    .setColor(Color.parseColor("#eeeeee"));

            // 设置网格的宽度为1
            chart.getPlotGrid().getHorizontalLinePaint().setStrokeWidth(1);

            //图例不需要显示
            chart.getPlotLegend().hide();

            // 设置起始点之间居中
            chart.setBarCenterStyle(XEnum.BarCenterStyle.TICKMARKS);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    private void renderBar() {
        Bar mbar = chart.getBar();

        mbar.setItemLabelVisible(true); // 图例显示标签。
        // The second call overrides the first, leaving bar labels unrotated.
        mbar.setItemLabelRotateAngle(-90f); // 标签的格式
        mbar.setItemLabelRotateAngle(0f); // 标签的格式
        mbar.getItemLabelPaint().setFakeBoldText(true);

        //柱形图标签文本为空
        chart.setItemLabelFormatter(new IFormatterDoubleCallBack(){
            @Override
            public String doubleFormatter(Double value) {
                return "";
            }
        });

        // Bar labels are switched on but formatted as empty strings, so bars show no value text.
        // Line points show whole numbers; for example, 12.5 becomes "12" under DecimalFormat's
        // default half-even rounding. renderLnAxis later installs an identical formatter on
        // lnChart, replacing this one.
        lnChart.setItemLabelFormatter(new IFormatterDoubleCallBack(){
            @Override
            public String doubleFormatter(Double value) {
                DecimalFormat    df   = new DecimalFormat("#0");
                return df.format(value).toString();
            }
        });
    }


    private void renderBarAxis(double max, double min, double steps) {
        int textSize = (int) getResources().getDimension(R.dimen.s13);
        // initChart fills these lists before calling chartRender, so the chart receives the data
        // and labels already in them.
        chart.setCategories(chartLabels);
        chart.setDataSource(chartDataset);

        chart.getDataAxis().setAxisMax(max);
        chart.getDataAxis().setAxisMin(min);
        chart.getDataAxis().setAxisSteps(steps);

        //使用labelFormatter对标签文本作进一步的处理-刻度标签内容
        chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
            @Override
            public String textFormatter(String value) {
                // Axis ticks arrive as text; parsing and reformatting with "#0" drops the
                // fraction, so "25.0" becomes "25".
                Double number = Double.parseDouble(value);
                //坐标轴显示格式
                DecimalFormat df = new DecimalFormat("#0");
                return df.format(number).toString();
            }

        });

        //X轴旋转角度
        CategoryAxis categoryAxis = chart.getCategoryAxis();
        categoryAxis.setTickLabelRotateAngle(0f);
        categoryAxis.getTickLabelPaint().setTextSize(textSize);
        //y轴设置刻度字体大小
        chart.getDataAxis().getTickLabelPaint().setTextSize(textSize);
        categoryAxis.getTickLabelPaint().setTextAlign(Paint.Align.CENTER);

        // 使用labelFormatter对标签文本作进一步的处理-刻度标签内容
        categoryAxis.setLabelFormatter(new IFormatterTextCallBack() {
            @Override
            public String textFormatter(String value) {
                return value;
            }

        });


        // Clears every grid element of the bar chart. chartRender turns only the horizontal lines
        // back on after this returns, so the result is light horizontal lines with no row colours
        // and no vertical lines.
        chart.getPlotGrid().hideEvenRowBgColor();
        chart.getPlotGrid().hideHorizontalLines();
        chart.getPlotGrid().hideOddRowBgColor();
        chart.getPlotGrid().hideVerticalLines();

        // 设置起始点之间居中
        chart.setBarCenterStyle(XEnum.BarCenterStyle.TICKMARKS);
    }

    private void renderLnAxis(double max, double min, double steps) {
        // The line chart gets the same labels as the bar chart and the same max, min and steps, so
        // each line point sits over its bar on a shared scale.
        lnChart.setCategories(chartLabelsLn);
        lnChart.setDataSource(chartDatasetLn);
        DataAxis dataAxis = lnChart.getDataAxis();
        dataAxis.setHorizontalTickAlign(Paint.Align.RIGHT);
        dataAxis.setAxisMax(max);
        dataAxis.setAxisMin(min);
        dataAxis.setAxisSteps(steps);

        //线型图的尺度线为蓝色
        dataAxis.getTickMarksPaint().setColor(Color.parseColor("#4c82bd"));
        //Y轴文本设置
        dataAxis.getTickLabelPaint().setTextAlign(Paint.Align.LEFT);

        dataAxis.getTickLabelPaint().setColor(Color.parseColor("#4c82bd"));

        // Its axes sit on the right and at the top with their labels hidden, so only the bar
        // chart's axes show text.
        lnChart.setDataAxisLocation(XEnum.AxisLocation.RIGHT);
        lnChart.setCategoryAxisLocation(XEnum.AxisLocation.TOP);

        lnChart.getDataAxis().hideAxisLabels();
        lnChart.getCategoryAxis().hideAxisLabels();

        // 使用labelFormatter对标签文本作进一步的处理-刻度标签内容
        lnChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
            @Override
            public String textFormatter(String value) {
                Double number = Double.parseDouble(value);
                //坐标轴显示格式
                DecimalFormat df = new DecimalFormat("#0");
                return df.format(number).toString();
            }

        });

        lnChart.getCategoryAxis().setLabelFormatter(new IFormatterTextCallBack() {

            @Override
            public String textFormatter(String value) {
                DecimalFormat df = new DecimalFormat("#0");
                return df.format(value).toString();
            }

        });

        lnChart.setItemLabelFormatter(new IFormatterDoubleCallBack(){
            @Override
            public String doubleFormatter(Double value) {
                DecimalFormat df = new DecimalFormat("#0");
                return df.format(value).toString();
            }

        });
    }

    private void chartLnRender(double max, double min, double steps) {
        try {
            //设置绘图区默认缩进px值,留置空间显示标题,内容等
            int[] ltrb = getBarLnDefaultSpadding();
            // Uses the same padding offsets as the bar chart, keeping the two plot areas aligned.
            lnChart.setPadding(ltrb[0], ltrb[1] - 15, ltrb[2], ltrb[3] + 15);

            this.renderLnAxis(max, min, steps);

            //图例设定
            lnChart.getPlotLegend().show();

            lnChart.setXCoordFirstTickmarksBegin(true);

            lnChart.setBarCenterStyle(XEnum.BarCenterStyle.TICKMARKS);

            //折线图不显示x的文本标签
            lnChart.getCategoryAxis().hideAxisLabels();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }


    /**
     * These lists are handed to the charts by reference: chartLabels and chartDataset feed the bar
     * chart, and the two Ln lists feed the line chart.
     */
    List<String> chartLabels = new LinkedList<String>();
    List<BarData> chartDataset = new LinkedList<BarData>();
    List<String> chartLabelsLn = new LinkedList<String>();
    LinkedList<LineData> chartDatasetLn = new LinkedList<LineData>();
    //定义柱形图对象
    BarChart chart = new BarChart();
    //定义线型图对象
    LineChart lnChart = new LineChart();

    /**
     * Each call appends to the existing lists instead of replacing them, so calling it twice
     * doubles the categories and series. Item-click listening on the bar chart is switched on
     * last, after both charts are configured.
     */
    public void initChart(List<String> labels, List<BarData> chartDataset, List<LineData> chartDatasetLn, double max, double min, double steps, ChartCallBack callback) {
        this.callBack = callback;
        int textSize = (int) getResources().getDimension(R.dimen.s13);
        chart.getPlotLegend().hideBorder(); // 隐藏图示边框
        chart.getPlotLegend().getPaint().setTextSize(textSize); // 设置图示文本的大小

        lnChart.getPlotLegend().hideBorder(); // 隐藏图示边框
        lnChart.getPlotLegend().getPaint().setTextSize(textSize); // 设置图示文本的大小
        lnChart.getPlotLegend().setType(XEnum.LegendType.ROW); // 图示呈现的方式
        lnChart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM); // 图示在底部
        lnChart.getPlotLegend().setHorizontalAlign(XEnum.HorizontalAlign.CENTER);// 图示在居中

        //柱与柱间的间隔
        chart.getBar().setBarInnerMargin(0);

        chart.disableHighPrecision();

        //隐藏轴
        chart.getDataAxis().hideAxisLine();
        lnChart.getDataAxis().hideAxisLine();

        chart.getDataAxis().hideTickMarks();
        lnChart.getDataAxis().hideTickMarks();

        chart.getCategoryAxis().getAxisPaint().setColor(Color.parseColor("#eeeeee"));
        lnChart.getCategoryAxis().getAxisPaint().setColor(Color.parseColor("#eeeeee"));

        chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
        lnChart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);

        //取消标尺线
        chart.getCategoryAxis().getTickMarksPaint().setColor(Color.parseColor("#00eeeeee"));
        // The colour "#00eeeeee" has zero alpha, so the category tick marks of both charts are
        // drawn fully transparent.
        lnChart.getCategoryAxis().getTickMarksPaint().setColor(Color.parseColor("#00eeeeee"));

        chartLabels.addAll(labels);
        chartLabelsLn.addAll(labels);
        this.chartDataset.addAll(chartDataset);
        this.chartDatasetLn.addAll(chartDatasetLn);
        //render chart
        this.chartRender(max, min, steps);
        this.chartLnRender(max, min, steps);
        chart.ActiveListenItemClick();
    }


    /**
     * 柱形图标签字体大小
     *
     * @param textSize
     */
    public void setBarLabelTextSize(int textSize) {
        // Forwards to the bar chart only; the line chart's label sizes stay unchanged.
        chart.setBarLabelTextSize(textSize);
    }

    /**
     * 轴标签字体大小
     *
     * @param textSize
     */
    public void setAxisLabelTextSize(int textSize) {
        chart.setAxisLabelTextSize(textSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both charts receive the same range, so the line chart covers the same area as the bars.
        chart.setChartRange(w, h);

        lnChart.setChartRange(w, h);
    }

    //触发监听
    private void triggerClick(float x, float y) {
        // Only the bar chart is hit-tested. Once a callback is set, barCallBack runs for every
        // tap, whatever record comes back.
        BarPosition record = chart.getPositionRecord(x, y);
        String text = chart.getXText(x, y);
        if (callBack != null) {
            callBack.barCallBack(record, text);
        }
        Log.e("push", "text:"+text);
    }


    @Override
    public void render(Canvas canvas) {
        try {
            // The line chart is drawn second so it appears over the bars. An exception in either
            // chart is logged and ends drawing for this frame.
            chart.render(canvas);
            lnChart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger lifts trigger a click. Returning true keeps the gesture's later events,
        // including ACTION_UP, coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(), event.getY());
        }
        super.onTouchEvent(event);
        return true;
    }
}
