/*
 * Shows score tracking for one of the logged-in teacher's classes as a two-line chart (school and
 * class scoring rates per test) and a list of per-test rows. onCreate must run initData first,
 * because initViewData's background query needs kmh and jsid. initViewData loads the class list,
 * picks the first class in the current xdh, and fills the shared arrays labels, xdfl and bdfl,
 * which showZhexian then reads. Picking another class from the popup menu overwrites xxh, njh and
 * bjh, and refresh re-runs the score query with those keys.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.xlc.ChartCallBack;
import com.dortavo.yxx.android.view.xlc.LineChart01View;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

/**
 * 班级成绩追踪界面activity，可切换年级班级
 */
@SuppressLint("InflateParams")
public class JsZhuizongActivity extends BaseActivity  {

	/**
	 * Map key that CreateDataNjbj writes and ListClickListenerNjbj reads back, so both must use
	 * this same constant.
	 */
	private final static String KEY = "key";
	// 年级菜单
	private PopMenu menu;
	// 年级数据
	private List<Vrkbj> dataNjbj;
	private Button btnNjbj;
	/**
	 * labels, xdfl and bdfl are parallel arrays of equal length; slot i comes from record i,
	 * except that a single record fills two slots.
	 */
	private String[] labels;
	private Double[] xdfl;
	private Double[] bdfl;
	private String kmh;
	private String jsid;
	/**
	 * bjh, xxh and njh identify the selected class for queryRkbjZz; initViewData sets them first
	 * and onItemClick changes them.
	 */
	private short bjh;
	private int xxh;
	private short njh;

	private LineChart01View chartView;
	private LinearLayout chartViewLl;

