/*
 * Shows the logged-in user's tracking data for one class as a two-line chart and a detail list.
 * The work loads lazily. The view must be inflated and the fragment visible before initData,
 * initView, initViewData and initListener run, and they run once. initViewData fetches the user's
 * class list and picks the first class whose xdh matches AppMethod.getXdh. It then queries that
 * class's records and turns each one into the shared xdfl, bdfl and labels arrays, which
 * showZhexian draws and JszzAdapter lists. Picking another class from the popup menu updates njh,
 * bjh and xxh and calls refresh, which repeats the query and redraw without refetching the class
 * list.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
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

public class ZhuizongFragment_js2 extends BaseFragment {

	private static final String ARG_POSITION = "position";
	private static final String KEY = "key";

	/**
	 * Set once the view is inflated; lazyLoad needs both this and isVisible before it does
	 * anything.
	 */
	private boolean isPrepared;
	/**
	 * Set after the first lazyLoad starts the load, so later visibility changes never start it
	 * again, even if the fetch found no data.
	 */
	private boolean mHasLoadedOnce;

	private View mFragmentView;
	private List<DataKmZf> dataKmzf;
	private String kmh;
	/**
	 * xdfl, bdfl and labels are parallel arrays: index i matches dataKmzf.get(i), except that a
	 * single record fills two identical slots.
	 */
	private Double[] xdfl;
	private Double[] bdfl;
	private String[] labels;
	private String ChatrTitle;
	/** 所选年级班级 **/
	private Button btnNjbj;
	private LineChart01View chartView;
	private LinearLayout chartViewLl;
	private List<Vrkbj> dataNjbj;
	private PopMenu menu;
	/**
	 * njh, bjh and xxh identify the class passed to queryRkbjZz; initViewData sets them first,
	 * then each menu click overwrites them.
	 */
	private short njh;
	private short bjh;
	private int xxh;
	private int width;
	/**
	 * One fourteenth of the screen width in pixels, by integer division; list columns take 4, 4
	 * and 8 of these units. On a 1080 px screen, w = 77, so the columns are 308, 308 and 616 px.
	 */
	private int w;
	/**
	 * Reassigned on each getView call, so it only describes the row being bound in that call.
	 */
	private ViewHolderZzKeMu holder;
	private LayoutInflater mInflater1;
	private JszzAdapter mAdapter;
	private String jsid;
	private ListView mListView1;

	public static ZhuizongFragment_js2 newInstance(int position) {
		ZhuizongFragment_js2 f = new ZhuizongFragment_js2();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	protected void onVisible() {
		// If this runs before onCreateView, lazyLoad returns at its isPrepared check, and
		// onCreateView starts the load later.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}

		super.onVisible();
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		initData();
		initView();
		initViewData();
		initListener();
		mHasLoadedOnce = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and inflated only on the first call; later calls hand back
		// the same view.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.js_zhuizong, container,
					false);
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// A View can only have one parent, so the cached view is detached from its old container
		// before it is returned for reattachment.
		if (parent != null) {
			parent.removeView(mFragmentView);
		}

		return mFragmentView;
	}

	private void initData() {
		kmh = LoginUser.getKmh();
		// Falls back to AppMethod's kmh when LoginUser has none.
		if (kmh == null)
			kmh = AppMethod.getKmh();
		jsid = LoginUser.getUserid();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.w = width / 14;
	}

	private void initView() {
		chartViewLl = (LinearLayout) mFragmentView
				.findViewById(R.id.jszz_chartview_ll);
		btnNjbj = (Button) mFragmentView.findViewById(R.id.bt_jszz_njbj);
		mListView1 = (ListView) mFragmentView.findViewById(android.R.id.list);
	}

	private void initViewData() {
		ProgressExecutor<List<DataKmZf>> initViewDataPe = new ProgressExecutor<List<DataKmZf>>(
				getActivity(), R.drawable.progress_bar_loading) {
			@Override
			public List<DataKmZf> execute() throws Exception {
				// Stored in a field because doResult and CreateDataNjbj read the same list later.
				dataNjbj = ClientFactory.createService(RkjscxService.class)
						.getRkbjList(jsid);
				Vrkbj mbj = null;
				// Takes the first class whose xdh equals the current one; if none matches, or the
				// list is null or empty, execute returns null and no tracking query is made.
				if (dataNjbj != null && !dataNjbj.isEmpty()) {
					for (Vrkbj bj : dataNjbj) {
						if (bj.getXdh() == AppMethod.getXdh(ZhuizongFragment_js2.this.getActivity())) {
							mbj = bj;
							break;
						}
					}
					if (mbj != null) {
						bjh = mbj.getBjh();
						xxh = mbj.getXxh();
						njh = mbj.getNjh();
						// For users who are both isTeacher and isXz, njh is replaced by the grade
						// saved under userid + "defaultNj". It defaults to the class's own njh as
						// text. If the stored text is not a valid short, the exception is caught
						// and njh keeps the class's value.
						if (LoginUser.isTeacher() && LoginUser.isXz()) {
							try {
								SharedPreferences spZyse = ZhuizongFragment_js2.this.getActivity()
										.getSharedPreferences("znpc_sp", 0);
								njh = Short.valueOf(spZyse.getString(
										LoginUser.getUserid() + "defaultNj", ""
												+ njh));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return ClientFactory.createService(
								RkjscxService.class).queryRkbjZz(xxh, kmh,
								njh, bjh);
					} else
						return null;
				} else
					return null;
			}

			@Override
			public void doResult(final List<DataKmZf> data) {
				// Repeats execute's search so the button can show the chosen class name; if no
				// class matched, the label is reset and a toast is shown instead.
				Vrkbj mbj = null;
				if (dataNjbj != null && !dataNjbj.isEmpty()) {
					for (Vrkbj bj : dataNjbj) {
						if (bj.getXdh() == AppMethod.getXdh(ZhuizongFragment_js2.this.getActivity())) {
							mbj = bj;
							break;
						}
					}
				}
				if (mbj != null) {
					btnNjbj.setText(mbj.getNjbjmc());
					if (data != null && !data.isEmpty()) {
						dataKmzf = data;
						// One record is copied into two slots so the chart gets two x positions.
						// For example, a single record with xdfl "85.5" gives xdfl = {85.5, 85.5}
						// and two equal labels.
						if (dataKmzf.size() == 1) {
							labels = new String[2];
							xdfl = new Double[2];
							bdfl = new Double[2];
							for (int i = 1; i >= 0; i--) {
								// parseDouble throws on null or non-numeric rate text, which would
								// abort this result handling.
								Double xdfld = Double.parseDouble(dataKmzf
										.get(0).getXdfl());
								Double bdfld = Double.parseDouble(dataKmzf
										.get(0).getBdfl());
								xdfl[i] = xdfld;
								bdfl[i] = bdfld;
								labels[i] = dataKmzf.get(0).getTesth() + "考试";
							}
						} else {
							labels = new String[dataKmzf.size()];
							xdfl = new Double[dataKmzf.size()];
							bdfl = new Double[dataKmzf.size()];
							// The loop counts down but writes each value to its own index, so the
							// array order matches dataKmzf.
							for (int i = dataKmzf.size() - 1; i >= 0; i--) {
								Double xdfld = Double.parseDouble(dataKmzf
										.get(i).getXdfl());
								Double bdfld = Double.parseDouble(dataKmzf
										.get(i).getBdfl());
								xdfl[i] = xdfld;
								bdfl[i] = bdfld;
								labels[i] = dataKmzf.get(i).getTesth() + "考试";
							}
						}
						// Must follow the array fills, because showZhexian reads xdfl, bdfl and
						// labels from the fields.
						chartViewShow();
						mAdapter = new JszzAdapter(dataKmzf);
						mListView1.setAdapter(mAdapter);
					} else {
						chartViewLl.removeAllViews();
						DialogUtils.showShortToast(ZhuizongFragment_js2.this.getActivity(), "该班级没有追踪数据");
					}
				} else {
					btnNjbj.setText("年级班级");
					DialogUtils.showShortToast(ZhuizongFragment_js2.this.getActivity(), "当前学段没有班级进行过考试！");
				}
			}
		};
		initViewDataPe.start();
	}

	private void initListener() {
		btnNjbj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu items are rebuilt from dataNjbj on every click; with no matching
				// classes, nothing opens.
				List<Map<String, Object>> bjdatas = CreateDataNjbj();
				if (bjdatas != null && !bjdatas.isEmpty()) {
					menu = new PopMenu(
							v,
							ZhuizongFragment_js2.this.getActivity(),
							bjdatas,
							new ZhuizongFragment_js2.ListClickListenerNjbj(),
							AppMethod
									.getWidthandHeight(getActivity())[0]);

					menu.changPopState(v);
				}
			}
		});
	}

	private void chartViewShow() {
		// 显示成绩曲线
		showZhexian();
	}

	/**
	 * Every chart click callback is empty, so tapping points, bars or arcs has no effect.
	 */
	private ChartCallBack lineCallBack = new ChartCallBack() {
		@Override
		public void pieCallBack(ArcPosition record) {
		}

		@Override
		public void lineCallBack(PointPosition record, String text) {
		}

		@Override
		public void barCallBack(BarPosition record, String text) {
		}

		@Override
		public void radarCallBack(PointPosition record) {
		}

	};

	/**
	 * 显示追踪图
	 */
	private void showZhexian() {
		ChatrTitle = "绿：班得分率/蓝：校得分率";
		String chartTitle1 = "校得分率";
		String chartTitle2 = "班得分率";
		chartView = new LineChart01View(ZhuizongFragment_js2.this.getActivity());
		LinkedList<Double> dataSeries1 = new LinkedList<Double>();
		LinkedList<Double> dataSeries2 = new LinkedList<Double>();
		LinkedList<String> myLabels = new LinkedList<String>();
		// Copies the arrays into the LinkedList form that LineData and initView take; both series
		// have the same length as myLabels.
		for (Double xb : xdfl) {
			dataSeries1.add(xb);
		}
		for (Double bb : bdfl) {
			dataSeries2.add(bb);
		}
		for (String label : labels) {
			myLabels.add(label);
		}
		// getDimension returns pixels as a float; the cast truncates it for the point label text
		// size.
		int textsize = (int) getResources().getDimension(R.dimen.s13);
		LinkedList<LineData> chartData = new LinkedList<LineData>();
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
		chartView.initView(myLabels, chartData, ChatrTitle, 150.0, 0.0, 20.0,
				lineCallBack, "");
		chartView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Clearing first keeps exactly one chart in the container across refreshes.
		chartViewLl.removeAllViews();
		chartViewLl.addView(chartView);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 1 is matched in onOptionsItemSelected, which opens UserMsg.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(getActivity(), UserMsg.class);
			startActivity(intent);
			break;
		default:
			// Any other item id is passed to the superclass, and its result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * 保留两位小数点
	 */
	public String saveTwoDotted(String value) {
		// Pattern "0.00" always gives two decimals, so "3.14159" becomes "3.14" and "5" becomes
		// "5.00"; text that is not numeric makes parseDouble throw.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(Double.parseDouble(value));
	}

	/**
	 * PopMenu设置，年级班级弹出框内容
	 */
	private List<Map<String, Object>> CreateDataNjbj() {
		// Uses the same xdh filter as initViewData and stores each class name under KEY. It
		// returns an empty list rather than null when dataNjbj is null.
		ArrayList<Map<String, Object>> itemsNjbj = new ArrayList<Map<String, Object>>();
		if (dataNjbj != null) {
			for (Vrkbj bj : dataNjbj) {
				if (bj.getXdh() == AppMethod.getXdh(this.getActivity())) {
					Map<String, Object> mapXd = new HashMap<String, Object>();
					mapXd.put(KEY, bj.getNjbjmc());
					itemsNjbj.add(mapXd);
				}
			}
		}
		return itemsNjbj;
	}

	/**
	 * 年级班级弹出框点击事件
	 */
	private class ListClickListenerNjbj implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Items are the maps built by CreateDataNjbj, so the name is read back under KEY.
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			String vrkbjMc = map.get(KEY) + "";
			btnNjbj.setText(vrkbjMc);
			short xdh = AppMethod
					.getXdh(ZhuizongFragment_js2.this.getActivity());
			// Matches on both xdh and display name with no break, so if two classes share a name,
			// the last one in the list sets njh, bjh and xxh.
			for (Vrkbj bj : dataNjbj) {
				if (bj.getXdh() == xdh && vrkbjMc.equals(bj.getNjbjmc())) {
					njh = bj.getNjh();
					bjh = bj.getBjh();
					xxh = bj.getXxh();
				}
			}
			// Runs after the ids are updated, so the query uses the newly chosen class.
			refresh();
		}
	}

	private void refresh() {
		ProgressExecutor<List<DataKmZf>> initViewDataPe = new ProgressExecutor<List<DataKmZf>>(
				getActivity(), R.drawable.progress_bar_loading) {
			@Override
			public List<DataKmZf> execute() throws Exception {
				return ClientFactory.createService(RkjscxService.class)
						.queryRkbjZz(xxh, kmh, njh, bjh);
			}

			@Override
			public void doResult(final List<DataKmZf> data) {
				if (data != null && !data.isEmpty()) {
					// Unlike initViewData, this leaves the button text alone, since the click
					// handler has already set it.
					chartViewLl.removeAllViews();
					dataKmzf = data;
					// Builds the arrays by the same rules as initViewData, including duplicating a
					// single record into two slots.
					if (dataKmzf.size() == 1) {
						labels = new String[2];
						xdfl = new Double[2];
						bdfl = new Double[2];
						for (int i = 1; i >= 0; i--) {
							Double xdfld = Double.parseDouble(dataKmzf.get(0)
									.getXdfl());
							Double bdfld = Double.parseDouble(dataKmzf.get(0)
									.getBdfl());
							xdfl[i] = xdfld;
							bdfl[i] = bdfld;
							labels[i] = dataKmzf.get(0).getTesth() + "考试";
						}
					} else {
						labels = new String[dataKmzf.size()];
						xdfl = new Double[dataKmzf.size()];
						bdfl = new Double[dataKmzf.size()];
						for (int i = dataKmzf.size() - 1; i >= 0; i--) {
							Double xdfld = Double.parseDouble(dataKmzf.get(i)
									.getXdfl());
							Double bdfld = Double.parseDouble(dataKmzf.get(i)
									.getBdfl());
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
					DialogUtils.showShortToast(ZhuizongFragment_js2.this.getActivity(), "该班级没有追踪数据");
				}
			}
		};
		initViewDataPe.start();
	}

	class ViewHolderZzKeMu {
		TextView item1zzkm;
		TextView item2zzkm;
		TextView item3zzkm;
	}

	// 追踪
	private class JszzAdapter extends BaseAdapter {
		/**
		 * Keeps the passed list itself; a null argument becomes an empty list, so getCount returns
		 * 0.
		 */
		private List<DataKmZf> datas;

		public JszzAdapter(List<DataKmZf> dataKmzf) {
			if (dataKmzf != null) {
				datas = dataKmzf;
			} else {
				datas = new ArrayList<DataKmZf>();
			}
			// Writes the fragment-level inflater field, which getView then uses.
			mInflater1 = LayoutInflater
					.from(ZhuizongFragment_js2.this.getActivity());
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Widths are set only when a row view is first made; recycled rows keep them, since w
			// does not change.
			if (convertView == null) {
				convertView = mInflater1.inflate(
						R.layout.xsjz_zhuizong_km_item, null);
				holder = new ViewHolderZzKeMu();
				holder.item1zzkm = (TextView) convertView
						.findViewById(R.id.item1zzkm);
				holder.item2zzkm = (TextView) convertView
						.findViewById(R.id.item2zzkm);
				holder.item3zzkm = (TextView) convertView
						.findViewById(R.id.item3zzkm);
				convertView.setTag(holder);
				holder.item1zzkm.setWidth(w * 4);
				holder.item2zzkm.setWidth(w * 4);
				holder.item3zzkm.setWidth(w * 8);
			} else {
				holder = (ViewHolderZzKeMu) convertView.getTag();
			}
			DataKmZf data = datas.get(position);
			// A null entry leaves the recycled row's old text in place.
			if (data != null) {
				holder.item1zzkm.setText(data.getTesth() + ":" + data.getMc());
				// Each value is turned to text and reparsed by saveTwoDotted, so its toString must
				// be numeric text.
				holder.item2zzkm.setText(saveTwoDotted(data.getBpjf()
						.toString()));
				holder.item3zzkm.setText("最高分:" + saveTwoDotted(data.getMf().toString()) + "\n校均分:"
						+ saveTwoDotted(data.getXpjf().toString()) + "\n市均分:"
						+ saveTwoDotted(data.getSpjf().toString()) + "\n市得分率:"
						+ saveTwoDotted(data.getSdfl().toString()) + "\n班得分率:"
						+ saveTwoDotted(data.getBdfl().toString()) + "\n校得分率:"
						+ saveTwoDotted(data.getXdfl().toString()));
			}

			// Odd positions get listview_color_2 and even ones listview_color_1, which alternates
			// the row backgrounds.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the row position.
			return position;
		}

	}

}
