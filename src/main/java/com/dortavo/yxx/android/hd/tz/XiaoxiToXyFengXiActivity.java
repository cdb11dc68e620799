/*
 * Shows one exam's per-subject score analysis for the logged-in student, or for a parent's
 * selected student. onCreate reads the exam and stage numbers from the launch extras and works out
 * ksh. A ProgressExecutor then fetches the DataKmZf rows, turns each into a map in listFx and
 * binds them through listFxAdapter. Tapping a row opens XiaotiMainFragmentActivity for that
 * subject. The row's two buttons run GetFxXiaotiList to load per-question data for
 * XiaotiDtkActivity, and tapping the report area downloads and caches the subject PDF, or opens
 * the cached copy. lws and listFx share positions, so index i in both refers to the same subject.
 */
package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.HttpDownloader;
import com.dortavo.yxx.android.utils.openFiles;
import com.dortavo.yxx.android.xy.xt.XiaotiDtkActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.Xsbj;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;
import eb.pub.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams") public class XiaoxiToXyFengXiActivity extends BaseActivity {

	/** 顶部的标题 **/
	private TextView edTitle;
	/** 标题栏的返回按钮 */
	private ImageButton btBack;
	/** 线上考试绑定的的下拉列表 */
	private LinearLayout layoutTest;
	/** 线上考试分析单科成绩的listview */
	private ListView lvFx;

	/** 分析单科成绩的列表数据的容器 */
	private List<Map<String, Object>> listFx = new ArrayList<Map<String, Object>>();

	/** 存放成绩数据的adapter */
	private listFxAdapter adapter;
	/** 考试号 */
	private int testh;

	/** 单科成绩查询的进度条线程 */
	private ProgressExecutor<Void> peFenXi;

	/**
	 * Page title taken from the launch bundle and shown in the custom title bar.
	 */
	private String title;

	/**
	 * Null if the logged-in user is neither a student nor a parent, because initData then assigns
	 * nothing.
	 */
	private String ksh;// 考生号

	/**
	 * Used both in the PDF cache file name and to pick the student's current class through
	 * getCurrXsbj.
	 */
	private int xdh;// 学段号

	/** 单科成绩的成绩信息 */
	private List<DataKmZf> lws;

	/**
	 * requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
	 * custom title layout is not applied. initView runs before initViewData because the async
	 * result binds to lvFx.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.xy_fengxi_tuisong);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initData();
		this.initView();
		this.initViewData();
		this.initListener();
	}

	/**
	 * 读取传递参数的方法
	 */
	private void initData() {

		Bundle bundle;
		// A launch may wrap its arguments in a nested "launchBundle"; otherwise the intent's own
		// extras carry testh, xdh and title directly.
		if (this.getIntent().hasExtra("launchBundle")) {
			bundle = this.getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = this.getIntent().getExtras();
		}
		testh = bundle.getInt("testh");
		// ksh always comes from the logged-in account, never from the bundle: for a parent it is
		// the student that AppMethod.getStudent returns.
		if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		} else if (LoginUser.isParent()) {
			ksh = AppMethod.getStudent(getBaseContext()).getId();
		}
		xdh = bundle.getInt("xdh");
		title = bundle.getString("title");
	}

	/**
	 * 组件初始化的方法
	 */
	private void initView() {
		// 基础控件
		edTitle = (TextView) this.findViewById(R.id.xsjz_center);
		layoutTest = (LinearLayout) this.findViewById(R.id.layout_test_xiala);
		// The exam drop-down in the shared layout is hidden here, since this screen is fixed to
		// one testh.
		layoutTest.setVisibility(View.GONE);
		btBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		edTitle.setText(title);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lvFx = (ListView) this.findViewById(R.id.list);
	}

	/**
	 * 组件加载数据的方法
	 */
	private void initViewData() {
		// execute runs off the UI thread and only stores the service result in lws; doResult,
		// which touches views, builds the rows from it afterwards.
		peFenXi = new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading) {

			@Override public Void execute() throws Exception {
				lws = ClientFactory.createService(XscxService.class).queryKs_M(testh, ksh);
				return null;
			}

			@SuppressLint("ResourceAsColor") @Override public void doResult(Void result) {
				// Each DataKmZf becomes one map row in server order, so listFx.get(i) and
				// lws.get(i) describe the same subject. That pairing is what the row click relies
				// on when it sends lws.get(position). An empty or null result shows a toast and
				// leaves the list unbound.
				if (null != lws && !lws.isEmpty()) {
					for (int i = 0; i < lws.size(); i++) {
						DataKmZf kmzf = lws.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// "img" and "kemu" both hold the subject name; the click handler reads
						// "img", the adapter reads "kemu".
						map.put("img", kmzf.getMc() + "");
						map.put("chengji", kmzf.getCj() + "");
						map.put("manfen", kmzf.getMf());
						map.put("banjf", kmzf.getBpjf());
						map.put("xiaojf", kmzf.getXpjf());
						map.put("xiaozg", kmzf.getXzgf());
						map.put("kmh", kmzf.getKmh());
						map.put("jtb", kmzf.getScjtb());
						map.put("kemu", kmzf.getMc() + "");
						map.put("dajxZt", kmzf.getDajxZt());
						map.put("dtkZt", kmzf.getDtkZt());
						listFx.add(map);
					}
					adapter = new listFxAdapter(XiaoxiToXyFengXiActivity.this, listFx);
					lvFx.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					DialogUtils.showLongToast(XiaoxiToXyFengXiActivity.this, "获取不到考试数据！");
				}
			}
		};
		peFenXi.start();
	}

	/**
	 * 事件监听的方法
	 */
	private void initListener() {
		lvFx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				intent.setClass(XiaoxiToXyFengXiActivity.this, XiaotiMainFragmentActivity.class);
				// The row map comes back through the adapter's getItem, so its keys are the ones
				// built in doResult.
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				String kmmc = (String) map.get("img");
				String kmhh = (String) map.get("kmh");
				String chengji = (String) map.get("chengji");
				String banjf = (String) map.get("banjf");
				String xiaojf = (String) map.get("xiaojf");
				String manfen = (String) map.get("manfen");
				intent.putExtra("testh", testh);
				intent.putExtra("ksh", ksh);
				intent.putExtra("kmmc", kmmc);
				intent.putExtra("kmhh", kmhh);
				intent.putExtra("chengji", chengji);
				intent.putExtra("bjf", banjf);
				intent.putExtra("data", (Serializable) lws.get(position));
				intent.putExtra("xjf", xiaojf);
				intent.putExtra("manfen", manfen);
				intent.putExtra("kmh", kmhh);
				// With a single row that row opens. With several rows, every row except the last
				// opens, and tapping the last row does nothing.
				if (listFx.size() == 1) {
					startActivity(intent);
				} else {
					if (position + 1 != listFx.size()) {
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 下载并打开科目成绩的pdf，已下载过的直接打开
	 * 
	 * @param kmh
	 */
	public void getXzKm(final String kmh, final int xxh, final int bjh, final String kemuName) {
		// 要保存的文件名
		final String path = LoginUser.getUserDir() + "/xscj/";
		// The cache key is user id, xdh, testh, bjh and subject name, e.g. "u1_2_7_5_数学.pdf". kmh
		// and xxh are not part of it, so an existing file with that key opens without a new
		// download.
		final String fileName = LoginUser.getUserid() + "_" + xdh + "_" + testh + "_" + bjh + "_" + kemuName + ".pdf";
		// If a cached PDF already exists, it opens with no network call.
		final File file = new File(path + fileName);
		if (file.exists()) {
			openPdf(file, kmh, xxh, bjh, kemuName);
		} else {
			ProgressExecutor<Integer> XzkmCj = new ProgressExecutor<Integer>(this,
					R.drawable.progress_bar_loading) {

				@Override public Integer execute() throws Exception {
					// The base URL comes from the service and is reshaped by
					// AppMethod.getPjmarkUrl. The query then carries testh, kmh, xxh, bjh and ksh,
					// for example ".../res.do?rt=kspdf&testh=7&kmh=2&xxh=10&bjh=5&ksh=...".
					String cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
					cturl = AppMethod.getPjmarkUrl(cturl);
					final StringBuilder strUrl = new StringBuilder(cturl);
					strUrl.append("/res.do?rt=kspdf&testh=").append(testh).append("&kmh=").append(kmh)
							.append("&xxh=").append(xxh).append("&bjh=").append(bjh).append("&ksh=")
							.append(ksh);
					HttpDownloader httpDownLoader = new HttpDownloader();
					return httpDownLoader.downfile(strUrl.toString(), path, fileName);
				}

				@Override public void doResult(Integer result) {
					// A downfile result of 0 or 1 is taken to mean the file is in place and is
					// opened; -1 shows a failure toast, and any other value is ignored.
					if (result == 0 || result == 1) {
						openPdf(file, kmh, xxh, bjh, kemuName);
					} else if (result == -1) {
						DialogUtils.showShortToast(XiaoxiToXyFengXiActivity.this, "下载失败！");
					}

				}

				// Each exception deletes the partial file; the user can tap again to start a
				// fresh download.
				@Override public void doException(Exception ex) {
					super.doException(ex);
					file.delete();
				}
			};
			XzkmCj.start();
		}
	}

	/**
	 * 打开pdf的方法
	 * 
	 * @param file
	 */
	private void openPdf(File file, String kmh, int xxh, int bjh, String kemuName) {
		// The PDF is handed to an external viewer through the intent from
		// openFiles.getPdfFileIntent.
		try {
			Intent intent = openFiles.getPdfFileIntent(this, file);
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			DialogUtils.showShortToast(this.getBaseContext(), "请先安装打开pdf的工具");
		} catch (Exception e) {
			// Any other failure treats the cached file as bad: it is deleted, and getXzKm then
			// finds no file and downloads it again.
			file.delete();
			getXzKm(kmh, xxh, bjh, kemuName);
		}
	}

	/**
	 * 异步线程获取考试小提的总得分情况
	 * 
	 *
	 */
	class GetFxXiaotiList extends ProgressExecutor<List<DataKmSt>> {

		/**
		 * Subject number passed to queryKmst_M and forwarded to XiaotiDtkActivity.
		 */
		private String kmhh;
		private String ksh;
		/**
		 * The adapter passes 0 with isDtk false from the explanation button, and 1 with isDtk true
		 * from the answer-card button.
		 */
		private int type;
		private Context context;
		private boolean isDtk;

		public GetFxXiaotiList(Context context, String kmhh, String ksh, int type, int progressResource,
				boolean isDtk) {
			super(context, progressResource);
			this.kmhh = kmhh;
			this.ksh = ksh;
			this.type = type;
			this.context = context;
			this.isDtk = isDtk;
		}

		/**
		 * A null ListWrap from the service becomes a null result, which doResult reports with a
		 * toast.
		 */
		@Override public List<DataKmSt> execute() throws Exception {
			ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(XscxService.class).queryKmst_M(
					testh, kmhh, ksh);
			return lxiaoti != null ? lxiaoti.getList() : null;
		}

		/**
		 * The list goes into the intent under both "data" and "list". The first item's xth, sth
		 * and dth mark the question to show first.
		 */
		@Override public void doResult(List<DataKmSt> data) {
			if (null != data && !data.isEmpty()) {
				Intent intent = new Intent(context, XiaotiDtkActivity.class);
				intent.putExtra("data", (Serializable) data);
				intent.putExtra("testh", testh);
				intent.putExtra("kmhh", kmhh);
				intent.putExtra("ksh", ksh);
				intent.putExtra("type", type);
				intent.putExtra("isDtk", isDtk);
				if (!Utils.isEmpty(data)) {
					intent.putExtra("xth", data.get(0).getXth());
					intent.putExtra("sth", data.get(0).getSth());
					intent.putExtra("dth", data.get(0).getDth());
				}
				intent.putExtra("list", (Serializable) data);
				XiaoxiToXyFengXiActivity.this.startActivity(intent);
			} else {
				DialogUtils.showShortToast(context, "找不到改考试下的小题数据！");
			}
		}
	}

	/**
	 * Binds listFx rows to the xyfx_list_tongzhi layout and wires each row's two buttons and
	 * report area.
	 */
	@SuppressLint("ResourceAsColor") class listFxAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> mlistInfo;
		private LayoutInflater minflater;

		public listFxAdapter(Context context, List<Map<String, Object>> listInfo) {
			this.mContext = context;
			this.mlistInfo = listInfo;
			this.minflater = LayoutInflater.from(context);
		}

		@Override public int getCount() {
			// Reads the list it was given on each call, so rows added to listFx show after
			// notifyDataSetChanged.
			return mlistInfo.size();
		}

		@Override public Object getItem(int position) {
			return mlistInfo.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor") @Override public View getView(final int position,
				View convertView, ViewGroup parent) {
			viewHolder holder;// 声明控件的定义
			// Rows are recycled through viewHolder. Every view state set below is therefore set in
			// each branch, so a reused row does not keep the previous row's icon, color or button
			// state.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = minflater.inflate(R.layout.xyfx_list_tongzhi, null);
				holder.tvKeMu = (TextView) convertView.findViewById(R.id.imgfx);
				holder.tvChengji = (TextView) convertView.findViewById(R.id.chengji);
				// The layout's default score color is saved once per inflated row and restored at
				// each bind.
				holder.chengjiColor = holder.tvChengji.getTextColors();
				holder.tvManfen = (TextView) convertView.findViewById(R.id.manfen);
				holder.img = (ImageView) convertView.findViewById(R.id.jintuibu_icon);
				holder.tvFudu = (TextView) convertView.findViewById(R.id.fudu);
				holder.btnJx = (Button) convertView.findViewById(R.id.btn_xyfx_list_jx);
				holder.btnDtk = (Button) convertView.findViewById(R.id.btn_xyfx_list_dtk);
				holder.llJpbg = (LinearLayout) convertView.findViewById(R.id.ll_jpbg);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			final Map<String, Object> map = mlistInfo.get(position);
			String kemu = map.get("kemu").toString();
			String kmmc = "";
			// Long subject names are shortened for display; for example "文科数学" shows as "文数", and
			// names not listed show unchanged.
			if (kemu == null) {
				kmmc = "";
			} else if ("理科综合".equals(kemu)) {
				kmmc = "理综";
			} else if ("理科总分".equals(kemu)) {
				kmmc = "总分";
			} else if ("理科数学".equals(kemu)) {
				kmmc = "理数";
			}
			else if ("文科综合".equals(kemu)) {
				kmmc = "文综";
			} else if ("文科总分".equals(kemu)) {
				kmmc = "总分";
			} else if ("文科数学".equals(kemu)) {
				kmmc = "文数";
			} else {
				kmmc = kemu;
			}
			holder.tvKeMu.setText(kmmc);
			holder.tvChengji.setText((String) map.get("chengji"));
			holder.tvManfen.setText((String) map.get("manfen"));
			// jtb is a signed fraction, shown as a truncated absolute percent. For example, 0.035
			// gives (int)3.5 = 3, so "3%" with the rise icon; -0.005 gives "0%" with the flat
			// icon, because only values beyond ±0.01 count as rise or decline.
			Double jtb = (Double) map.get("jtb");
			int fudu = (int) Math.abs(jtb * 100);
			holder.tvFudu.setText(fudu + "%");
			holder.tvChengji.setTextColor(holder.chengjiColor);
			if (jtb > 0.01) {
				holder.img.setBackgroundResource(R.drawable.rise_icon);
			} else if (jtb < -0.01) {
				holder.img.setBackgroundResource(R.drawable.decline_icon);
				holder.tvChengji.setTextColor(-245182);
			} else {
				holder.img.setBackgroundResource(R.drawable.fair_icon);
			}
			// Even and odd positions get alternating backgrounds.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			// The listeners are reattached on every bind and capture this position, so a recycled
			// row's buttons act on the row it now shows.
			final int weizhi = position;
			// dajxZt and dtkZt are stored as Short by doResult; a value of 0 disables the matching
			// button and gives it the inactive background.
			short jxzt = (Short) map.get("dajxZt");
			if (jxzt == 0) {
				holder.btnJx.setBackgroundResource(R.drawable.btn_js_jy);// 设置按钮背景为不可点击背景图片
				holder.btnJx.setEnabled(false);
			} else {
				holder.btnJx.setBackgroundResource(R.drawable.jiexi_selector);
				holder.btnJx.setEnabled(true);
			}
			holder.btnJx.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					String kmhh = (String) mlistInfo.get(weizhi).get("kmh");
					new GetFxXiaotiList(mContext, kmhh, ksh, 0,R.drawable.progress_bar_loading, false).start();
				}
			});
			short dtkzt = (Short) map.get("dtkZt");
			if (dtkzt == 0) {
				holder.btnDtk.setBackgroundResource(R.drawable.btn_ka_jy);
				holder.btnDtk.setEnabled(false);
			} else {
				holder.btnDtk.setBackgroundResource(R.drawable.datika_selector);
				holder.btnDtk.setEnabled(true);
			}
			holder.btnDtk.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					String kmhh = (String) mlistInfo.get(weizhi).get("kmh");
					new GetFxXiaotiList(mContext, kmhh, ksh, 1, R.drawable.progress_bar_loading, true).start();
				}
			});

			holder.llJpbg.setOnClickListener(new View.OnClickListener() {

				// bjh and xxh stay 0 when the account is neither student nor parent. bjh also
				// stays 0 when the student has no current class for xdh; both are sent in the PDF
				// query and bjh is used in the cache name.
				@Override public void onClick(View v) {
					String kmhh = (String) mlistInfo.get(weizhi).get("kmh");
					int bjh = 0;// 班级号
					int xxh = 0;// 学校号
					if (LoginUser.isStudent()) {
						Student stu = LoginUser.getStudent();
						Xsbj xsbj = stu.getCurrXsbj((short) xdh);
						if (xsbj != null) {
							bjh = xsbj.getBjh().shortValue();
						}
						xxh = stu.getXxh();
					} else if (LoginUser.isParent()) {
						Student stu = AppMethod.getStudent(mContext);
						Xsbj xsbj = stu.getCurrXsbj((short) xdh);
						if (xsbj != null) {
							bjh = xsbj.getBjh().shortValue();
						}
						xxh = stu.getXxh();
					}
					// 判断网络是否连接上
					if (!AndroidUtils.isNetworkConnect(mContext)) {
						Toast.makeText(mContext, "您的网络不给力", Toast.LENGTH_SHORT).show();
					} else {
						getXzKm(kmhh, xxh, bjh, (String) map.get("kemu"));
					}
				}
			});
			convertView.setPadding(0, 5, 0, 5);
			return convertView;
		}

		/**
		 * Holds the row's child views so that recycled rows skip repeated findViewById calls.
		 */
		class viewHolder {
			/** 科目名称 **/
			private TextView tvKeMu;
			/** 成绩 **/
			private TextView tvChengji;// 成绩
			/** 成绩的默认颜色 **/
			private ColorStateList chengjiColor;
			/** 满分 **/
			private TextView tvManfen;
			/** 浮动比例 **/
			private TextView tvFudu;// 浮动比例
			/** 浮动图标 **/
			private ImageView img;

			/**
			 * Explanation button; enabled state depends on dajxZt.
			 */
			private Button btnJx;

			/**
			 * Answer-card button; enabled state depends on dtkZt.
			 */
			private Button btnDtk;

			/**
			 * Report area; a tap downloads or opens the subject PDF.
			 */
			private LinearLayout llJpbg;
		}
	}

}