	private String ChatrTitle;
	private JszzAdapter mAdapter;
	private ListView mListView1;
	private List<DataKmZf> dataKmzf;
	private LayoutInflater mInflater1;
	private int width;
	/**
	 * Column width unit for list rows, width / 14 with integer division; for example a 1080 px
	 * screen gives w = 77.
	 */
	private int w;
	/**
	 * Shared holder field that every getView call overwrites; it is only meaningful during that
	 * call.
	 */
	private ViewHolderZzKeMu holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature has to be requested before setContentView, and its layout is set
		// with setFeatureInt afterwards.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.js_zhuizong);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		initData();
		initView();
		initViewData();
		initListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		kmh = AppMethod.getKmh();
		jsid = LoginUser.getUserid();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		w = width / 14;

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		chartViewLl = (LinearLayout) findViewById(R.id.jszz_chartview_ll);
		btnNjbj = (Button) findViewById(R.id.bt_jszz_njbj);
		((TextView) findViewById(R.id.xsjz_center)).setText("追踪");
		ImageButton btBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mListView1 = (ListView) this.findViewById(android.R.id.list);
	}

	/**
	 * 初始化界面数据
	 */
	private void initViewData() {
		ProgressExecutor<List<DataKmZf>> initViewDataPe=new ProgressExecutor<List<DataKmZf>>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public List<DataKmZf> execute() throws Exception {
				// Assigned on the executor's worker thread; doResult and the menu code read it
				// later on the UI thread.
				dataNjbj = ClientFactory
						.createService(RkjscxService.class).getRkbjList(jsid);
				
				Vrkbj mbj = null;
				// Takes the first class whose xdh equals the current one; classes from other xdh
				// values are never shown.
				if (dataNjbj != null && !dataNjbj.isEmpty()) {
					for (Vrkbj bj : dataNjbj) {
						if (bj.getXdh() == AppMethod.getXdh(JsZhuizongActivity.this)) {
							mbj = bj;
							break;
						}
					}
					if (null != mbj) {
						bjh = mbj.getBjh();
						xxh = mbj.getXxh();
						njh = mbj.getNjh();
						// For teachers where isXz is true, njh is replaced by the default grade
						// saved under userid + "defaultNj". A missing entry falls back to the
						// class's own njh. A non-numeric value throws inside the try, so njh keeps
						// the class value.
						if (LoginUser.isTeacher()&&LoginUser.isXz()) {
							try {
								SharedPreferences spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
								njh=Short.valueOf(spZyse.getString(LoginUser.getUserid()+"defaultNj", njh+""));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return ClientFactory
								.createService(RkjscxService.class).queryRkbjZz(xxh,kmh, njh, bjh );
					}
				}
				// Returns null when the list is empty or nothing matches; doResult tells these
				// apart by searching again.
				return null;
			}
			@Override
			public void doResult(List<DataKmZf> data) {
				// Repeats the search from execute, because the class found there is local to that
				// method; both searches give the same class while getXdh returns the same value.
				Vrkbj mbj = null;
				if (dataNjbj != null && !dataNjbj.isEmpty()) {
					for (Vrkbj bj : dataNjbj) {
						if (bj.getXdh() == AppMethod.getXdh(JsZhuizongActivity.this)) {
							mbj = bj;
							break;
						}
					}
				}
				if (null != mbj) {
					btnNjbj.setText(mbj.getNjbjmc());
					if (null != data && !data.isEmpty()) {
						dataKmzf = data;

						// A single test is copied into both slots, so the chart gets two equal
						// points instead of one.
						if (dataKmzf.size() == 1) {
							labels = new String[2];
							xdfl = new Double[2];
							bdfl = new Double[2];
							for (int i = 1; i >= 0; i--) {
								// The rates arrive as strings; a null value or a non-numeric one
								// makes parseDouble throw.
								Double xdfld = Double.parseDouble(dataKmzf.get(0).getXdfl());
								Double bdfld = Double.parseDouble(dataKmzf.get(0).getBdfl());
								xdfl[i] = xdfld;
								bdfl[i] = bdfld;
								labels[i] = dataKmzf.get(0).getTesth() + "考试";

							}
						} else {
							labels = new String[dataKmzf.size()];
							xdfl = new Double[dataKmzf.size()];
							bdfl = new Double[dataKmzf.size()];
							// The loop runs from the last index down, but index i always takes
							// record i, so chart order follows the list order.
							for (int i = dataKmzf.size()-1; i >= 0; i--) {
								Double xdfld = Double.parseDouble(dataKmzf.get(i).getXdfl());
								Double bdfld = Double.parseDouble(dataKmzf.get(i).getBdfl());
								xdfl[i] = xdfld;
								bdfl[i] = bdfld;
								labels[i] = dataKmzf.get(i).getTesth() + "考试";
							}
						}
						chartViewShow();
						mAdapter = new JszzAdapter(dataKmzf);
						mListView1.setAdapter(mAdapter);
					} else {
						// Removes any chart drawn earlier, so an empty result shows no stale
						// lines.
						chartViewLl.removeAllViews();
						DialogUtils.showShortToast(JsZhuizongActivity.this, "该班级没有追踪数据");
					}
				} else {
					btnNjbj.setText("年级班级");
					DialogUtils.showShortToast(JsZhuizongActivity.this, "当前学段没有班级进行过考试！");
				}
			}

			
		};
		initViewDataPe.start();
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		
		btnNjbj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt from dataNjbj on each click; before the class list has loaded it is
				// empty and no menu opens.
				List<Map<String, Object>> bjdatas = CreateDataNjbj();
				if (null != bjdatas && !bjdatas.isEmpty()) {
					// 弹出菜单
					menu = new PopMenu(v, JsZhuizongActivity.this,
							bjdatas, new ListClickListenerNjbj(), AppMethod.getWidthandHeight(JsZhuizongActivity.this)[0]);
					menu.changPopState(v);
				}
			}
		});
	}

	private void chartViewShow() {
		showZhexian();
	}

	/**
	 * 加载折线图
	 */

	private void showZhexian() {
		ChatrTitle = "绿：班得分率/蓝：校得分率";
		String chartTitle1 = "校得分率";
		String chartTitle2 = "班得分率";

		chartView = new LineChart01View(this);

		LinkedList<Double> dataSeries1 = new LinkedList<Double>();
		LinkedList<Double> dataSeries2 = new LinkedList<Double>();
		LinkedList<String> myLabels = new LinkedList<String>();

		// Copies the arrays that doResult filled; calling this before they are filled would throw
		// a NullPointerException.
		for (Double xb : xdfl) {
			dataSeries1.add(xb);
		}
		for (Double bb : bdfl) {
			dataSeries2.add(bb);
		}
		for (String label : labels) {
			myLabels.add(label);
		}

		// getDimension returns pixels as a float, cut to an int here.
		int textsize = (int) getResources().getDimension(R.dimen.s13);
		LinkedList<LineData> chartData = new LinkedList<LineData>();

		// Series 1 is the school rate in blue and series 2 the class rate in green, matching the
		// title text.
		LineData lineData1 = new LineData(chartTitle1, dataSeries1,
				Color.parseColor("#0000FF"));
		lineData1.setLabelVisible(true);
		lineData1.setDotStyle(XEnum.DotStyle.RECT);
		lineData1.getDotLabelPaint().setColor(Color.BLUE);
		lineData1.getDotLabelPaint().setTextSize(textsize);
		lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData1.setItemLabelRotateAngle(0f);

		LineData lineData2 = new LineData(chartTitle2, dataSeries2,
				Color.parseColor("#008000"));
		lineData2.setLabelVisible(true);
		lineData2.setDotStyle(XEnum.DotStyle.RECT);
		lineData2.getDotLabelPaint().setColor(Color.parseColor("#008000"));
		lineData2.getDotLabelPaint().setTextSize(textsize);
		lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData2.setItemLabelRotateAngle(0f);

		lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
		lineData2.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);

		chartData.add(lineData1);
		chartData.add(lineData2);
		chartView.initView(myLabels, chartData, ChatrTitle, 150d, 0d, 20d,
				lineCallBack, "");
		chartView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		chartViewLl.removeAllViews();
		chartViewLl.addView(chartView);
	}

	/** 折线图的回调函数 */
	private ChartCallBack lineCallBack = new ChartCallBack() {

		@Override
		public void radarCallBack(PointPosition record) {
		}

		@Override
		public void pieCallBack(ArcPosition record) {
		}

		@Override
		public void lineCallBack(PointPosition record, String label) {
		}

		@Override
		public void barCallBack(BarPosition position, String chartData) {
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Uses Menu.FIRST as the item id, which onOptionsItemSelected matches to open UserMsg.
		menu.add(Menu.NONE, Menu.FIRST, 1, "修改密码").setIcon(
				R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case Menu.FIRST:
			Intent intent = new Intent(JsZhuizongActivity.this, UserMsg.class);
			JsZhuizongActivity.this.startActivity(intent);
			break;
		default:
			// Other items go to the superclass, which decides whether they are consumed.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/** 保留两位小数 */
	public String saveTwoDotted(String du) {
		// Formats to exactly two decimals, for example "85.6" gives "85.60" and "0.456" gives
		// "0.46"; non-numeric input throws from parseDouble.
		DecimalFormat df = new DecimalFormat("0.00");
		double result = Double.parseDouble(du);
		return df.format(result);
	}

	/**
	 * 选择年级班级事件监听类
	 */
	private class ListClickListenerNjbj implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// Closes the popup before the class switch starts reloading.
			if (menu.window != null) {
				menu.window.dismiss();
			}
			// Concatenating with "" turns a missing value into the text "null", which then matches
			// no class name.
			String vrkbjMc = map.get(KEY) + "";
			btnNjbj.setText(vrkbjMc);
			short xdh = AppMethod.getXdh(JsZhuizongActivity.this);
			// The loop does not break, so if two classes share a name the last one wins. If none
			// match, the old keys stay and refresh reloads the same class.
			for (Vrkbj bj : dataNjbj) {
				if (bj.getXdh() == xdh && vrkbjMc.equals(bj.getNjbjmc())) {
					njh = bj.getNjh();
					bjh = bj.getBjh();
					xxh = bj.getXxh();
				}
			}
			refresh();
		}
	}

	/**
	 * 创建年级班级的数据
	 * 
	 * @return
	 */
	private List<Map<String, Object>> CreateDataNjbj() {
		// Each entry is a single-key map holding one class name from the current xdh, in the order
		// of dataNjbj.
		List<Map<String, Object>> itemsNjbj = new ArrayList<Map<String, Object>>();
		// 班级列表未加载时返回空数据
		if (dataNjbj == null) {
			return itemsNjbj;
		}
		for (Vrkbj bj : dataNjbj) {
			if (bj.getXdh() == AppMethod.getXdh(JsZhuizongActivity.this)) {
				Map<String, Object> mapXd = new HashMap<String, Object>();
				mapXd.put(KEY, bj.getNjbjmc());
				itemsNjbj.add(mapXd);
			}
		}
		return itemsNjbj;
	}

	/**
	 * 刷新，用于班级的切换
	 */
	private void refresh() {
		// Reuses the current xxh, njh and bjh as they are; unlike initViewData, it does not reload
		// the class list or apply the saved default grade.
		ProgressExecutor<List<DataKmZf>> pe = new ProgressExecutor<List<DataKmZf>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public List<DataKmZf> execute() throws Exception {
				
				return ClientFactory
						.createService(RkjscxService.class).queryRkbjZz(xxh,kmh, njh, bjh );
			}

			@Override
			public void doResult(List<DataKmZf> data) {
				if (null != data && !data.isEmpty()) {
					// Cleared before the rebuild; showZhexian clears it again before adding the
					// new chart.
					chartViewLl.removeAllViews();
					dataKmzf = data;

					if (dataKmzf.size() == 1) {
						labels = new String[2];
						xdfl = new Double[2];
						bdfl = new Double[2];
						for (int i = 1; i >= 0; i--) {
							Double xdfld = Double.parseDouble(dataKmzf.get(0).getXdfl());
							Double bdfld = Double.parseDouble(dataKmzf.get(0).getBdfl());
							xdfl[i] = xdfld;
							bdfl[i] = bdfld;
							labels[i] = dataKmzf.get(0).getTesth() + "考试";

						}
					} else {
						labels = new String[dataKmzf.size()];
						xdfl = new Double[dataKmzf.size()];
						bdfl = new Double[dataKmzf.size()];
						for (int i = dataKmzf.size() - 1; i >= 0; i--) {							
							Double xdfld = Double.parseDouble(dataKmzf.get(i).getXdfl());
							Double bdfld = Double.parseDouble(dataKmzf.get(i).getBdfl());
							xdfl[i] = xdfld;
							bdfl[i] = bdfld;
							labels[i] = dataKmzf.get(i).getTesth() + "考试";
						}
					}
					chartViewShow();
					mAdapter = new JszzAdapter(dataKmzf);
					mListView1.setAdapter(mAdapter);
				} else {
					chartViewLl.removeAllViews();
					DialogUtils.showShortToast(JsZhuizongActivity.this, "该班级没有追踪数据");
				}
			}

		};
		pe.start();
	}

	/**
	 * 追踪的科目item的adapter
	 */
	private class JszzAdapter extends BaseAdapter {
		private List<DataKmZf> datas;

		/**
		 * A null list becomes an empty one, so getCount returns 0; the constructor also sets the
		 * activity's shared inflater that getView uses.
		 */
		public JszzAdapter(List<DataKmZf> dataKmzf) {
			if (dataKmzf != null) {
				datas = dataKmzf;
			} else {
				datas = new ArrayList<DataKmZf>();
			}
			mInflater1 = LayoutInflater.from(JsZhuizongActivity.this);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id because records carry no id of their own here.
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only freshly inflated rows get new views and widths (4, 4 and 8 units of w);
			// recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_zhuizong_km_item,
						null);
				holder = new ViewHolderZzKeMu();
				holder.item1zzkm = (TextView) convertView
						.findViewById(R.id.item1zzkm);
				holder.item2zzkm = (TextView) convertView
						.findViewById(R.id.item2zzkm);
				holder.item3zzkm = (TextView) convertView
						.findViewById(R.id.item3zzkm);

				convertView.setTag(holder);
				holder.item1zzkm.setWidth(4 * w);
				holder.item2zzkm.setWidth(4 * w);
				holder.item3zzkm.setWidth(8 * w);
			} else {
				holder = (ViewHolderZzKeMu) convertView.getTag();
			}

			DataKmZf data = datas.get(position);
			if (data != null) {
				// Each numeric field goes through toString and then saveTwoDotted, so a null field
				// throws when toString is called.
				holder.item1zzkm.setText(data.getTesth() + ":" + data.getMc());
				holder.item2zzkm.setText(saveTwoDotted(data.getBpjf()
						.toString()));
				holder.item3zzkm.setText("最高分:"
						+ saveTwoDotted(data.getMf().toString()) + "\n校均分:"
						+ saveTwoDotted(data.getXpjf().toString()) + "\n市均分:"
						+ saveTwoDotted(data.getSpjf().toString()) + "\n市得分率:"
						+ saveTwoDotted(data.getSdfl().toString()) + "\n班得分率:"
						+ saveTwoDotted(data.getBdfl().toString()) + "\n校得分率:"
						+ saveTwoDotted(data.getXdfl().toString()));
			}

			// Odd and even rows get different backgrounds, giving alternating row colours.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's three text views so recycled rows skip findViewById.
	 */
	class ViewHolderZzKeMu {
		TextView item1zzkm;
		TextView item2zzkm;
		TextView item3zzkm;
	}
}
