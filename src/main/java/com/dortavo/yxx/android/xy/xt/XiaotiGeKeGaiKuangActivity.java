/*
 * Shows one subject's score overview from the DataKmZf passed in the "data" extra. It shows the
 * Bbfw and Xbfw percentiles as text, three ring bars for the Bzgf, Cj and Xzgf scores measured
 * against Mf, a radar chart and a pie chart with a four-line legend. onCreate reads the extra,
 * then initTitle binds the text views and chart containers. initData starts a question query whose
 * doResult tallies each question's Zwqk status into the pie and legend, and initView fills the
 * rings from the same DataKmZf.
 */
package com.dortavo.yxx.android.xy.xt;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.view.colorprogressbar.RoundProgressBar;
import com.dortavo.yxx.android.view.xlc.ChartCallBack;
import com.dortavo.yxx.android.view.xlc.PieChart01View;
import com.dortavo.yxx.android.view.xlc.RadarChartWsyUpdateView;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PieData;
import org.xclcharts.chart.RadarData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

public class XiaotiGeKeGaiKuangActivity extends BaseActivity {
	/**
	 * Set once in onCreate from the intent and read by every later step, so the "data" extra must
	 * be present.
	 */
	private DataKmZf kmzf;
    //班级和小班的百分位
    private TextView tvBanBaiFenWei;
    private TextView tvXiaoBaiFenWei;
    private RoundProgressBar rpbBzgf;
    private RoundProgressBar rpbDf;
    private RoundProgressBar rpbXzgf;
    /**
     * Containers that receive chart views built at runtime: the radar goes into llZhizhuleidatu
     * and the pie into llBingTu.
     */
    private LinearLayout llZhizhuleidatu;
    private LinearLayout llBingTu;
    /**
     * The four pie legend lines, in slice order: the 薄弱, 加把劲, 良好 and 优秀 counts written in
     * doResult.
     */
    private TextView tvzhangkongqingkuang1;
    private TextView tvzhangkongqingkuang2;
    private TextView tvzhangkongqingkuang3;
    private TextView tvzhangkongqingkuang4;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_xiaoti_geke);
		// Must come before initTitle, initData and initView, since all three read kmzf.
		this.kmzf=(DataKmZf) getIntent().getSerializableExtra("data");
		// initTitle runs before initData because it binds the legend text views and the pie
		// container that doResult writes into.
		initTitle();
		initData();
		initView();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) this.findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) this.findViewById(R.id.btBack);
		tvTitle.setText(kmzf.getMc());
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvBanBaiFenWei = (TextView) this
				.findViewById(R.id.tv_xiaoti_zongfen_banbaifenwei);
		tvXiaoBaiFenWei = (TextView) this
				.findViewById(R.id.tv_xiaoti_zongfen_xiaobaifenwei);
		tvzhangkongqingkuang1=(TextView) this
				.findViewById(R.id.tv_zhangkongqingkuang1);
		tvzhangkongqingkuang2=(TextView) this
				.findViewById(R.id.tv_zhangkongqingkuang2);
		tvzhangkongqingkuang3=(TextView) this
				.findViewById(R.id.tv_zhangkongqingkuang3);
		tvzhangkongqingkuang4=(TextView) this
				.findViewById(R.id.tv_zhangkongqingkuang4);
		llZhizhuleidatu=(LinearLayout) this
				.findViewById(R.id.ll_xiaoti_zongfen_leidatu);
		llBingTu=(LinearLayout) this
				.findViewById(R.id.ll_xiaoti_zongfen_bingtu);
		//班级百分位
		tvBanBaiFenWei.setText(kmzf.getBbfw() + "%");
		//小班百分位
		tvXiaoBaiFenWei.setText(kmzf.getXbfw() + "%");
	}

	private void initView() {
		rpbBzgf = (RoundProgressBar) this
				.findViewById(R.id.rpb_xy_zz_bzgf);
		rpbDf = (RoundProgressBar) this
				.findViewById(R.id.rpb_xy_zz_df);
		rpbXzgf = (RoundProgressBar) this
				.findViewById(R.id.rpb_xy_zz_xzgf);
		setRpbData();
	}

	private void initData() {
		// These keys are read here as testh, ksh, kmh, but the service call below takes them in
		// the order testH, kmHH, ksH.
		int testH=kmzf.getTesth();
		String ksH=kmzf.getKsh();
		String kmHH=kmzf.getKmh();
		ProgressExecutor<ListWrap<DataKmSt>> peFenXi = new ProgressExecutor<ListWrap<DataKmSt>>(XiaotiGeKeGaiKuangActivity.this,
				R.drawable.progress_bar_loading) {
			@Override
			public ListWrap<DataKmSt> execute() throws Exception {
				ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(XscxService.class).queryKmst_M(testH, kmHH,ksH);
			
				
				return lxiaoti;
			};

			@Override
			public void doResult(ListWrap<DataKmSt> lxiaoti) {
				// The radar is built from the five fixed labels and the two five-value series set
				// up here, not from the fetched list; value i of each series belongs to label i.
				List<String> la= new ArrayList<String>();
				LinkedList<Double> dataSeriesA = new LinkedList<Double>(); 
				LinkedList<Double> dataSeriesB = new LinkedList<Double>(); 
				ArrayList<PieData> pieChartData = new ArrayList<PieData>() ;
				la.add("选择题");
				la.add("填空题");
				la.add("解答题");
				la.add("实验题");
				la.add("探究题");
				dataSeriesA.add(0.6d);
				dataSeriesA.add(0.4d);
				dataSeriesA.add(0.8d);
				dataSeriesA.add(0.6d);
				dataSeriesA.add(0.9d);
				dataSeriesB.add(0.55d);
				dataSeriesB.add(0.5d);
				dataSeriesB.add(0.72d);
				dataSeriesB.add(0.77d);
				dataSeriesB.add(0.84d);
				makeRadarChart(la,dataSeriesA,dataSeriesB);
				
				// Each question is counted by its exact Zwqk text. jbj counts the text "有待 加强"
				// including its space. A status matching none of the four goes into no bucket but
				// still counts in total, so the four shares can sum below 100.
				int br=0;//薄弱
				int jbj=0;//加把劲
				int lh=0;//良好
				int yx=0;//优秀
				for (DataKmSt dm:lxiaoti.getList()) {
					String zwqk=dm.getZwqk();
					if(zwqk.equals("优秀")){
						yx++;
					}else if(zwqk.equals("薄弱")){
						br++;
					}else if(zwqk.equals("良好")){
						lh++;
					}else if(zwqk.equals("有待 加强")){
						jbj++;
					}
				}
				
				// The full list size is the denominator for every share; for example, 10 questions
				// with br=3 give a 30% slice label.
				int total=lxiaoti.getList().size();
				// Each slice's value is the raw count and its label is the rounded percentage; the
				// colours repeat in the legend lines below so each line matches its slice.
				pieChartData.add(new PieData("薄弱", pct(br,total)+"%", br, Color.parseColor("#E9967A")));
				pieChartData.add(new PieData("加把劲", pct(jbj,total)+"%", jbj, Color.parseColor("#66CDAA")));
				pieChartData.add(new PieData("良好", pct(lh,total)+"%", lh, Color.parseColor("#DAA520")));
				pieChartData.add(new PieData("优秀", pct(yx,total)+"%", yx, Color.parseColor("#B0E0E6")));
				// Each legend line is the percentage in the slice colour followed by the question
				// count in grey, built as HTML and rendered through Html.fromHtml.
				tvzhangkongqingkuang1.setText(Html.fromHtml("<span><font color=\"#E9967A\">"+pct(br,total)+"%</span><span><font color=\"#D6D6D6\">（"+br+"道）</span>")) ;
				tvzhangkongqingkuang2.setText(Html.fromHtml("<span><font color=\"#66CDAA\">"+pct(jbj,total)+"%</span><span><font color=\"#D6D6D6\">（"+jbj+"道）</span>")) ;
				tvzhangkongqingkuang3.setText(Html.fromHtml("<span><font color=\"#DAA520\">"+pct(lh,total)+"%</span><span><font color=\"#D6D6D6\">（"+lh+"道）</span>")) ;
				tvzhangkongqingkuang4.setText(Html.fromHtml("<span><font color=\"#B0E0E6\">"+pct(yx,total)+"%</span><span><font color=\"#D6D6D6\">（"+yx+"道）</span>")) ;
				makePieChart(pieChartData);
			}
		};
		// Nothing is drawn in the charts until doResult receives the query result.
		peFenXi.start();
	}
	/**
	 * Returns the rounded whole percent of n in total, or 0 when total is 0 so there is no
	 * division by zero. For example, n=3 and total=7 give 300/7≈42.86, which rounds to 43. Because
	 * each share is rounded on its own, the slices can total 99 or 101.
	 */
	private static int pct(int n, int total) {
		return total==0 ? 0 : Math.round(n*100f/total);
	}
	/**
	 * Gives the three rings the same style. Each ring uses Mf as its maximum and its own score as
	 * progress, parsed as a decimal and then truncated, so "98.5" becomes 98 and null becomes 0.
	 * The ring text keeps the raw score string followed by 分.
	 */
	private void setRpbData() {
		rpbBzgf.setCricleColor(getResources().getColor(R.color.gray_d));// 灰色
		rpbBzgf.setCricleProgressColor(getResources().getColor(
				R.color.fuse_green));// 绿色
		rpbBzgf.setTextColor(getResources().getColor(R.color.fuse_green));
		rpbBzgf.setTextIsDisplayable(true);
		rpbBzgf.setRoundWidth(10);
		rpbBzgf.setTextSize(20);
		rpbBzgf.setText(kmzf.getBzgf() + "分");
		rpbBzgf.setTextType("班霸");
		rpbBzgf.setMax(Double.valueOf(kmzf.getMf()==null?"0":kmzf.getMf()).intValue());
		rpbBzgf.setProgress(Double.valueOf(kmzf.getBzgf()==null?"0":kmzf.getBzgf()).intValue());
		

		rpbDf.setCricleColor(getResources().getColor(R.color.gray_d));// 灰色
		rpbDf.setCricleProgressColor(getResources().getColor(R.color.zhuse));
		rpbDf.setTextColor(getResources().getColor(R.color.zhuse));
		rpbDf.setTextIsDisplayable(true);
		rpbDf.setRoundWidth(10);
		rpbDf.setTextSize(20);
		rpbDf.setText(kmzf.getCj() + "分");
		rpbDf.setTextType("个人");
		rpbDf.setMax(Double.valueOf(kmzf.getMf()==null?"0":kmzf.getMf()).intValue());
		rpbDf.setProgress(Double.valueOf(kmzf.getCj()==null?"0":kmzf.getCj()).intValue());
		

		rpbXzgf.setCricleColor(getResources().getColor(R.color.gray_d));// 灰色
		rpbXzgf.setCricleProgressColor(getResources().getColor(
				R.color.fuse_orange));// 橙色
		rpbXzgf.setTextColor(getResources().getColor(R.color.fuse_orange));
		rpbXzgf.setTextIsDisplayable(true);
		rpbXzgf.setRoundWidth(10);
		rpbXzgf.setTextSize(20);
		rpbXzgf.setText(kmzf.getXzgf() + "分");
		rpbXzgf.setTextType("校霸");
		rpbXzgf.setMax(Double.valueOf(kmzf.getMf()==null?"0":kmzf.getMf()).intValue());
		rpbXzgf.setProgress(Double.valueOf(kmzf.getXzgf()==null?"0":kmzf.getXzgf()).intValue());
	}
	/**
	 * All four handlers are empty, so taps on either chart do nothing; both charts get this same
	 * callback.
	 */
	private ChartCallBack callBack = new ChartCallBack() {  
        @Override  
        public void pieCallBack(ArcPosition record) {  
        }  
        @Override  
        public void lineCallBack(PointPosition record, String curveLineLable) {  
        }  
        @Override  
        public void radarCallBack(PointPosition record) {  
        }  
        @Override  
        public void barCallBack(BarPosition record, String barLable) {  
        }  
    };
	/**
	 * Wraps the slices in a pie view sized to full width and a 400-pixel height, then appends it
	 * to llBingTu; each call adds another view rather than replacing one.
	 */
	private void makePieChart(ArrayList<PieData> pieChartData) {
		PieChart01View wsy1 = new PieChart01View(this);
		//传入参数
		wsy1.initView(pieChartData,"","",callBack);
		wsy1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				400));
		//如果有多个图表需要显示，同样的方法调用。
		llBingTu.addView(wsy1);
	}
	
	/**
	 * Builds two stroked radar series, A named 个人得分率 and B named 班得分率, with right-aligned dot
	 * labels, and appends the radar view to llZhizhuleidatu so it fills the parent.
	 */
	private void makeRadarChart(List<String> la,LinkedList<Double> dataSeriesA,LinkedList<Double> dataSeriesB) {
		RadarChartWsyUpdateView wsy1 = new RadarChartWsyUpdateView(this);
		List<RadarData> rd = new ArrayList<RadarData>();
		RadarData lineData1 = new RadarData("个人得分率", dataSeriesA,
				Color.parseColor("#009acd"),XEnum.DataAreaStyle.STROKE);
		lineData1.getPlotLine().getDotLabelPaint().setTextAlign(Paint.Align.RIGHT);
		RadarData lineData2 = new RadarData("班得分率", dataSeriesB,
				Color.parseColor("#76ee00"),XEnum.DataAreaStyle.STROKE);
		lineData2.getPlotLine().getDotLabelPaint().setTextAlign(Paint.Align.RIGHT);
		rd.add(lineData1);
		rd.add(lineData2);
		//传入参数
		wsy1.initView(la,rd,"","",1d,0d,0.2d,"#0.0",callBack);
		wsy1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		//如果有多个图表需要显示，同样的方法调用。
		llZhizhuleidatu.addView(wsy1);
	}
	
}
