/*
 * Shows one exam's per-subject score rows for a student and lets the user pick another exam. On
 * the first window focus, pull-to-refresh runs refresh(). It fetches recent exams for the
 * logged-in student (or a parent's child), takes the first as the current exam ks, loads its
 * subject rows into lws, then fills the exam dropdown data, the exam button and the list adapter.
 * Choosing an exam from the PopMenu reloads lws for that exam through testClickListener. Each
 * row's buttons start tasks that read the shared testh, so they always use the exam selected most
 * recently.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.yxx.android.view.PopMenu;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiZongFenActivity;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueyeActivity extends BaseActivity {

	/** 趋势阈值 */
	public static final double JTU = 0.01d;
	private Button btnBack;
	private PullToRefreshLayout ptrl;
	private ListView mListView;
	private XyAdapter adapter;
	/**
	 * Subject rows of the current exam. The adapter holds this same list object, not a copy, so
	 * clearing it also empties the adapter's data.
	 */
	private List<DataKmZf> lws;
	/**
	 * Exams returned by the last refresh for the ksCount request; only a non-empty result replaces
	 * ks and the cached list.
	 */
	private List<Vxsks> listTest;
	/**
	 * Current exam, set by refresh to the first exam or by a dropdown choice. An empty exam list
	 * leaves its earlier value in place.
	 */
	private Vxsks ks;
	private AdapterView.OnItemClickListener testClickListener;
	/**
	 * One map per exam with the Vxsks under "key"; PopMenu shows these, and testClickListener
	 * reads the exam back through the same key.
	 */
	private ArrayList<Map<String, Object>> xialaDatas;
	private PopMenu menu;
	private Button btnTest;
	/**
	 * Exam id of the current exam; GetDtList, GetFxXiaotiList and the score queries all read it
	 * when they run, not when the row was drawn.
	 */
	private int testh;
	private int ksCount = 5;
	/**
	 * Makes the automatic refresh happen only on the first window focus; refresh() also clears it.
	 */
	private boolean isFirstIn = true;

	/**
	 * initView must run first because the later steps use the views it finds. initDataView creates
	 * the adapter before any refresh can hand it data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xueye_main);
		initView();
		initDataView();
		initListener();
		initPingYuDataView();
	}

	/**
	 * Returning from a child activity also changes focus, but because of the flag that does not
	 * reload the data.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isFirstIn) {
			ptrl.autoRefresh();
			isFirstIn = false;
		}
	}

	private void initView() {
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (ListView) findViewById(R.id.lv_xueye);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText("学业");
		Button btn_ok = (Button) findViewById(R.id.btn_top_ok);
		btn_ok.setVisibility(View.GONE);
		btnTest = (Button) findViewById(R.id.btn_xueye_test);
	}

	/**
	 * Builds the dropdown click handler and attaches an adapter that starts with an empty list.
	 */
	private void initDataView() {

		testClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each item is one of the maps built in refresh's doResult, so the cast and the
				// "key" lookup match that layout.
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				ks = (Vxsks) map.get("key");
				String testMc = ks.getTestmc();
				// testh is taken from the exam that was tapped.
				testh = ks.getTesth();
				// A kszt of 1 shows the exam name in black and any other state in red, the same
				// rule refresh applies.
				if (ks.getKszt() == 1) {
					btnTest.setTextColor(Color.BLACK);
				} else {
					btnTest.setTextColor(Color.RED);
				}
				btnTest.setText("" + testMc);
				// Reloads the subject rows for the chosen exam; on failure the toast asks the user
				// to refresh and the old rows stay shown.
				ProgressExecutor<Void> getKmKs = new ProgressExecutor<Void>(
						XueyeActivity.this) {
					@Override
					public Void execute() throws Exception {
						Short kszt = ks.getKszt();
						String sId;
						// Students query with their own user id, parents with their child's id,
						// and other roles fall back to the user id.
						if (MyLoginUser.isStudent()) {
							sId = MyLoginUser.getUserid();
						} else if (MyLoginUser.isParent()) {
							sId = AppMethod.getStudent(
									MyLoginUser.getParent(), XueyeActivity.this)
									.getId();
						} else {
							sId = MyLoginUser.getUserid();
						}
						lws = ClientFactory.createService(XscxService.class)
								.queryKs_M(testh, sId,
										kszt.shortValue());
						return null;
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(XueyeActivity.this, "获取考试数据失败，请刷新");
					}

					@Override
					public void doResult(Void t) {
						adapter.notifyData(lws);
					}
				};
				getKmKs.start();
				// The menu exists only after the exam button has opened it, so the null check
				// covers choices made before that.
				if (menu != null) {
					menu.window.dismiss();
				}
			}
		};

		adapter = new XyAdapter(XueyeActivity.this, null);
		mListView.setAdapter(adapter);
	}

	/**
	 * The comment templates go into the shared XueYeShuJvHuanCun cache in execute, which is why
	 * doResult has nothing to do.
	 */
	private void initPingYuDataView() {
		// Comment templates are fetched only while the cache is null or empty. A failure is shown,
		// and the next onCreate tries again.
		if (XueYeShuJvHuanCun.getKmCommentMap() == null
				|| XueYeShuJvHuanCun.getKmCommentMap().size() == 0
				|| XueYeShuJvHuanCun.getKmCommentMap().isEmpty()) {
			ProgressExecutor<Void> getCommentTemplates = new ProgressExecutor<Void>(null) {
				@Override
				public Void execute() throws Exception {
					Map<Integer, String[]> commentMap = ClientFactory
							.createService(XscxService.class)
							.getAllCommentTemplates();
					XueYeShuJvHuanCun.setKmCommentMap(commentMap);
					return null;
				}

				@Override
				public void doException(Exception ex) {
					// A failed template fetch shows the exception's message text.
					DialogUtils.showShortToast(XueyeActivity.this, ex.getMessage());
				}

				@Override
				public void doResult(Void t) {

				}
			};
			getCommentTemplates.start();
		}
	}

	/**
	 * Each pass requests up to ksCount exams, then the rows of the first one. Students query the
	 * exam list by their student id but the scores by their user id; parents use the child's id
	 * for both. Other roles fetch nothing, and doResult then reuses the earlier listTest.
	 */
	private void refresh() {
		new ProgressExecutor<Void>(null) {
			@Override
			public Void execute() throws Exception {
				isFirstIn = false;
				if (MyLoginUser.isStudent()) {
					String StuId = MyLoginUser.getStudent().getId();
					listTest = ClientFactory.createService(XscxService.class)
							.getXsks_size(StuId, ksCount);
					// The cached exam list and ks change only when the service returns at least
					// one exam.
					if (listTest != null && !listTest.isEmpty()) {
						ks = listTest.get(0);
						XueYeShuJvHuanCun.setListTest(listTest);
					}
					// ks can be non-null here from an earlier load even when this fetch found no
					// exams; it is null only if no exam was ever loaded, and then the shown rows
					// are cleared.
					if (ks != null) {
						testh = ks.getTesth();
						Short kszt = ks.getKszt();
						String sId = MyLoginUser.getUserid();
						lws = ClientFactory.createService(XscxService.class)
								.queryKs_M(testh, sId, kszt.shortValue());
					} else if (lws != null) {
						lws.clear();
					}
				} else if (MyLoginUser.isParent()) {
					listTest = ClientFactory.createService(XscxService.class)
							.getXsks_size(
									AppMethod.getStudent(
											MyLoginUser.getParent(),
											XueyeActivity.this).getId(),
									ksCount);
					if (listTest != null && !listTest.isEmpty()) {
						ks = listTest.get(0);
						XueYeShuJvHuanCun.setListTest(listTest);
					}
					if (ks != null) {
						testh = ks.getTesth();
						lws = ClientFactory.createService(XscxService.class)
								.queryKs_M(
										testh,
										AppMethod.getStudent(
												MyLoginUser.getParent(),
												XueyeActivity.this).getId(),
										ks.getKszt());
					} else if (lws != null) {
						lws.clear();
					}
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// The dropdown data and button text are rebuilt only when exams were found;
				// otherwise the button says there is no exam and the rows are left as they are.
				if (listTest != null && !listTest.isEmpty()) {
					xialaDatas = new ArrayList<Map<String, Object>>();

					if (listTest != null && listTest.size() > 0) {
						for (Vxsks vxsks : listTest) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("key", vxsks);
							xialaDatas.add(map);
						}
					}
					if (ks != null) {
						if (ks.getKszt() == 1) {
							btnTest.setTextColor(Color.BLACK);
						} else {
							btnTest.setTextColor(Color.RED);
						}
						btnTest.setText(ks.getTestmc());
					} else {
						btnTest.setTextColor(Color.BLACK);
						btnTest.setText("没有考试");
					}
					// A null or empty result is swapped for an empty list, because the adapter's
					// getCount calls size() on whatever list it holds.
					if (lws != null && !lws.isEmpty()) {
						adapter.notifyData(lws);
					} else {
						if (lws == null) {
							lws = new ArrayList<DataKmZf>();
						} else {
							lws.clear();
						}
						adapter.notifyData(lws);
					}
				} else {
					btnTest.setTextColor(Color.BLACK);
					btnTest.setText("没有考试");
				}
				// The refresh indicator is finished on both paths, with 0 here and 1 in
				// doException.
				ptrl.refreshFinish(0);
			}

			@Override
			public void doException(Exception ex) {
				ptrl.refreshFinish(1);
				DialogUtils.showShortToast(XueyeActivity.this, "获取数据失败，请刷新");
			}
		}.start();
	}

	private void initListener() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				refresh();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// There is no paging, so load-more ends at once.
				ptrl.loadmoreFinish(0);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no dropdown data, the tap shows a message on the button and as a toast
				// instead of opening a menu.
				if (xialaDatas == null || xialaDatas.size() == 0) {
					btnTest.setTextColor(Color.BLACK);
					btnTest.setText("没有找到考试信息");
					DialogUtils.showShortToast(XueyeActivity.this, "没有找到考试信息");
				} else {
					// The first element of getWidthandHeight is passed to PopMenu as the width.
					int w = AppMethod.getWidthandHeight(XueyeActivity.this)[0];
					menu = new PopMenu(v, XueyeActivity.this, xialaDatas,
							testClickListener, w);
					menu.changPopState(v);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DataKmZf kmzf = (DataKmZf) parent.getItemAtPosition(position);
				Intent intent;
				// A row whose kmh is "00" opens the total-score screen with the whole row list;
				// any other row opens the subject screen with type "gk".
				if ("00".equals(kmzf.getKmh())) {
					intent = new Intent(XueyeActivity.this,
							XiaotiZongFenActivity.class);
					intent.putExtra("listData", (Serializable) lws);
					intent.putExtra("data", kmzf);
				} else {
					intent = new Intent(XueyeActivity.this,
							XiaotiMainFragmentActivity.class);
					intent.putExtra("data", kmzf);
					intent.putExtra("type", "gk");
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Adapts a list of DataKmZf to rows of bars, scores and a trend. notifyData replaces the held
	 * list reference, so the list must never be null.
	 */
	class XyAdapter extends BaseAdapter {
		private List<DataKmZf> lwsData;
		private Context mContext;
		private LayoutInflater minflater;

		public XyAdapter(Context c, List<DataKmZf> lws) {
			this.mContext = c;
			minflater = LayoutInflater.from(c);
			if (lws != null) {
				this.lwsData = lws;
			} else {
				this.lwsData = new ArrayList<DataKmZf>();
			}
		}

		private void notifyData(List<DataKmZf> lws) {
			this.lwsData = lws;
			notifyDataSetChanged();
		}

		public List<DataKmZf> getListData() {
			return this.lwsData;
		}

		@Override
		public int getCount() {
			return this.lwsData.size();
		}

		@Override
		public Object getItem(int position) {
			return this.lwsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as its id.
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up once per recycled row and then reused through the
			// holder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.xueye_item, null);
				holder.tvKmmc = (TextView) convertView
						.findViewById(R.id.tv_xy_km);
				holder.pbDfl = (ProgressBar) convertView
						.findViewById(R.id.pb_xy_grpoint);
				holder.pbBdfl = (ProgressBar) convertView
						.findViewById(R.id.pb_xy_bjfpoint);
				holder.pbXdfl = (ProgressBar) convertView
						.findViewById(R.id.pb_xy_xjfpoint);
				holder.tvDf = (TextView) convertView
						.findViewById(R.id.tv_xy_grpoint);
				holder.tvBjf = (TextView) convertView
						.findViewById(R.id.tv_xy_bjfpoint);
				holder.tvXjf = (TextView) convertView
						.findViewById(R.id.tv_xy_xjfpoint);
				holder.tvJtb = (TextView) convertView
						.findViewById(R.id.tv_xy_jtb);
				holder.tvMf = (TextView) convertView
						.findViewById(R.id.tv_xy_zf);
				holder.btnDtk = (Button) convertView
						.findViewById(R.id.btn_xy_dtk);
				holder.btnStjx = (Button) convertView
						.findViewById(R.id.btn_xy_stjx);
				holder.btnZz = (Button) convertView.findViewById(R.id.btn_xy_zz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shortens subject names; for example "理科综合" becomes "理综", both total names become
			// "总分", and any other name containing "三科" becomes "三科". A null name shows as empty.
			final DataKmZf kmData = lwsData.get(position);
			String kmmc;
			if (kmData.getMc() == null) {
				kmmc = "";
			} else if ("理科综合".equals(kmData.getMc())) {
				kmmc = "理综";
			} else if ("理科总分".equals(kmData.getMc())) {
				kmmc = "总分";
			} else if ("理科数学".equals(kmData.getMc())) {
				kmmc = "理数";
			} else if ("文科综合".equals(kmData.getMc())) {
				kmmc = "文综";
			} else if ("文科总分".equals(kmData.getMc())) {
				kmmc = "总分";
			} else if ("文科数学".equals(kmData.getMc())) {
				kmmc = "文数";
			} else {
				if (kmData.getMc().contains("三科")) {
					kmmc = "三科";
				} else {
					kmmc = kmData.getMc();
				}
			}
			holder.tvKmmc.setText(kmmc);
			holder.tvMf.setText("满分" + kmData.getMf());

			// Each rate arrives as a string and a null rate counts as 0. The bar progress is rate
			// times 100, cut to an int, so "0.856" gives 85.
			double grdfl;
			if (kmData.getGrdfl() != null) {
				grdfl = Double.parseDouble(kmData.getGrdfl());
			} else {
				grdfl = 0;
			}
			double bdfl;
			if (kmData.getBdfl() != null) {
				bdfl = Double.parseDouble(kmData.getBdfl());
			} else {
				bdfl = 0;
			}
			double xdfl;
			if (kmData.getXdfl() != null) {
				xdfl = Double.parseDouble(kmData.getXdfl());
			} else {
				xdfl = 0;
			}
			int grprogress = (int) (grdfl * 100);
			int bprogress = (int) (bdfl * 100);
			int xprogress = (int) (xdfl * 100);
			holder.pbDfl.setProgress(grprogress);
			holder.pbBdfl.setProgress(bprogress);
			holder.pbXdfl.setProgress(xprogress);
			// The ternary covers the whole concatenation: a null score shows "0分", and a score of
			// 95 shows "95分".
			holder.tvDf.setText(kmData.getCj() == null ? "0分" : kmData.getCj()
					+ "分");
			holder.tvBjf.setText(kmData.getBpjf() == null ? "0分" : kmData
					.getBpjf() + "分");
			holder.tvXjf.setText(kmData.getXpjf() == null ? "0分" : kmData
					.getXpjf() + "分");
			Double scjtb = kmData.getScjtb();
			// fudu is the size of the change in percent, cut to an int. For example, 0.123 gives
			// 12 with a green up arrow, -0.05 gives 5 with a red down arrow, and 0.005 is inside
			// ±JTU, so it shows "0%" in the neutral color.
			int fudu = (int) Math.abs(scjtb * 100);
			if (scjtb >= JTU) {
				String jtb = "<font color=\"#00FF00\">↑ </font><font color=\"#666\">"
						+ fudu + "%" + "</font>";
				holder.tvJtb.setText(Html.fromHtml(jtb));
			} else if (scjtb <= -JTU) {
				String jtb = "<font color=\"#FF0000\">↓ </font><font color=\"#666\">"
						+ fudu + "%" + "</font>";
				holder.tvJtb.setText(Html.fromHtml(jtb));
			} else {
				holder.tvJtb.setTextColor(getResources()
						.getColor(R.color.bl));
				holder.tvJtb.setText(fudu + "%");
			}

			// Total rows, including names such as "理科总分" shown as "总分", have no such buttons.
			if ("总分".equals(kmmc)) {
				// Visibility is set on both branches because a reused row may come from a total
				// row that hid these buttons.
				holder.btnDtk.setVisibility(View.GONE);
				holder.btnStjx.setVisibility(View.GONE);
			} else {
				holder.btnDtk.setVisibility(View.VISIBLE);
				holder.btnStjx.setVisibility(View.VISIBLE);
			}
			// The row position is copied into a final local so the click handler can use it.
			final int p = position;
			holder.btnDtk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String kmhh = kmData.getKmh();
					String ksh = kmData.getKsh();
					new GetDtList(mContext, ksh, kmhh, p).start();
				}
			});
			holder.btnStjx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String kmhh = kmData.getKmh();
					String ksh = kmData.getKsh();
					// Question analysis always opens with type 0.
					new GetFxXiaotiList(mContext, kmhh, ksh, 0).start();
				}
			});
			// The trend screen receives the same row under both "data" and "km", along with its
			// ksh.
			holder.btnZz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent zongfenIntent = new Intent(XueyeActivity.this,
							Zhuizhong_KemuActivity_2.class);
					zongfenIntent.putExtra("data", kmData);
					zongfenIntent.putExtra("ksh", kmData.getKsh());
					zongfenIntent.putExtra("km", kmData);
					startActivity(zongfenIntent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tvKmmc;
			private TextView tvDf;
			private TextView tvBjf;
			private TextView tvXjf;
			private ProgressBar pbDfl;
			private ProgressBar pbBdfl;
			private ProgressBar pbXdfl;
			private TextView tvJtb;
			private TextView tvMf;
			private Button btnDtk;
			private Button btnStjx;
			private Button btnZz;
		}
	}

	/**
	 * Looks up the answer-sheet address for one subject of the current exam and opens it in
	 * PhotoShowActivity, or shows a toast when there is none.
	 */
	class GetDtList extends ProgressExecutor<String> {
		private String ksh;
		private String kmhh;
		private int pos;
		private Context context;

		public GetDtList(Context context, String ksh, String kmhh, int pos) {
			super(context);
			this.kmhh = kmhh;
			this.ksh = ksh;
			this.pos = pos;
			this.context = context;
		}

		@Override
		public String execute() throws Exception {
			// The raw address from getFullDtk goes through AppMethod.resdoImageURL before use; a
			// null or empty result means the subject has no answer sheet.
			String fullDtkUrl = ClientFactory.createService(KmService.class)
					.getFullDtk(testh, kmhh, ksh);
			return AppMethod.resdoImageURL(fullDtkUrl);
		}

		@Override
		public void doResult(String fullDtkUrl) {
			if (fullDtkUrl == null || fullDtkUrl.isEmpty()) {
				DialogUtils.showShortToast(XueyeActivity.this, "该科目没有答题卡");
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				intent.putExtra("url", fullDtkUrl);
				intent.putExtra("ksh", ksh);
				intent.putExtra("testh", testh);
				intent.putExtra("kmh", kmhh);
				String title = "答题卡";
				intent.putExtra("xth", title);
				intent.setClass(context, PhotoShowActivity.class);
				XueyeActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * Loads the question list for one subject of the current exam and opens XtDtkActivity with it;
	 * a missing wrapper or an empty list shows a toast instead.
	 */
	class GetFxXiaotiList extends ProgressExecutor<List<DataKmSt>> {
		private String kmhh;
		private String ksh;
		private int type;

		public GetFxXiaotiList(Context context, String kmhh, String ksh,
				int type) {
			super(context);
			this.kmhh = kmhh;
			this.ksh = ksh;
			this.type = type;
		}

		@Override
		public List<DataKmSt> execute() throws Exception {
			ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(
					XscxService.class).queryKmTkSth_M(testh, kmhh, ksh);
			if (lxiaoti != null) {
				return lxiaoti.getList();
			} else {
				return null;
			}
		}

		@Override
		public void doResult(List<DataKmSt> data) {
			if (data == null || data.isEmpty()) {
				DialogUtils.showShortToast(XueyeActivity.this, "题目解析未编辑");
			} else {
				Intent intent=new Intent(XueyeActivity.this,XtDtkActivity.class);
				intent.putExtra("data", (Serializable)data);
				intent.putExtra("testh", testh);
				intent.putExtra("kmhh", kmhh);
				intent.putExtra("ksh", ksh);
				// The exam name is taken from the exam button's current text, which refresh and
				// the dropdown keep set to the selected exam.
				intent.putExtra("testName", btnTest.getText().toString());
				intent.putExtra("type", type);
				XueyeActivity.this.startActivity(intent);
			}
		}
	}
}
