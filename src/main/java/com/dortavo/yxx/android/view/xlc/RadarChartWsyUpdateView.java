/*
 * Shows a radar chart from the chart library in a custom view and reports taps on its plotted
 * points to a caller-supplied callback. Call initView first. It styles the paints, copies the
 * labels and data into this view's lists, passes them to the chart with the axis range and
 * formatters, and stores the callback. onSizeChanged gives the chart its area, render draws it,
 * and a finger lift becomes a point lookup that is forwarded to the callback.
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
import java.util.List;

import org.xclcharts.chart.RadarChart;
import org.xclcharts.chart.RadarData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;

public class RadarChartWsyUpdateView extends DemoView{

	private String TAG = "RadarChart01View";
	
	private ChartCallBack callBack;
	/**
	 * One chart instance is set up by initView and reused for every resize, draw and hit test.
	 */
	private RadarChart chart = new RadarChart();
							
	//分类轴标签集合
	private List<String> labels = new LinkedList<String>();
	
	//数据集合
	private List<RadarData> chartData = new LinkedList<RadarData>();
		
	public RadarChartWsyUpdateView(Context context) {
		super(context);
	}

	public RadarChartWsyUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs); 
	}

	public RadarChartWsyUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Labels and data are appended to the existing lists, so a second call adds to the earlier
	 * categories and series instead of replacing them.
	 */
	public void initView(List<String> la,List<RadarData> rd,String title,String smaillTitle,double max,double min,double steps,final String lableFormat,ChartCallBack callBack){
		int textSize =  (int)getResources().getDimension(R.dimen.s13);
		int textSize9 =  (int)getResources().getDimension(R.dimen.s9);
		chart.getLinePaint().setColor(Color.parseColor("#dedede"));
		chart.getLinePaint().setStrokeWidth(1f);
		chart.getDataAxis().getTickMarksPaint().setTextSize(textSize);		
		chart.getDataAxis().setLabelTextSize(textSize9);
		chart.getPlotLegend().hideBorder();
		chart.getPlotLegend().getPaint().setTextSize(textSize);
		chart.getLabelPaint().setTextSize(textSize);

		chartLabels(la);
		chartDataSet(rd);
		chartRender(title,smaillTitle,max,min,steps,lableFormat);
		
		this.callBack=callBack;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	      //图所占范围大小		      
	      super.onSizeChanged(w, h, oldw, oldh);
	      // Without this, the view's dimensions never reach the chart.
	      chart.setChartRange(w,h);
	}
	
	//显示的先关属性的信息
	private void chartRender(String title,String smaillTitle,double max,double min,double steps,final String lableFormat) 
	{
		// An exception is only logged, and every step after the failing call is skipped, leaving
		// the chart partly configured.
		try {
		     int [] ltrb = getPieDefaultSpadding();	
		     //设定中心点图标距离边界的距离(适应不同宽度屏)
			 chart.setPadding(ltrb[0], ltrb[1]-30, ltrb[2], ltrb[3]+50);			 
			 
			 //标题
	 		 chart.setTitle(title);
	 		 //副标题
	 		 chart.addSubtitle(smaillTitle);

	 		 //边框线
	 		 chart.hideBorder();
	 		 chart.hideDyLine();
	 		 
	     	//分类轴标签集合
 		 	chart.setCategories(labels);
 		  
 		 	//数据源
 		 	chart.setDataSource(chartData);
  			
	 		chart.ActiveListenItemClick();//激活监听		 	
	 		// A tap up to 50 pixels from a point still counts as a hit.
	 		chart.extPointClickRange(50);//扩大有效点击触发范围
	 		chart.showClikedFocus();//显示鼠标焦点
			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisMin(min);
			chart.getDataAxis().setAxisSteps(steps);
			chart.getDataAxis().setTickLabelMargin(50);
			chart.getDataAxis().hideAxisLine();

			chart.getDataAxis().setLabelFormatter(
					new IFormatterTextCallBack() {

						@Override
						public String textFormatter(String value) {
							// The tick value arrives as text, so with lableFormat "0.0" the value
							// "20" is shown as "20.0".
							Double number = Double.parseDouble(value);
							DecimalFormat df=new DecimalFormat(lableFormat);
							return df.format(number).toString();
						}
	        			
	        		}
	        );
	 		chart.setDotLabelFormatter(new IFormatterDoubleCallBack(){
				@Override
				public String doubleFormatter(Double value) {
					// Dot labels are rounded to whole numbers and bracketed, so 87.6 is shown as
					// "[88]".
					DecimalFormat df=new DecimalFormat("#0");
					return "["+df.format(value).toString()+"]";
				}
			});
		  
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	
	private void chartDataSet(List<RadarData> rd){
		chartData.addAll(rd);
	}
	
	private void chartLabels(List<String> la)
	{
		labels.addAll(la);
	}
	
	@Override
	public void render(Canvas canvas) {
		try{
			chart.render(canvas);			
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift runs a hit test; returning true for every action keeps the whole
		// gesture coming to this view.
		if(event.getAction() == MotionEvent.ACTION_UP){
			 triggerClick(event.getX(),event.getY());
		 }
		return true;
	}
	
	private void triggerClick(float x,float y){
		PointPosition record = chart.getPositionRecord(x,y);		
		// A null record means the tap hit no data point, so nothing is reported.
		if(null == record) return;
		callBack.radarCallBack(record);
	}
	
}
