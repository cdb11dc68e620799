/*
 * Shows one subject's results across a student's exams as two charts plus a short comment text.
 * onCreate reads the subject record and student number from the intent. It then loads per-exam
 * records from the shared XueYeShuJvHuanCun cache, or from XscxService on a miss, and passes them
 * to initViewDataSecond. That method builds parallel per-exam arrays, draws the bar-and-line chart
 * of personal score against class and school averages, picks the comment text, and queues the
 * percentile line chart. The toggle swaps that line chart between percentiles and the
 * above-average rate. The click callback turns a tapped label into an exam name through
 * showLableMap and rememberLabels.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.xlc.ChartCallBack;
import com.dortavo.yxx.android.view.xlc.LineChart01View;
import com.dortavo.yxx.android.view.xlc.MultiAxisChart01View;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xclcharts.chart.BarData;
import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

/**
 * 科目追踪
 */
@SuppressLint("NewApi")
public class Zhuizhong_KemuActivity_2 extends BaseActivity {

	/**
	 * Line chart in chartview_ll; each draw creates a new instance and replaces the previous one.
	 */
	private LineChart01View chartView;
	private MultiAxisChart01View hunheView;
	private LinearLayout hunheview_ll;
	private LinearLayout chartview_ll;
	/**
	 * Subject record from the intent. Title, cache keys, axis range and comment text all read it,
	 * so it must be non-null once initData has run.
	 */
	private DataKmZf km;
	/**
	 * Student number from the intent; used in the cache key and the score-history query.
	 */
	private String ksh;

	private LinkedList<LineData> chartData;
	/**
	 * Records in the order the cache or server returns them; initViewDataSecond walks it
	 * backwards.
	 */
	private List<DataKmZf> listData;
	private TextView pingyu,invisiblePingYu; // 评语
	private ToggleButton tbQhqx;

