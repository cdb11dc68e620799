/*
 * Shows one subject's total-score summary for a student: class and school percentile text, the
 * full mark, three ring progress bars, a radar chart of school percentiles across subjects, and an
 * evaluation text with figures filled in. The bars compare the class top score, the student's
 * score and the school top score. onCreate reads the selected subject and the full subject list
 * from the intent extras, then calls initTitle, initData, initView and initZhishidian in that
 * order. initTitle must run first because it looks up the text views and chart container that the
 * initData result callback later writes to. initZhishidian only fills the shared knowledge-point
 * cache in XueYeShuJvHuanCun.
 */
package com.dortavo.yxx.android.xy.xt;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.view.colorprogressbar.RoundProgressBar;
import com.dortavo.yxx.android.view.xlc.ChartCallBack;
import com.dortavo.yxx.android.view.xlc.RadarChartWsyUpdateView;
import com.dortavo.yxx.android.xy.xy.XueYePingYuGouZao;
import com.dortavo.yxx.android.xy.xy.XueYeShuJvHuanCun;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.android.AndroidUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xclcharts.chart.RadarData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

public class XiaotiZongFenActivity extends Activity {
	private DataKmZf kmzf; //某一科目的信息（考试名称，科目名称，班级平均分，校级平均分等）
	private List<DataKmZf> kmzfList; //所有科目的信息
	
