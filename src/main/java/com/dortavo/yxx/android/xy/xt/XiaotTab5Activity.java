/*
 * Shows a student's score beside the class and school averages, both as text and as a three-column
 * chart. initData reads the three values and the full mark as strings from the intent extras.
 * initListener fills the text views at once. The chart is only built in chart() after the chart
 * view reports its page has finished loading. The full mark sets the top of the vertical scale and
 * its tick spacing.
 */
package com.dortavo.yxx.android.xy.xt;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;

import eb.android.view.ChartView;
import eb.android.view.EBWebView;
import eb.ichartjs.BaseData;
import eb.ichartjs.ChartData;
import eb.ichartjs.Column2D;
import eb.ichartjs.Coordinate2D;
import eb.ichartjs.Scale;
import eb.ichartjs.Text;

/**
 * 这是分析界面下成绩对比的柱状图
 */

public class XiaotTab5Activity extends BaseActivity {

	private DisplayMetrics dm;
	private int w;
	private int h;
	private String chengji;
	private String bjf;
	private String xjf;
	private String manfen;
	
	private ChartView chartView;

	private TextView tvCj;
	private TextView tvCjValue;

	private TextView tvBjf;
	private TextView tvBjfValue;

	private TextView tvXjf;
	private TextView tvXjfValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chengjiduibitubiao);

		// 初始化数据
		initData();

		// 初始化界面
		initView();

		// 初始化监听器
		initListener();
	}

	private void initData() {
		dm = new DisplayMetrics();
		// w and h are only written to the log in chart().
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		w = dm.widthPixels;// 宽度
		h = dm.heightPixels;// 高度
		Bundle bundle = getIntent().getExtras();
		// Without extras, all four strings stay null.
		if(bundle!=null){
			chengji = bundle.getString("chengji");
			bjf = bundle.getString("bjf");
			xjf = bundle.getString("xjf");
			manfen=bundle.getString("manfen");
		}
	}

	private void initView() {
		chartView = (ChartView) findViewById(R.id.cv_tubiao);

		tvCj = (TextView) findViewById(R.id.tv_cjdb_cj);
		tvCjValue = (TextView) findViewById(R.id.tv_cjdb_cj_value);

		tvBjf = (TextView) findViewById(R.id.tv_cjdb_bjf);
		tvBjfValue = (TextView) findViewById(R.id.tv_cjdb_bjf_value);

		tvXjf = (TextView) findViewById(R.id.tv_cjdb_xjf);
		tvXjfValue = (TextView) findViewById(R.id.tv_cjdb_xjf_value);
	}

	private void initListener() {
		// 监听图表加载完成的消息
		chartView.setClientListener(new EBWebView.ClientListener() {
			@Override
			public void pageFinish(WebView view, String url) {
				chart();
			}
		});
		tvCj.setText("成绩");
		tvBjf.setText("班均分");
		tvXjf.setText("校均分");		
		
		tvCjValue.setText(chengji);		
		tvBjfValue.setText(bjf);		
		tvXjfValue.setText(xjf);
	}

	private void chart() {
		ChartData data = new ChartData();

		// 参数分别为名称，值，颜色
		BaseData baseData2 = new BaseData("个人成绩", Double.parseDouble(chengji),
				"#a5c2d5");
		data.addData(baseData2);

		BaseData baseData3 = new BaseData("班均分", Double.parseDouble(bjf),
				"#cbab4f");
		data.addData(baseData3);
		
		BaseData baseData4 = new BaseData("校均分", Double.parseDouble(xjf),
				"#76a871");
		data.addData(baseData4);
		
		// 创建使用的chart 这里为column2D
		Column2D chart = new Column2D();
		chart.setChartData(data);
		chart.setDefaultRender(); // 设置默认的渲染参数
		chart.setDefaultData();

		chart.setTitle("成绩对比");

		// 宽度
		Log.i("TAG", "w=" + w + ",h=" + h);

		// 坐标系
		Coordinate2D coor = new Coordinate2D();
		coor.setBackgroupColor("#fefefe");

		// 刻度
		Scale scale = new Scale();
		scale.setPosition("left");// 左侧
		scale.setStartScale(0);
		// The scale runs from 0 to the full mark, so manfen must parse as an int for the chart to
		// be drawn.
		scale.setEndScale(Integer.parseInt(manfen));
		// A full mark from 0 to 179 gets ticks every 10 (e.g. 150 gives 15 intervals); any other
		// value, such as 750, gets ticks every 50.
		if (Integer.parseInt(manfen) < 180 && Integer.parseInt(manfen)>=0) {
			scale.setScaleSpace(10);
		}else {
			scale.setScaleSpace(50);
		}
		// 设置标签文本
		Text xLabel = new Text();
		xLabel.setFontSize(12);
		scale.setLabel(xLabel);

		// 刻度线
		scale.setScaleEnable(false);

		coor.setScale(scale);

		// chart坐标
		chart.setCoordinate(coor);

		// 设置标签文本
		Text yLabel = new Text();
		yLabel.setFontSize(15);
		chart.setLabel(yLabel);

		// 显示图形
		chartView.showChart(chart);
	}
}
