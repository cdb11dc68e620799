package com.dortavo.yxx.android.view.xlc;

import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;

/**
 * One click callback per chart type. A position argument can be null: LineChart01View calls
 * lineCallBack before checking for a missing point.
 */
public interface ChartCallBack {
    /**
     * 饼图点击回调
     *
     * @param pointPos 点击回来的点
     */
    void pieCallBack(ArcPosition pointPos);

    /**
     * 雷达图点击回调
     *
     * @param pointPos 点击回来的点
     */
    void radarCallBack(PointPosition pointPos);

    /**
     * 条形图点击回调
     *
     * @param pos   点击回来的图
     * @param xText x轴点击的文字标签
     */
    void barCallBack(BarPosition pos, String xText);

    /**
     * 折线图点击回调
     *
     * @param pos   点击回来的点
     * @param xText x轴点击的文字标签
     */
    void lineCallBack(PointPosition pos, String xText);

}