	private TextView tvBanBaiFenWei,tvXiaoBaiFenWei,tvXueYePingYu;
	private TextView tvManFen;
	private ListWrap<DataKmZsd>  zhishidianList;//知识点
	private RoundProgressBar rpbBzgf,rpbDf,rpbXzgf;  //圆形进度条
	private LinearLayout llZhizhuleidatu; //存放雷达图控件
	//图表点击监听，本页不处理点击事件
    private ChartCallBack callBack = new ChartCallBack() {
    		@Override
		public void barCallBack(BarPosition record, String record2) {}
		@Override
		public void lineCallBack(PointPosition record, String record2) {}  
		@Override
		public void pieCallBack(ArcPosition record) {}
		@Override
		public void radarCallBack(PointPosition record) {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_xiaoti_zongfen);
		// Both extras must be present: kmzf is dereferenced in every init method and kmzfList is
		// iterated in initData, so a missing extra ends in a NullPointerException.
		kmzf = (DataKmZf) getIntent().getSerializableExtra("data");
		kmzfList = (List<DataKmZf>) getIntent().getSerializableExtra("listData");
		initTitle();
		initData();
		initView();
		initZhishidian();
	}
	//加载标题栏
	private void initTitle(){
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		tvTitle.setText("总分");
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiaotiZongFenActivity.this.onBackPressed();
			}
		});
		tvBanBaiFenWei =(TextView) findViewById(R.id.tv_xiaoti_zongfen_banbaifenwei);
		tvXiaoBaiFenWei = (TextView) findViewById(R.id.tv_xiaoti_zongfen_xiaobaifenwei);
		tvXueYePingYu = (TextView) findViewById(R.id.tv_xiaoti_zongfen_xuekepingyu);
		tvManFen  = (TextView) findViewById(R.id.tv_manfen);
		llZhizhuleidatu = (LinearLayout) findViewById(R.id.ll_xiaoti_zongfen_leidatu);
		
		if(!"".equals(kmzf.getBbfw())){
			// The percentile arrives as a fraction and is scaled to a percentage before
			// AndroidUtils.decimalDouble, so 0.853 is passed on as 85.3 and the result gets a "%"
			// suffix.
			double bbfw = AndroidUtils.decimalDouble(kmzf.getBbfw()*100);
			tvBanBaiFenWei.setText(bbfw+"%");
		}else{
			tvBanBaiFenWei.setText("-");
		}
		
		
		if(!"".equals(kmzf.getXbfw())){
			double xbfw = AndroidUtils.decimalDouble(kmzf.getXbfw()*100);
			tvXiaoBaiFenWei.setText(xbfw+"%");
		}else{
			tvXiaoBaiFenWei.setText("-");
		}
		
		//设置满分
		tvManFen.setText("满分"+kmzf.getMf()+"分");
	}
	
	private void initView(){
		rpbBzgf = (RoundProgressBar) findViewById(R.id.rpb_xy_zz_bzgf);
		rpbDf = (RoundProgressBar) findViewById(R.id.rpb_xy_zz_df);
		rpbXzgf = (RoundProgressBar) findViewById(R.id.rpb_xy_zz_xzgf);
		// setRpbData reads the three bars found just above, so the lookups must come before it.
		setRpbData();
	}
	
	/**
	 * 构建各科目的雷达图和学业评语
	 */
	private void initData(){
		// execute does no work and returns null; all chart and evaluation building happens in
		// doResult, which receives that null.
		ProgressExecutor<Void>  addTest  = new ProgressExecutor<Void>(XiaotiZongFenActivity.this, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				return null;
			}
			@Override
			public void doResult(Void result) {
				//构建雷达图
				List<String> la = new ArrayList<String>();
				LinkedList<Double> dataSeriesA = new LinkedList<Double>();
	            double minXbfw=1000;
				// Entries whose subject code is "00" are left out, and every other entry adds to
				// both lists together, so la and dataSeriesA keep the same length and order,
				// giving one radar axis per remaining subject with its school percentile.
				for (DataKmZf kmzfItem : kmzfList) {
					if (!kmzfItem.getKmh().equals("00")) {
						la.add(kmzfItem.getMc());
						dataSeriesA.add(kmzfItem.getXbfw());
						if (kmzfItem.getXbfw() < minXbfw) {
							minXbfw = kmzfItem.getXbfw();
						}
					}
				}
				float cjf = Float.parseFloat(kmzf.getCj());
				float xpjff = Float.parseFloat(kmzf.getXpjf());
				// Locale.US fixes the decimal separator to a dot so the formatted string can be
				// parsed back by Float.parseFloat. For example, score 90 and school average 75
				// give (90-75)/75 = 0.2, formatted as "0.20" and later scaled by 100 for the cjl
				// placeholder.
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				String cjls = "-";
				// A zero school average would divide by zero, so the rate stays "-" and cjl falls
				// back to 0.
				if(xpjff != 0){
					cjls = df.format((cjf - xpjff) / xpjff);
				}
				float cjl;
				if(!"-".equals(cjls)){
					cjl = Float.parseFloat(cjls);
				}else{
					cjl = 0;
				}
				
				// The evaluation text is built from the whole subject list. When it is empty, the
				// divider and the text view are hidden, but the replacements below still run on
				// the empty string.
				String pingYuText = XueYePingYuGouZao.gouZaoZongFenJunHeng(kmzfList);
				if(pingYuText.length()==0){
					findViewById(R.id.horizontal_view).setVisibility(View.GONE);
					tvXueYePingYu.setVisibility(View.GONE);
				}
				
			    // replaceAll takes a regular expression, so the dollar sign and braces of each
			    // placeholder are escaped. The two percentiles and the rate are scaled by 100 the
			    // same way as in initTitle.
			    pingYuText = pingYuText.replaceAll("\\$\\{bbfw\\}", AndroidUtils.decimalDouble(kmzf.getBbfw()*100) + "%");
				pingYuText = pingYuText.replaceAll("\\$\\{xbfw\\}", AndroidUtils.decimalDouble(kmzf.getXbfw()*100) + "%");
				pingYuText = pingYuText.replaceAll("\\$\\{cjl\\}", AndroidUtils.decimalDouble(cjl*100d) + "%");
				if (kmzf.getBbfw() < 0) {
				
				}
				// The text is parsed as HTML first and then indented with two full-width spaces.
				tvXueYePingYu.setText("　　" + Html.fromHtml(pingYuText == null ? "" : pingYuText.trim()));	
				makeRadarChart(la, dataSeriesA);
			}
		};
		addTest.start();
	}
	
	//知识点；
	private void initZhishidian(){
		final int testh = kmzf.getTesth();
		final String ksh = kmzf.getKsh();
		final String kmhh = kmzf.getKmh();
		// The cache key is "testh,kmh,ksh,userid". The put in the background task builds the same
		// string, and both must stay identical for later lookups to hit. The user id keeps entries
		// of different logged-in users apart.
		zhishidianList =
				XueYeShuJvHuanCun.getKmZsdListMap().get(testh+","+kmhh+","+ksh+","+LoginUser.getUserid());
		if(zhishidianList == null){
			// On a cache miss the list is fetched from XscxService and stored under the same key.
			// doResult and doException are empty, so nothing on screen changes here and only later
			// lookups use the stored list.
			ProgressExecutor<List<DataKmZsd>> peFenXi = new ProgressExecutor<List<DataKmZsd>>(null,R.drawable.progress_bar_loading) {
				@Override
				public List<DataKmZsd> execute() throws Exception {
					zhishidianList = ClientFactory.createService(XscxService.class).queryKmzsd_M(testh, kmhh, ksh);
					XueYeShuJvHuanCun.getKmZsdListMap().put(testh+","+kmhh+","+ksh+","+LoginUser.getUserid(), zhishidianList);
					return zhishidianList.getList();
				}
				@Override
				public void doException(Exception ex) {
				}
				@Override
				public void doResult(List<DataKmZsd> lxiaotiList) {
				}
			};
			peFenXi.start();
		}
	}
	
	/**
	 * 设置班高分，校高分，个人的进度条
	 * setRpbData
	 */
	private void setRpbData(){
		// getDimension returns pixels as a float, and the cast truncates it to an int.
		int textsize = (int) getResources().getDimension(R.dimen.s16);
		int roundWidth = (int) getResources().getDimension(R.dimen.d5); 
		//班高分
		rpbBzgf.setCricleColor(getResources().getColor(R.color.gray_d));
		rpbBzgf.setCricleProgressColor(getResources().getColor(R.color.fuse_green));
		rpbBzgf.setTextColor(getResources().getColor(R.color.fuse_green));
		rpbBzgf.setTextIsDisplayable(true);
		rpbBzgf.setRoundWidth(roundWidth);
		rpbBzgf.setTextSize(textsize);
		if(kmzf.getBzgf() == null){
			rpbBzgf.setText("-分");
		}else{
			rpbBzgf.setText(kmzf.getBzgf()+"分");
		}
		rpbBzgf.setTextType("班霸");
		// Max and progress parse the string scores as double and truncate them to int, reading
		// null as 0. For example, full mark "150" and class top "142.5" give max 150 and progress
		// 142.
		rpbBzgf.setMax(Double.valueOf(kmzf.getMf()==null?"0":kmzf.getMf()).intValue());
		rpbBzgf.setProgress(Double.valueOf(kmzf.getBzgf()==null?"0":kmzf.getBzgf()).intValue());
         
		//个人
		rpbDf.setCricleColor(getResources().getColor(R.color.gray_d));
		rpbDf.setCricleProgressColor(getResources().getColor(R.color.zhuse));
		rpbDf.setTextColor(getResources().getColor(R.color.zhuse));
		rpbDf.setTextIsDisplayable(true);
		rpbDf.setRoundWidth(roundWidth);
		// The student's bar uses text 5 pixels larger than the two top-score bars.
		rpbDf.setTextSize(textsize+5);
		rpbDf.setText(kmzf.getCj()+"分");
		rpbDf.setTextType("个人");
		rpbDf.setMax(Double.valueOf(kmzf.getMf()==null?"0":kmzf.getMf()).intValue());
		rpbDf.setProgress(Double.valueOf(kmzf.getCj()==null?"0":kmzf.getCj()).intValue());
        
		//校高分
		rpbXzgf.setCricleColor(getResources().getColor(R.color.gray_d));
		rpbXzgf.setCricleProgressColor(getResources().getColor(R.color.fuse_orange));
		rpbXzgf.setTextColor(getResources().getColor(R.color.fuse_orange));
		rpbXzgf.setTextIsDisplayable(true);
		rpbXzgf.setRoundWidth(roundWidth);
		rpbXzgf.setTextSize(textsize);
		if(kmzf.getXzgf() == null){
			rpbXzgf.setText("-分");
		}else{
			rpbXzgf.setText(kmzf.getXzgf()+"分");
		}
		rpbXzgf.setTextType("校霸");
		rpbXzgf.setMax(Double.valueOf(kmzf.getMf()==null?"0":kmzf.getMf()).intValue());
		rpbXzgf.setProgress(Double.valueOf(kmzf.getXzgf()==null?"0":kmzf.getXzgf()).intValue());
   }

	/**
	 * 制作雷达图
	 * la  各科目名称
	 * dataSeries  各科目校百分位数集合
	 */
	private void makeRadarChart(List<String> la, LinkedList<Double> dataSeries) {
		RadarChartWsyUpdateView wsy1 = new RadarChartWsyUpdateView(this);
		List<RadarData> rd = new ArrayList<RadarData>();
		// One series with an empty title and a filled area in a fixed blue, holding one value per
		// label in la.
		RadarData lineData3 = new RadarData("", dataSeries,
				Color.parseColor("#36a4de"), XEnum.DataAreaStyle.FILL);
		lineData3.setLineStyle(XEnum.LineStyle.SOLID);
		int textsize = (int) getResources().getDimension(R.dimen.s13);
		lineData3.getDotLabelPaint().setTextSize(textsize);
		rd.add(lineData3);
		/*
		 * 设置雷达图各个参数：la为外围标签，rd为参与计算的数据，callBack为点击监听
		 */
		wsy1.initView(la, rd,
				"", "",
				1d, 0d, 0.2d, "#0.0", callBack);
		wsy1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		/*
		 * 设置此雷达图在整个页面所占大小
		 */
		llZhizhuleidatu.addView(wsy1);
		WindowManager wm = getWindowManager();
		int windowwidth = wm.getDefaultDisplay().getWidth();
		// The container height is the screen width minus 220 pixels, so a 1080-pixel-wide screen
		// gives 860. It is set on the container's existing layout params after the chart view is
		// added.
		llZhizhuleidatu.getLayoutParams().height = windowwidth - 220;
	}
}