	/**
	 * Parallel arrays filled by initViewDataSecond: index i is the same exam in each, in reversed
	 * listData order.
	 */
	private Double[] xbfw, bbfw;
	private Float[] nums;
	private String[] labels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_zhuizong_kmzz_2);

		// initData must run first because initTitle, initViewData and initZhishidian all read km.
		// initView must come before initViewData because a cache hit calls initViewDataSecond at
		// once, and it writes to the views.
		initData();
		initTitle();
		initView();
		initViewData();
		initListener();
		initZhishidian();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		if (km != null) {
			tvTitle.setText(km.getMc());
		} else {
			tvTitle.setText("科目追踪");
		}

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		// getExtras() is dereferenced directly, so the activity has to be started with extras
		// holding "km" and "ksh".
		km = (DataKmZf) getIntent().getExtras().get("km");
		ksh = getIntent().getExtras().getString("ksh");
	}

	private void initView() {
		pingyu = (TextView) findViewById(R.id.tv_pingyu);
		invisiblePingYu = (TextView) findViewById(R.id.tv_visible_pingyu);
		String pingyutext = "";
		// pingyutext is always empty here, so both text views start with only the two full-width
		// indent characters; the real text is set after the data loads.
		pingyu.setText("　　" + Html.fromHtml(pingyutext == null ? "" : pingyutext.trim()));// 内容
		invisiblePingYu.setText("　　" + Html.fromHtml(pingyutext == null ? "" : pingyutext.trim()));// 内容

		chartview_ll = (LinearLayout) findViewById(R.id.chartview_ll);
		// hunhe 总分：
		hunheview_ll = (LinearLayout) findViewById(R.id.hunheview_ll);

		tbQhqx = (ToggleButton) findViewById(R.id.tb_xueye_kmzz_toggle);
		tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_xbfw));// 默认显示校百分位
		// Layout params height is in pixels, so the combined chart area is a fixed 900 px tall
		// whatever the screen density.
		hunheview_ll.getLayoutParams().height = 900;
		Log.e("push","zhuizhong hunheview height："+hunheview_ll.getLayoutParams().height);
	}

	@SuppressWarnings("unchecked")
	private void initViewData() {

		// Cache key is "testh,kmh,ksh,userid". Only a non-null, non-empty list counts as a hit.
		listData = XueYeShuJvHuanCun.getKmZfListMap().get(km.getTesth() + "," + km.getKmh() + "," + ksh + "," + MyLoginUser.getUserid());
		if (listData != null && listData.size() != 0) {
			initViewDataSecond();
		} else {
			ProgressExecutor<List<DataKmZf>> peCuotijiXq = new ProgressExecutor<List<DataKmZf>>(this) {
				@Override
				public List<DataKmZf> execute() throws Exception {
					// Assigns the field as well as returning the list, so initViewDataSecond,
					// which reads the field, sees the fetched data. The doResult parameter below
					// only shadows it.
					listData = ClientFactory.createService(XscxService.class).queryKmlcmx(ksh, km.getKmh());
					return listData;
				}

				@Override
				public void doResult(List<DataKmZf> listData) {
					// An empty result is cached too, but the size check above treats it as a miss,
					// so it is fetched again next time.
					XueYeShuJvHuanCun.getKmZfListMap().put(km.getTesth() + "," + km.getKmh() + "," + ksh + "," + MyLoginUser.getUserid(), listData);
					initViewDataSecond();
				}

			};
			peCuotijiXq.start();
		}

	}
	

	private void initViewDataSecond() {
		float cjf;
		float xpjff;
		String cj;
		String mc;
		String xpjf;
		List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
		List<Double> listXbfw = new ArrayList<Double>();
		List<Double> listBbfw = new ArrayList<Double>();
		List<String> listlab = new ArrayList<String>();
		List<Float> listCjl = new ArrayList<Float>();
		if (listData != null && listData.size() != 0) {
			List<Vxsks> listTest = XueYeShuJvHuanCun.getListTest();
			// Walks listData from last to first, so rowdata and every array built from it are in
			// reverse of the server order.
			for (int i = listData.size() - 1; i >= 0; i--) {
				DataKmZf dataKmZf = listData.get(i);
				if (dataKmZf != null) {
					Map<String, Object> row = new HashMap<>();
					cj = dataKmZf.getCj();
					mc = dataKmZf.getMc();
					xpjf = dataKmZf.getXpjf();
					int testh = dataKmZf.getTesth();
					// Parsing throws NumberFormatException if cj or xpjf is not a number, which
					// ends the whole method.
					cjf = Float.parseFloat(cj);
					xpjff = Float.parseFloat(xpjf);
					float cjl = 0;
					// A zero school average would divide by zero, so cjl stays 0 for that exam.
					if (xpjff != 0) {
						DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));// 格式化小数
						// US symbols keep '.' as the separator so parseFloat can read the
						// formatted text back. Example: cj 88, xpjf 80 gives (88-80)/80 = 0.1,
						// formatted "0.10", times 100 is about 10.
						cjl = Float.parseFloat(df.format((cjf - xpjff) / xpjff)) * 100;
					}
					// 班百分位 校百分位
					double cybfw = dataKmZf.getXbfw();
					double xbfw = dataKmZf.getXbfw();
					double bbfw = dataKmZf.getBbfw();
					// Percentiles arrive as fractions and are scaled by 100 before get2decimal;
					// 0.85 becomes 85.
					cybfw = AppMethod.get2decimal(100 * cybfw);
					xbfw = AppMethod.get2decimal(100 * xbfw);
					bbfw = AppMethod.get2decimal(100 * bbfw);
					row.put("testh", testh);
					row.put("mc", mc);
					row.put("cj", cj);
					row.put("mf", dataKmZf.getMf());
					row.put("bpjf", dataKmZf.getBpjf());
					row.put("xpjf", xpjf);
					row.put("xzgf", dataKmZf.getXzgf());
					row.put("bbfw", bbfw);
					row.put("xbfw", xbfw);
					row.put("cjl", cjl);
					row.put("cybfw", cybfw + "%");

					listXbfw.add(xbfw);
					listBbfw.add(bbfw);
					listlab.add(testh + "考试");// 将考试名称设置到坐标轴上
					// Maps the axis label to the exam's name for click toasts; if several tests
					// share testh, the last one wins.
					for (Vxsks test : listTest) {
						if (test.getTesth() == testh) {
							showLableMap.put(testh + "考试", test.getTestmc());// hashmap存儲
						}
					}
					listCjl.add(cjl);
					rowdata.add(row);
				}
			}
			// These fields keep rowdata order and are reused later by the toggle and the delayed
			// handler.
			nums = listCjl.toArray(new Float[0]);
			labels = listlab.toArray(new String[0]);
			xbfw = listXbfw.toArray(new Double[0]);
			bbfw = listBbfw.toArray(new Double[0]);
			int rowLength = rowdata.size();
			List<String> cjs = new ArrayList<>();
			List<String> bjfs = new ArrayList<>();
			List<String> xjfs = new ArrayList<>();
			// Local array shadows the labels field but is filled with the same "testh考试" strings
			// in the same order.
			String[] labels = new String[rowLength];
			String rowCj, rowBjf, rowXjf, label;
			boolean isUpOrDown = true;
			float absUpOrDown = 0f;
			for (int i = 0; i < rowLength; i++) {
				Map<String, Object> row = rowdata.get(i);
				rowCj = row.get("cj") + "";
				rowBjf = row.get("bpjf") + "";
				rowXjf = row.get("xpjf") + "";
				label = row.get("testh") + "考试";
				String s = row.get("bbfw") + "";
				String s1 = row.get("xbfw") + "";
				String s2 = row.get("cjl") + "";
				cjs.add(rowCj);
				bjfs.add(rowBjf);
				xjfs.add(rowXjf);
				labels[i] = label;
				// Compares each exam's cjl with the one before it, so after the loop the flag and
				// distance describe only the final pair. Example: cjl 5, 12, 8 gives 8 against 12,
				// absUpOrDown 4 and isUpOrDown false.
				if (rowLength > 1 && i > 0) {
					Map<String, Object> rowCheck = rowdata.get(i - 1);
					float rowCjl = (Float) row.get("cjl");
					float rowCheckCjl = (Float) rowCheck.get("cjl");
					absUpOrDown = Math.abs(rowCjl - rowCheckCjl);
					if (rowCjl > rowCheckCjl) {
						isUpOrDown = true;
					} else {
						isUpOrDown = false;
					}
				}
			}
			
			showGeRenJunFenLuChengJi(labels, cjs, bjfs, xjfs);
			// Gates the toggle listener; with zero or one exam it never redraws the line chart.
			rowDataNumber = rowdata.size();
			// rowLength counts only non-null records, so null entries in listData do not make up
			// the count.
			if (rowLength != 1) {
				// cjl is in percent, so a change of 0.1 or less between the last two exams counts
				// as no trend. Example: 10.0 against 10.05 falls to the subject-based text.
				if (absUpOrDown > 0.1) {
					// 最新两次考试的比较 提升退步
					String pingYuText = XueYePingYuGouZao.gouZaoZongFenZhuiZong(isUpOrDown);
					// An empty comment hides the divider and the second text view.
					if("".length()==pingYuText.length()){//隐藏
						findViewById(R.id.horizontal_view).setVisibility(View.GONE);
						invisiblePingYu.setVisibility(View.GONE);
					}	
					// Adding the Spanned to a String keeps only its plain text, so HTML styling is
					// lost.
					pingyu.setText("　　" + Html.fromHtml(pingYuText == null ? "" : pingYuText.trim()));
				} else {
					String pingYuText = XueYePingYuGouZao.gouZaoZongFenZhuiZong(km);
					if("".length()==pingYuText.length()){//隐藏
						findViewById(R.id.horizontal_view).setVisibility(View.GONE);
						invisiblePingYu.setVisibility(View.GONE);
					}				
					pingyu.setText("　　" + Html.fromHtml(pingYuText == null ? "" : pingYuText.trim()));
				}
				// The percentile chart is drawn by myhandler 100 ms later rather than inline; the
				// handler ignores what.
				Message msg = new Message();
				msg.what = 1;
				myhandler.sendMessageDelayed(msg, 100);

			} else {
				// With a single exam there is no trend line: the chart area is hidden, and the
				// comment moves from pingyu to the other text view.
				chartview_ll.setVisibility(View.GONE);
				invisiblePingYu.setVisibility(View.VISIBLE);
				pingyu.setVisibility(View.GONE);
				String pingYuText = XueYePingYuGouZao.gouZaoZongFenZhuiZong(km);
				if("".length()==pingYuText.length()){//隐藏
					findViewById(R.id.horizontal_view).setVisibility(View.GONE);
					invisiblePingYu.setVisibility(View.GONE);
				}
				invisiblePingYu.setText("　　" + Html.fromHtml(pingYuText == null ? "" : pingYuText.trim()));
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage draws on that thread.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			showXBFZZhexian(labels, xbfw, bbfw);
		}
	};

	/**
	 * Stays 0 until initViewDataSecond has run, so early toggles draw nothing.
	 */
	private int rowDataNumber = 0;

	@SuppressWarnings("unchecked")
	private void initZhishidian() {
		// Builds its cache key with the ksh held in km, not the intent's ksh field.
		int testh = km.getTesth();
		String ksh = km.getKsh();
		String kmhh = km.getKmh();
		lzhishidian = XueYeShuJvHuanCun.getKmZsdListMap().get(testh + "," + kmhh + "," + ksh + "," + MyLoginUser.getUserid());
		// Only null counts as a miss here, unlike the size check in initViewData.
		if (lzhishidian == null) {
			// Runs with a null context and empty doException and doResult. The fetch only fills
			// the cache and lzhishidian, and a failure leaves both unset.
			ProgressExecutor<List<DataKmZsd>> peFenXi = new ProgressExecutor<List<DataKmZsd>>(null) {
				@Override
				public List<DataKmZsd> execute() throws Exception {
					lzhishidian = ClientFactory.createService(XscxService.class).queryKmzsd_M(testh, kmhh, ksh);
					XueYeShuJvHuanCun.getKmZsdListMap().put(testh + "," + kmhh + "," + ksh + "," + MyLoginUser.getUserid(), lzhishidian);
					return lzhishidian.getList();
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
	 * Knowledge-point list for the current exam and subject, filled from the cache or by
	 * initZhishidian's fetch.
	 */
	ListWrap<DataKmZsd> lzhishidian;

	/**
	 * Checked shows the above-average rate chart and unchecked the class and school percentile
	 * chart; the button image follows the state.
	 */
	private void initListener() {
		// 校班百分位
		tbQhqx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_cjl));
					// Draws only with more than one exam: before the data is built, or with a single
					// exam, there is nothing to draw.
					if (rowDataNumber > 1) {
						showCJLZhexian(labels, nums);
					}
				} else {
					tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_xbfw));
					if (rowDataNumber > 1) {
						showXBFZZhexian(labels, xbfw, bbfw);
					}
				}
			}
		});

	}

	/**
	 * A tapped axis label is looked up directly. A tapped point or bar uses its data ID as an
	 * index into rememberLabels, which holds the labels of the most recent draw.
	 */
	private ChartCallBack lineCallBack = new ChartCallBack() {
		@Override
		public void lineCallBack(PointPosition record, String text) {
			if (text != null) {
				DialogUtils.showShortToast(Zhuizhong_KemuActivity_2.this, showLableMap.get(text));
			} else if (record != null) {
				DialogUtils.showShortToast(Zhuizhong_KemuActivity_2.this, showLableMap.get(rememberLabels.get(record.getDataID())));
			}
		}

		@Override
		public void pieCallBack(ArcPosition record) {
		}

		@Override
		public void radarCallBack(PointPosition record) {
		}

		@Override
		public void barCallBack(BarPosition record, String text) {
			if (text != null) {
				DialogUtils.showShortToast(Zhuizhong_KemuActivity_2.this, showLableMap.get(text));
			} else if (record != null) {
				DialogUtils.showShortToast(Zhuizhong_KemuActivity_2.this, showLableMap.get(rememberLabels.get(record.getDataID())));
			}
		}
	};

	/**
	 * "testh考试" axis label to exam name, filled in initViewDataSecond.
	 */
	Map<String, String> showLableMap = new HashMap<String, String>();
	/**
	 * Cleared and refilled by every chart method, so indexes match the labels last drawn.
	 */
	private LinkedList<String> rememberLabels = new LinkedList<String>();// 记录label

	// 展示校班分位折线图
	private void showXBFZZhexian(String[] labels, Double[] xbfw, Double[] bbfw) {
		String chatrTitle1 = "校百分位";
		String chatrTitle2 = "班百分位";
		// 移除旧的折线图
		if (chartview_ll.getChildCount() == 3) {
			// Two fixed children sit before the chart, so a count of 3 means an old chart is at
			// index 2; removing it makes the new chart replace it rather than stack.
			chartview_ll.removeViewAt(2);
		}
		chartView = new LineChart01View(this);
		// 创建数组存放横纵坐标
		LinkedList<Double> dataSeries1 = new LinkedList<Double>();
		LinkedList<Double> dataSeries2 = new LinkedList<Double>();
		LinkedList<String> myLabels = new LinkedList<String>();
		for (Double xb : xbfw) {
			dataSeries1.add(xb);
		}
		for (Double bb : bbfw) {
			dataSeries2.add(bb);
		}
		if (null != rememberLabels) {
			rememberLabels.clear();
		}
		for (String label : labels) {
			myLabels.add(label);
			rememberLabels.add(label);
		}
		// 数据的图例
		int textsize = (int) getResources().getDimension(R.dimen.s13);
		// 初始化数据集合
		// ***多图例添加***
		chartData = new LinkedList<LineData>();
		// School percentile series, with square dots and labels in the line colour.
		LineData lineData1 = new LineData(chatrTitle1, dataSeries1, Color.parseColor("#4e82be"));
		lineData1.setLabelVisible(true);
		lineData1.setDotStyle(XEnum.DotStyle.RECT);
		lineData1.getDotLabelPaint().setColor(Color.parseColor("#4e82be"));

		lineData1.getDotLabelPaint().setTextSize(textsize);
		lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData1.setItemLabelRotateAngle(0f);

		// Class percentile series, with round dots, drawn with the same label settings.
		LineData lineData2 = new LineData(chatrTitle2, dataSeries2, Color.parseColor("#bf514d"));
		lineData2.setLabelVisible(true);
		lineData2.setDotStyle(XEnum.DotStyle.DOT);
		lineData2.getDotLabelPaint().setColor(Color.parseColor("#bf514d"));

		lineData2.getDotLabelPaint().setTextSize(textsize);
		lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData2.setItemLabelRotateAngle(0f);

		lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
		lineData2.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);

		// 线上标签显示的偏移量
		int windowwidth = getWindowManager().getDefaultDisplay().getWidth(); // 得到需要适应的手机宽度
		// Shrinks the width by a step that grows with it, then uses a tenth of it to lift the
		// class labels. Example: 720 falls under 800, becomes 420, and the offset drops by 42. At
		// 1100 or more the width is used as is, so 1440 gives 144.
		if (windowwidth < 500) {
			windowwidth = windowwidth - 150;
		} else if (windowwidth < 600) {
			windowwidth = windowwidth - 200;
		} else if (windowwidth < 700) {
			windowwidth = windowwidth - 250;
		} else if (windowwidth < 800) {
			windowwidth = windowwidth - 300;
		} else if (windowwidth < 900) {
			windowwidth = windowwidth - 350;
		} else if (windowwidth < 1000) {
			windowwidth = windowwidth - 400;
		} else if (windowwidth < 1100) {
			windowwidth = windowwidth - 450;
		}

		lineData1.getLabelOptions().setOffsetY(lineData1.getLabelOptions().getOffsetY() + 0);
		lineData2.getLabelOptions().setOffsetY(lineData2.getLabelOptions().getOffsetY() - windowwidth / 10);

		// Both series' labels shift 10 left.
		lineData1.getLabelOptions().setOffsetX(lineData1.getLabelOptions().getOffsetX() - 10f);
		lineData2.getLabelOptions().setOffsetX(lineData2.getLabelOptions().getOffsetX() - 10f);

		// Series order fixes legend order. The chart gets fixed axis values 150, 0 and 20,
		// whatever the data range.
		chartData.add(lineData1);
		chartData.add(lineData2);

		// ***********初始化图表
		chartView.initView(myLabels, chartData, "", 150d, 0d, 20d, lineCallBack);

		chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		chartview_ll.addView(chartView);
	}

	// 展示超均率折线图
	private void showCJLZhexian(String[] labels, Float[] nums) {
		String chatrTitle = "超均率";
		// 移除旧的折线图
		if (chartview_ll.getChildCount() == 3) {
			chartview_ll.removeViewAt(2);
		}
		chartView = new LineChart01View(this);
		// 创建数组存放横纵坐标
		LinkedList<Double> dataSeries1 = new LinkedList<Double>();
		LinkedList<String> myLabels = new LinkedList<String>();
		for (Float xb : nums) {
			// cjl is in percent, so dividing by 100 plots ratios: 10 becomes 0.1. The axis values
			// 1, -1 and 1 below match that scale.
			dataSeries1.add(AndroidUtils.decimalDouble(xb.floatValue() / 100));
		}
		if (null != rememberLabels) {
			rememberLabels.clear();
		}
		for (String label : labels) {
			myLabels.add(label);
			rememberLabels.add(label);
		}
		// 数据的图例
		int textsize = (int) getResources().getDimension(R.dimen.s13);
		// 初始化数据集合
		chartData = new LinkedList<LineData>();
		// Single green series with prismatic dots and blue value labels.
		LineData lineData1 = new LineData(chatrTitle, dataSeries1, Color.parseColor("#008000"));
		lineData1.setLabelVisible(true);
		lineData1.setDotStyle(XEnum.DotStyle.PRISMATIC);
		lineData1.getDotLabelPaint().setColor(Color.BLUE);

		lineData1.getDotLabelPaint().setTextSize(textsize);
		lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData1.setItemLabelRotateAngle(0f);

		lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
		// 数据源
		chartData.add(lineData1);

		// ***********初始化图表
		chartView.initView(myLabels, chartData, chatrTitle, 1d, -1d, 1d, lineCallBack);
		chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		chartview_ll.addView(chartView);
	}

	/**
	 * Draws the combined chart: class and school averages as bars and the student's scores as a
	 * line, all over the same exam labels. The value range comes from the averages alone.
	 */
	private void showGeRenJunFenLuChengJi(String[] labels, List<String> cjs, List<String> bjfs, List<String> xjfs) {
		int textsize = (int) getResources().getDimension(R.dimen.s13);
		List<String> chartLabels = new LinkedList<String>();// lable数据
		List<BarData> chartDataset = new LinkedList<BarData>();// 存储数据(数值轴)
		LinkedList<LineData> chartDatasetLn = new LinkedList<LineData>(); // 存储数据（折线）
		if (null != rememberLabels) {
			rememberLabels.clear();
		}
		for (String label : labels) {
			chartLabels.add(label);
			rememberLabels.add(label);
		}
		/****************************************************************** start校班均分 ************************************************************/
		Double max = 0d;
		// Start values that any average between 0 and 1000 replaces; the personal scores in cjs
		// are not part of this range.
		Double min = 1000d;
		double inlabel;
		final List<Double> dataSeries1 = new LinkedList<Double>();
		for (String bjf : bjfs) {
			dataSeries1.add(Double.valueOf(bjf));// 班级均分
			inlabel = Double.valueOf(bjf);
			if (inlabel < min)
				min = inlabel;
			if (inlabel > max)
				max = inlabel;
		}
		final List<Double> dataSeries2 = new LinkedList<Double>();
		for (String xjf : xjfs) {
			dataSeries2.add(Double.valueOf(xjf));// 校级均分
			inlabel = Double.valueOf(xjf);
			if (inlabel < min)
				min = inlabel;
			if (inlabel > max)
				max = inlabel;
		}

		// 柱形的数据
		BarData BarDataA = new BarData("班均分", dataSeries1, Integer.valueOf(Color.parseColor("#bf514d")));
		BarData BarDataB = new BarData("校均分", dataSeries2, Integer.valueOf(Color.parseColor("#9abc58")));

		chartDataset.add(BarDataA);
		chartDataset.add(BarDataB);

		// One-point line series carrying the bar names and colours, so the averages also show
		// among the line series.
		LinkedList<Double> BarKey1 = new LinkedList<Double>();
		BarKey1.add(0d);
		LinkedList<Double> BarKey2 = new LinkedList<Double>();
		BarKey2.add(0d);
		LineData lineDataBarKey1 = new LineData("班均分", BarKey1, Color.parseColor("#bf514d"));
		LineData lineDataBarKey2 = new LineData("校均分", BarKey2, Color.parseColor("#9abc58"));
		lineDataBarKey1.getDotLabelPaint().setTextSize(textsize);
		lineDataBarKey2.getDotLabelPaint().setTextSize(textsize);

		lineDataBarKey1.setDotStyle(XEnum.DotStyle.RECT);
		lineDataBarKey2.setDotStyle(XEnum.DotStyle.RECT);

		chartDatasetLn.add(lineDataBarKey1);
		chartDatasetLn.add(lineDataBarKey2);
		/****************************************************************** end校班均分 ************************************************************/
		/****************************************************************** start个人得分 ************************************************************/

		LinkedList<Double> cjSeries = new LinkedList<Double>();
		// Same parse rule as the averages: a non-numeric score throws here.
		for (String s : cjs) {
			cjSeries.add(Double.valueOf(s));
		}

		// 个人得分折线
		LineData lineData1 = new LineData("个人得分", cjSeries, Color.parseColor("#4c82bd"));
		lineData1.setDotStyle(XEnum.DotStyle.TRIANGLE);
		lineData1.getDotPaint().setColor(Color.parseColor("#4c82bd"));

		lineData1.getDotLabelPaint().setColor(Color.BLUE);

		lineData1.getDotLabelPaint().setTextSize(textsize);
		lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		chartDatasetLn.add(lineData1);
		/****************************************************************** end个人得分 ************************************************************/

		hunheView = new MultiAxisChart01View(this);
		hunheView.setBarLabelTextSize(textsize);

		// For the total score the range snaps to hundreds: averages 356.5 to 612.3 give min 300
		// and max 700. Any other subject runs from 0 to full marks, plus 20 when that is under
		// 150, so 100 becomes 120 while 150 stays 150.
		if (km.getMc().equals("总分")) {
			min = Double.valueOf(((min.intValue() / 100) * 100));
			max = Double.valueOf(((max.intValue() / 100) * 100 + 100));
		} else {
			min = 0d;
			max =  Double.valueOf(km.getMf());
			if (max < 150) {
				max = max + 20;
			}
		}
		// Step of 20 between axis marks; the same click callback serves bars and lines.
		hunheView.initChart(chartLabels, chartDataset, chartDatasetLn, max, min, 20d, lineCallBack);

		hunheView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Adds to hunheview_ll without removing anything, so each call of initViewDataSecond adds
		// another chart.
		hunheview_ll.addView(hunheView);
	}

	class ViewHolderZzKeMu {
		TextView tvXq, tvCfl, tvCj, tvBjf, tvXjf, tvXzgf, tvXbfb, tvBbfb, tvMf;
	}

}
