/*
 * Shows a student's wrong-answer items one at a time in a swipeable pager, loaded from a service
 * according to the "type" extra, and lets the user page through, jump, filter, delete, annotate
 * and relink them. initData fetches the item list and the error-type list, then getMenuDatas
 * builds the jump-list labels and initPage builds the pager. Each page change or list change runs
 * initView, which repoints the shared widget fields at the current page view, then refresh, which
 * fetches question, analysis and answer-card data into fields, then setViewtoData, which writes
 * them into the widgets. All handlers share ts_ct, ctjDatas and the 1-based currentPosition, so
 * initView must run before refresh whenever the shown view changes.
 */
package com.dortavo.yxx.android.ctb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.controller.SingleImageControllerListener;
import com.android.controls.popmenu.PopMenu;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.CtbBottomPopmenu;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CuotibenXqActivity extends BaseActivity {
	private WebView wvCttm;// 试题题目
	private WebView wvDajx;// 答案解析
	private Button btnXgwk;// 相关微课
	private Button btnXgxt;// 相关类型
	private TextView tvQtdfl;// 全体得分率
	private TextView tvSjtj;// 时间统计
	private TextView tvBjdfl;// 班级得分率
	private TextView tvGrdfl;// 个人得分率
	private TextView tvCtsl;// 错题数量
	private SimpleDraweeView imgDtk;// 答题卡
	private ImageView voiceDtk;// 答题卡语音
	private TextView tvDtk;// 答题卡
	private TextView tvDajx;// 答案解析
	private TextView txwCtbMyDa;// 我的答案
	private EditText etBz;// 备注
	private Button btnBz;// 保存备注
	private Button btnSx;// 筛选
	private Button btnGlbs;// 关联错因
	private Button btnDel;// 删除错题
	/**
	 * Parent-question HTML fetched by refresh; setViewtoData uses it only when the item has a
	 * parent question number.
	 */
	private String mtStUrl;
	/**
	 * Question HTML, or "无" when the item has no question number; setViewtoData may prefix it with
	 * the parent question before loading it.
	 */
	private String tmUrl;
	/**
	 * Analysis HTML; setViewtoData overwrites it with a "my answer / standard answer" summary when
	 * there is no answer-card address or the file type is neither 1 nor 2.
	 */
	private String jxUrl;
	/**
	 * Answer-card address set by refresh: from the item's dtk, from a built res.do query for items
	 * with kgt 1, or empty, which setViewtoData treats as having no card.
	 */
	private String dtkUrl;
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	/**
	 * Items being paged; page index i shows element i, and currentPosition - 1 indexes the current
	 * one.
	 */
	private List<Ts_Ctj> ctjDatas;
	private List<Ts_Cwlx> cwlxDatas;
	/**
	 * Error type used as a filter; null means no restriction. initData seeds it with the first
	 * entry of cwlxDatas, and the filter menu changes it.
	 */
	private Ts_Cwlx cwlx;
	/**
	 * Map extra from the intent; filtrationRefresh reads its testh and zsdh entries for types 1
	 * and 2.
	 */
	private Map<String, Object> typeMap;
	/**
	 * 1-based position of the shown item, e.g. page 0 gives 1 and the counter reads "1/5" for five
	 * items.
	 */
	private int currentPosition;
	/**
	 * Item on screen; null when the list is empty, and every handler reads it at click time.
	 */
	private Ts_Ctj ts_ct;
	private Context cxt;
	/**
	 * Query mode from the intent, 0 to 7; it chooses which filter both the first load and
	 * filtrationRefresh pass to queryCtjList.
	 */
	private int type;
	/**
	 * Severity filter from the bottom menu: 0 means no limit and 1 to 4 are set by
	 * getCheckedtoCwjb from the radio labels.
	 */
	private int cwjb = 0;
	/**
	 * Mastery filter; holds either the current item's stored value or a checked radio button id,
	 * which filtrationRefresh maps back to 0, 1 or 2.
	 */
	private int zwzt;
	private SharedPreferences spZyse;
	private Dialog dlg;
	/**
	 * Base address from XscxService passed through AppMethod.getPjmarkUrl; refresh appends a
	 * res.do query to it for objective items.
	 */
	private String cturl;
	private PopMenu menu;
	/**
	 * File type of the current answer card: 1 loads it as an image, 2 shows the voice button
	 * instead.
	 */
	private short wjlx;
	/**
	 * Jump-list labels, one map per item in ctjDatas order, so a clicked row position is also the
	 * item index.
	 */
	private ArrayList<Map<String, Object>> datas;
	/**
	 * Request code for the error-link screen; onActivityResult acts only on results carrying it.
	 */
	public static final int GLREQUESTCODE=7;
	private CtbBottomPopmenu menuWindow;
	private int width;
	private int height;
	private LinearLayout layoutShow;
	/**
	 * Whether the analysis WebView is expanded; it persists across pages, so the next page opens
	 * in the same state.
	 */
	private boolean isShowDa;
	private LinearLayout layoutSjtj;
	private AwesomePagerAdapter awesomeAdapter;
	private ViewPager awesomePager;
	private LayoutInflater mInflater;
	/**
	 * Page views: initPage inflates at most VIEW_COUNT (one when there are no items), while
	 * filtrationRefresh inflates one per item.
	 */
	private ArrayList<View> mListViews;
	/**
	 * Item count, passed to the adapter as its page count.
	 */
	private int count;
	/**
	 * Number of reusable page views; page p draws view p % 3, so page 4 reuses view 1.
	 */
	private int VIEW_COUNT = 3;
	/**
	 * Page view whose widgets the shared fields currently point at.
	 */
	private View currentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it, as
		// Android requires for window features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_xq);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.cuotiben_title);
		// initData only starts the load; initTitle binds btnDel here, which initListener uses once
		// the load result has built the first page.
		initData();
		initTitle();
	}

	@Override
	protected void onDestroy() {
		// Closes the confirm dialog, the jump list and the filter menu when they were ever
		// created, so none stays attached to the finishing window.
		if (dlg != null) {
			dlg.dismiss();
		}
		if (menu != null) {
			menu.window.dismiss();
		}
		if (menuWindow != null) {
			menuWindow.closePopupWindow();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK with an extra-less intent before finishing, whichever way the
		// user leaves.
		Intent aintent = new Intent(CuotibenXqActivity.this,CuotibenChildActivity.class);
		this.setResult(RESULT_OK, aintent);
		finish();
	};

	private void initData() {
		spZyse = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// Needs an extras bundle on the launching intent; the "type" value picks a branch of the
		// switch below.
		type = this.getIntent().getExtras().getInt("type");
		new ProgressExecutor<Void>(this,false, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				// The base address is fetched on every open, and refresh later uses it to build
				// answer-card queries.
				cturl=ClientFactory.createService(XscxService.class).getPjmarkUrl();
				cturl= AppMethod.getPjmarkUrl(cturl);
				String kmh = AppMethod.getKmh(CuotibenXqActivity.this);
				String ksh = AppMethod.getKsh(CuotibenXqActivity.this);
				// Each case puts one filter in a different queryCtjList slot: testh with source 1
				// (case 1), zsdh (case 2), cwlx_id (case 3), cwjb (case 4), zwzt (case 5), or a
				// fixed source of 3 or 4 (cases 6 and 7). Any other type leaves ctjDatas null.
				switch (type) {
				case 0:
					boolean search = CuotibenXqActivity.this.getIntent()
							.getExtras().getBoolean("search", false);
					// A search caller passes the ready list as the "data" extra, so no query runs.
					if (search) {
						ctjDatas = (List<Ts_Ctj>) CuotibenXqActivity.this
								.getIntent().getExtras().get("data");
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, null, null, null,
								null, null);
					}
					break;
				case 1:
					String testh = CuotibenXqActivity.this.getIntent()
							.getExtras().getString("testh");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
							ksh, kmh, null, (short) 1, testh, null, null, null,
							null, null);
					break;
				case 2:
					String zsdh = CuotibenXqActivity.this.getIntent()
							.getExtras().getString("zsdh");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
							ksh, kmh, null, null, null, null, null, null, zsdh,
							null);
					break;
				case 3:
					String cwlx_id = CuotibenXqActivity.this.getIntent()
							.getExtras().getString("cwlx_id");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
							ksh, kmh, null, null, null, cwlx_id, null, null,
							null, null);
					break;
				case 4:
					// This local cwjb shadows the field, so the field keeps 0 and the filter menu
					// later starts from the item's own value.
					short cwjb = CuotibenXqActivity.this.getIntent()
							.getExtras().getShort("cwjb");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
							ksh, kmh, null, null, null, null, null, cwjb, null,
							null);
					break;
				case 5:
					short zwzt = CuotibenXqActivity.this.getIntent().getExtras()
							.getShort("zwzt");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
							ksh, kmh, null, null, null, null, zwzt, null, null, null);
					break;
				case 6:
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
							ksh, kmh, null, (short) 3, null, null, null, null,
							null, null);
					break;
				case 7:
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
							ksh, kmh, null, (short) 4, null, null, null, null,
							null, null);
					break;
				}
				// Error types are fetched for every type; they feed the filter menu and the link
				// screen.
				cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh,ksh);
				return null;
			}

			public void doResult(Void t) {
				// With no error types cwlx stays null, which means no type filter.
				if (cwlxDatas != null && !cwlxDatas.isEmpty()) {
					cwlx = cwlxDatas.get(0);
				}

				// A null result becomes an empty list so size checks below work; finish() does not
				// stop this handler, so it still reaches initPage.
				if (ctjDatas == null) {
					ctjDatas = new ArrayList<Ts_Ctj>();
					DialogUtils.showShortToast(CuotibenXqActivity.this,
							"找不到错题！");
					CuotibenXqActivity.this.finish();
				}
				if (!ctjDatas.isEmpty()) {
					// The first item is shown first, matching currentPosition 1 below.
					ts_ct = ctjDatas.get(0);
				} else {
					DialogUtils.showShortToast(CuotibenXqActivity.this,
							"找不到错题！");
					CuotibenXqActivity.this.finish();
				}
				// Stored for filtrationRefresh, which reads testh and zsdh from it.
				typeMap = (Map<String, Object>) CuotibenXqActivity.this
						.getIntent().getExtras().get("map");
				currentPosition = 1;
				count = ctjDatas.size();
				// Labels must be built before any jump-list click, and initPage then binds and
				// loads the first page.
				getMenuDatas();
				initPage();
			};
		}.start();
	}

	/**
	 * Clears and refills the same datas list rather than replacing it, keeping one label per item
	 * in ctjDatas order.
	 */
	public void getMenuDatas() {
		if (datas != null) {
			datas.clear();
		} else {
			datas = new ArrayList<Map<String, Object>>();
		}
		for (Ts_Ctj ct : ctjDatas) {
			String stMc = "";
			// Label by source kind: 1 gives "abbr-title" or just the title, 2 and 3 prefix the
			// question number with fixed text, 4 uses the number alone, and any other kind leaves
			// an empty label.
			if (ct.getLylb() == 1) {
				if (ct.getTestjc() != null) {
					stMc = ct.getTestjc() + "-" + ct.getSjtm();
				} else {
					stMc = ct.getSjtm();
				}
			} else if (ct.getLylb() == 2) {
				stMc = "系统作业" + ct.getSth();
			} else if (ct.getLylb() == 3) {
				stMc = "自拍错题" + ct.getSth();
			} else if (ct.getLylb() == 4) {
				stMc = ct.getSth();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(PopMenu.KEY, stMc);
			datas.add(map);
		}
	}

	private void initTitle() {
		Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CuotibenXqActivity.this.onBackPressed();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
		// btnDel lives in the title bar, not in a page view, so it is bound once here.
		tvTitle.setText("错题详情");
		btnDel = (Button) findViewById(R.id.btn_ctbxq_right);
	}

	private void initPage() {
		cxt = CuotibenXqActivity.this;
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();

		// Inflates one view when empty so the pager has something to bind, count views up to
		// three, otherwise three shared views; e.g. count 2 gives 2 views and count 10 gives 3.
		if (count <= VIEW_COUNT) {
			if (count == 0) {
				View view = mInflater
						.inflate(R.layout.cuotiben_xq_item, null);
				mListViews.add(view);
			}else{
				for (int i = 0; i < count; i++) {
					View view = mInflater
							.inflate(R.layout.cuotiben_xq_item, null);
					mListViews.add(view);
				}
			}
		} else {
			for (int i = 0; i < VIEW_COUNT; i++) {
				View view = mInflater
						.inflate(R.layout.cuotiben_xq_item, null);
				mListViews.add(view);
			}
		}

		// The adapter reports count pages but serves them from mListViews by position %
		// VIEW_COUNT.
		awesomeAdapter = new AwesomePagerAdapter(mListViews, count);
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);

		awesomeAdapter.notifyDataSetChanged();
		// Binds the widgets of view 0 for the first item before refresh writes into them.
		currentView = awesomeAdapter.getViewForPosition(0);
		initView(currentView);
		// With no item there is nothing to fetch, so the page is left as inflated.
		if (ts_ct != null) {
			refresh();
		}

		awesomePager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.i("TAG", "count="+count);
				// Pages are 0-based and currentPosition is 1-based, so page 2 gives 3.
				currentPosition = position + 1;
				Log.i("TAG", "position="+position);
				// Only rebinds when the page maps to a loaded item. The widget fields then point
				// at the recycled view for position % VIEW_COUNT before refresh fills it.
				if (position<count) {
					ts_ct = ctjDatas.get(position);
					currentView = awesomeAdapter
							.getViewForPosition(position % VIEW_COUNT);
					initView(currentView);
					if (ts_ct != null) {
						// Counter reads current/total, e.g. "3/7".
						tvCtsl.setText(currentPosition + "/" + ctjDatas.size());
						refresh();

					}
				}
			
			}
		});
	}

	/**
	 * Repoints every widget field at the given page view, since all pages share these fields, then
	 * re-attaches the listeners to that view's widgets.
	 */
	private void initView(View view) {
		// 时间统计布局
		layoutSjtj = (LinearLayout) view.findViewById(R.id.layout_ctbxq_sjtj);
		// 试题标题
		tvSjtj = (TextView) view.findViewById(R.id.tv_ctbxq_sjtm);
		// 错题数量
		tvCtsl = (TextView) view.findViewById(R.id.tv_ctbxq_tmsl);
		// 筛选
		btnSx = (Button) view.findViewById(R.id.btn_ctbxq_delct);
		// 试题题目
		wvCttm = (WebView) view.findViewById(R.id.wv_ctbxq_tm);
		// 答案解析
		wvDajx = (WebView) view.findViewById(R.id.wv_ctbxq_dajx);
		// The analysis starts hidden on each rebind; setViewtoData shows it again when isShowDa is
		// set.
		wvDajx.setVisibility(View.GONE);
		// 全体得分率
		tvQtdfl = (TextView) view.findViewById(R.id.tv_ctbxq_qtdfl);
		// 班级得分率
		tvBjdfl = (TextView) view.findViewById(R.id.tv_ctbxq_bjdfl);
		// 个人得分率
		tvGrdfl = (TextView) view.findViewById(R.id.tv_ctbxq_grdfl);
		// 答题卡
		imgDtk = (SimpleDraweeView) view.findViewById(R.id.img_ctbxq_dtk);
		// 答题卡标题
		tvDtk = (TextView) view.findViewById(R.id.tv_ctbxq_dtk);
		// 我的答案
		txwCtbMyDa = (TextView) view.findViewById(R.id.tv_ctbxq_my_da);
		// 答题卡显示语音
		voiceDtk = (ImageView) view.findViewById(R.id.iv_ctbxq_dtk_voice);
		// 关联备注
		btnGlbs = (Button) view.findViewById(R.id.btn_ctbxq_glbs);
		// 缩小答题卡设置
		boolean dtkIsCheck = spZyse.getBoolean("dtkIsCheck", true);
		// The card setting defaults to true; items with kgt 1 never show the card image or its
		// label here.
		if (dtkIsCheck == true && ts_ct != null && ts_ct.getKgt() != 1) {
			imgDtk.setVisibility(View.VISIBLE);
			tvDtk.setVisibility(View.VISIBLE);
		} else {
			imgDtk.setVisibility(View.GONE);
			tvDtk.setVisibility(View.GONE);
		}
		// 标题和答案解析
		tvDajx = (TextView) view.findViewById(R.id.tv_ctbxq_dajx);
		// 备注保存
		btnBz = (Button) view.findViewById(R.id.btn_ctbxq_bz);
		// 备注
		etBz = (EditText) view.findViewById(R.id.et_ctbxq_bz);
		// LinearLayout包裹
		layoutShow = (LinearLayout) view.findViewById(R.id.layout_show);
		WindowManager wm = CuotibenXqActivity.this.getWindowManager();
		// Screen size becomes the page's minimum size; setViewtoData resets it to 0 for source
		// kind 3 and restores it for the others.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		layoutShow.setMinimumWidth(width);
		layoutShow.setMinimumHeight(height);
		// 相关类型
		btnXgxt = (Button) view.findViewById(R.id.btn_ctbxq_xgxt);
		// The related-type button is hidden on every page.
		btnXgxt.setVisibility(View.GONE);
		// 相关微课
		btnXgwk = (Button) view.findViewById(R.id.btn_ctbxq_xgwk);
		// Listeners must be attached after all fields are rebound, since they capture fields such
		// as ts_ct and dtkUrl.
		initListener();
	}

	/**
	 * Attaches handlers to the widgets bound by initView; btnDel is shared, so each call replaces
	 * its previous click listener.
	 */
	private void initListener() {
		// 相关微课
		btnXgwk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CuotibenXqActivity.this,
						CuotibenXiangguanweikeActivty.class);
				// Passes the current item to the related-lessons screen.
				intent.putExtra("ts_ct", ts_ct);
				startActivity(intent);
			}
		});

		tvDajx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the analysis between shown and hidden.
				isShowDa = !isShowDa;
				if (isShowDa) {
					wvDajx.setVisibility(View.VISIBLE);
				} else {
					wvDajx.setVisibility(View.GONE);
				}
			}
		});

		// 关联备注
		btnGlbs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the link screen only with an item and at least one error type; the edited
				// item comes back through onActivityResult.
				if (ts_ct != null && cwlxDatas != null && !cwlxDatas.isEmpty()) {
					int cwjbPop = 0;
					int zwztPop = 0;
					String cwlxIdPop = "";
					if (ts_ct != null) {
						cwjbPop = ts_ct.getCwjb();
						zwztPop = ts_ct.getZwzt();
						cwlxIdPop = ts_ct.getCwlx();
					}
					Intent intent = new Intent(CuotibenXqActivity.this,
							CuotibenXgGlbsActivity.class);
					// Current severity, mastery and error-type id let the link screen start from
					// the item's present values.
					intent.putExtra("cwjbPop", cwjbPop);
					intent.putExtra("zwztPop", zwztPop);
					intent.putExtra("cwlxIdPop", cwlxIdPop);
					intent.putExtra("cwlxDatas", (Serializable) (cwlxDatas));
					intent.putExtra("ts_ct", ts_ct);
					startActivityForResult(intent, GLREQUESTCODE);
				}
			}
		});

		// 答题卡长按事件
		imgDtk.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Opens the viewer with the current card address; returning false leaves the long
				// press unconsumed.
				String xth = ts_ct.getSth();
				Intent intent = new Intent();
				intent.putExtra("url", dtkUrl);
				intent.putExtra("xth", xth);
				intent.setClass(CuotibenXqActivity.this, PhotoShowActivity.class);
				startActivity(intent);
				return false;
			}
		});

		// 删除错题
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ts_ct != null) {
					// The delete call runs only after the user confirms the dialog.
					DialogAction okAction = new DialogAction() {
						@Override
						public boolean action() {
							ProgressExecutor<Integer> deleteCwlx = new ProgressExecutor<Integer>(CuotibenXqActivity.this,false, R.drawable.progress_bar_loading) {
								// 删除错题
								public Integer execute() throws Exception {
									// The result check below treats only 1 as success.
									return ClientFactory.createService(XsCtjService.class)
											.deleteCtj(ts_ct.getId());
								};

								@Override
								public void doResult(Integer t) {
									if (t == 1) {
										if (ctjDatas != null && !ctjDatas.isEmpty()) {
											// 删除集合中的数据
											for (Ts_Ctj ct : ctjDatas) {
												if (ts_ct.getId().equals(ct.getId())) {
													ctjDatas.remove(ct);
													count = ctjDatas.size();
													awesomeAdapter.SizeChange(count);
													awesomeAdapter.notifyDataSetChanged();
													break;
												}
											}

											// When the last item was deleted the position steps
											// back: with 5 items at position 5, 4 remain, so
											// position 5 - 1 == 4 becomes 4.
											if (currentPosition - 1 == ctjDatas.size()) {
												currentPosition = currentPosition - 1;
											}
											
											
											if (!ctjDatas.isEmpty()) {
												// The new current item is bound into currentView,
												// and the label list is rebuilt to drop the deleted
												// entry.
												ts_ct = ctjDatas.get(currentPosition - 1);
												/* 重新设置菜单数据 */
												getMenuDatas();
												/* 重新设置view数据 */
												initView(currentView);
												if (ts_ct != null) {
													refresh();
												}
											}else{
												// With ts_ct null, refresh fetches nothing and
												// setViewtoData shows the empty state before the
												// activity finishes.
												ts_ct = null;
												refresh();
												DialogUtils.showShortToast(CuotibenXqActivity.this, "已删除所有错题");
												CuotibenXqActivity.this.finish();
											}
										} else {
											ctjDatas.clear();
											ts_ct = null;
											DialogUtils.showShortToast(CuotibenXqActivity.this, "已删除所有错题");
											CuotibenXqActivity.this.finish();
										}
									} else {
										DialogUtils.showShortToast(CuotibenXqActivity.this,"删除失败！");
									}
								};

							};
							deleteCwlx.start();
							return true;
						}
					};
					// Kept in dlg so onDestroy can close it.
					dlg = DialogUtils.showConfirmDialog(
							CuotibenXqActivity.this, "提示", "您是否要删除该错题？",
							okAction);
				}
			}
		});

		// 保存备注
		btnBz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ts_ct != null) {
					// 保存备注
					ProgressExecutor<Integer> saveCt = new ProgressExecutor<Integer>(CuotibenXqActivity.this,false, R.drawable.progress_bar_loading) {
						@Override
						public Integer execute() throws Exception {
							// The note text is read and set on ts_ct inside execute, so the saved
							// item carries the new memo.
							String bz = etBz.getText().toString();
							ts_ct.setMemo(bz);
							return ClientFactory.createService(XsCtjService.class).doSaveCtzp(
									ts_ct);
						};

						@Override
						public void doResult(Integer t) {
							// Any positive result counts as saved; the edited item is put back at
							// its index so the list holds it.
							if (t > 0) {
								for (int i = 0; i < ctjDatas.size(); i++) {
									if (ctjDatas.get(i).getId().equals(ts_ct.getId())) {
										ctjDatas.remove(i);
										ctjDatas.add(i, ts_ct);
										break;
									}
								}
								DialogUtils.showShortToast(CuotibenXqActivity.this, "修改备注成功");
							} else {
								DialogUtils.showShortToast(CuotibenXqActivity.this, "修改备注失败");
							}
						}
					};
					// The first tap only reveals a hidden note box; a tap while it is shown saves.
					if (etBz.isShown()) {
						saveCt.start();
					} else {
						etBz.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 筛选按钮点击事件
		btnSx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The menu opens preset to the current item's severity, mastery and error type,
				// and those values also become the filter state.
				int cwjbPop = 0;
				int zwztPop = 0;
				String cwlxIdPop = "";
				if (ts_ct != null) {
					cwjbPop = ts_ct.getCwjb();
					zwztPop = ts_ct.getZwzt();
					cwlxIdPop = ts_ct.getCwlx();
				}
				cwjb = cwjbPop;
				zwzt = zwztPop;
				// 循环cwlxDatas，得到cwlxidPop，达到成为Ts_Cwlx的目的
				if (cwlxDatas != null) {
					for (Ts_Cwlx mlx : cwlxDatas) {
						// Selects the error type whose id matches the item's; without a match the
						// previous cwlx stays.
						if (cwlxIdPop != null && cwlxIdPop.equals(mlx.getId())) {
							cwlx = mlx;
						}
					}
				}
				// 创建cwjb单选组的监听事件
				RadioGroup.OnCheckedChangeListener cwjbCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						getCheckedtoCwjb(group);
					}
				};

				// 创建cwlx单选组的监听事件
				RadioGroup.OnCheckedChangeListener sxCwlxCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Uses the label of the checked button; if several report checked, the
						// last one wins.
						String checkStr = "";
						for (int i = 0; i < group.getChildCount(); i++) {
							RadioButton rb = (RadioButton) group.getChildAt(i);
							if (rb.isChecked()) {
								checkStr = rb.getText().toString();
							}
						}
						// "不限" clears the type filter, but only inside this loop, so it needs at
						// least one error type; a label matching nothing leaves cwlx as is.
						for (Ts_Cwlx lx : cwlxDatas) {
							if (checkStr.equals(lx.getMc())) {
								cwlx = lx;
								break;
							} else if ("不限".equals(checkStr)) {
								cwlx = null;
								break;
							}
						}
					}
				};

				// 创建zwzt单选组的监听事件
				RadioGroup.OnCheckedChangeListener zwqkCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Stores the raw radio id; filtrationRefresh converts it to a state
						// number.
						zwzt = checkedId;
					}
				};

				// Applies the chosen filters by re-querying, then closes the menu.
				OnClickListener okListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 刷新数据
						filtrationRefresh();
						// 关闭底部菜单
						menuWindow.closePopupWindow();
					}
				};
				// 实例化底部筛选菜单
				menuWindow = new CtbBottomPopmenu(CuotibenXqActivity.this,
						cwlxDatas, cwjbCheckedChangeListener,
						sxCwlxCheckedChangeListener, zwqkCheckedChangeListener,
						cwjbPop, zwztPop, cwlxIdPop, okListener);
				// The menu is anchored at the bottom centre of the page layout.
				menuWindow.showAtLocation((View) findViewById(R.id.layout_ctbxq),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// 点击错题数量弹出题目列表
		tvCtsl.setOnClickListener(new OnClickListener() {
			// Row position equals item index because datas follows ctjDatas order.
			AdapterView.OnItemClickListener thClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Moves the pager and then sets position and item directly before loading its
					// data.
					awesomePager.setCurrentItem(position);
					currentPosition = position + 1;
					if (ctjDatas != null && !ctjDatas.isEmpty()) {
						ts_ct = ctjDatas.get(currentPosition - 1);
					} else {
						ts_ct = null;
					}
					refresh();
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			public void onClick(View v) {
				// The jump list is as wide as the screen.
				int popwidth = AppMethod.getWidthandHeight(CuotibenXqActivity.this)[0];
				menu = new PopMenu(v, CuotibenXqActivity.this, datas,
						thClickListener, null, popwidth);
				menu.changPopState(v);
			}

		});
	}

	/**
	 * Fetches the current item's question, analysis and card address into fields, then
	 * setViewtoData binds them; on failure the fields get placeholders and are bound anyway.
	 */
	private void refresh() {
		// 获取错题试题（有图片）和答案答案以及答题卡
		ProgressExecutor<Void> getTmDtkJx = new ProgressExecutor<Void>(CuotibenXqActivity.this, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				if (ts_ct != null) {
					// 获取题目
					if (ts_ct.getTk_mtsth() != null&& !ts_ct.getTk_mtsth().isEmpty()) {
						mtStUrl = ClientFactory.createService(Ts_ZxlxService.class)
								.getStHtml(ts_ct.getTk_mtsth());
						mtStUrl = AppMethod.replaceHtmlImageURL(mtStUrl);
					}
					// A whole-group rate of 0 triggers a rate query, and ts_ct becomes whatever
					// queryCtjDfl returns; the list entry itself is not changed.
					if (ts_ct.getQtdfl() == 0) {
						ts_ct = ClientFactory.createService(XsCtjService.class).queryCtjDfl(
								ts_ct);
					}
					String sth = "";
					// Source kind 4 uses its own question number, all others the bank question
					// number.
					if (ts_ct.getLylb()==4) {
						sth= ts_ct.getSth();
					}else {
						sth= ts_ct.getTk_sth();
					}
					// Empty or the literal text "null" means no question number, so both texts
					// become "无".
					if (Utils.isEmpty(sth)|| "null".equals(sth)) {
						tmUrl = "无";
						jxUrl = "无";
					}else{
						
						String[] urlDatas = ClientFactory.createService(Ts_ZxlxService.class).getStDaAndJxHtml(sth);
						// Element 0 becomes the question HTML and elements 2 then 1 are joined
						// into the analysis, so the array needs at least three entries.
						String url0 = urlDatas[0]; 
						String url1 = urlDatas[2] + urlDatas[1];
						url0 = PictureUtils.convertHtmlImage(url0);
						url1 = PictureUtils.convertHtmlImage(url1);
						tmUrl = url0;
						jxUrl = url1 + "";
					}
				
					// For kgt 1 items the student's answer is appended to the analysis, or "无"
					// when absent.
					if (ts_ct.getKgt()==1) {
						if (ts_ct.getZdda() != null) {
							jxUrl = jxUrl + "<br>我的作答："+ts_ct.getZdda()+"<br>";
						}else{
							jxUrl = jxUrl + "<br>我的作答：无<br>";
						}
					}
					String xth = ts_ct.getSth();
					String testh = ts_ct.getLyh();
					String kmh = ts_ct.getKmh();
					String ksh = AppMethod.getKsh(CuotibenXqActivity.this);
					String dtk = ts_ct.getDtk();
					wjlx = ts_ct.getWjlx();
					// A stored card other than "" or "无" is resolved by AppMethod; otherwise kgt 1
					// items get a res.do query built from test, subject, question and student
					// numbers, and the rest get "".
					if ((dtk != null) && (!dtk.equals("")) && (!dtk.equals("无"))) {
						dtkUrl = AppMethod.resdoImageURL(dtk);
					} else if (ts_ct.getKgt()==1) {
						dtkUrl = cturl + "/res.do?rt=ksdtk&testh="+testh+"&kmh="+kmh+"&type=1&th="+xth+"&ksh="+ksh;
					}else{
						dtkUrl="";
					}
				}
				return null;
			}

			@Override
			public void doException(Exception ex) {
				// On any failure the page still renders, with "无" texts and no card.
				Log.i("TAG", "", ex);
				DialogUtils.showShortToast(CuotibenXqActivity.this,"操作失败！");
				mtStUrl = "无";
				tmUrl = "无";
				jxUrl = "无";
				dtkUrl = "";
				setViewtoData();
			}

			@Override
			public void doResult(Void t) {
				setViewtoData();
			}
		};
		getTmDtkJx.start();
	}

	/**
	 * Writes refresh's fields into the widgets of the view last bound by initView; the card image
	 * and its label follow the same setting check as initView.
	 */
	public void setViewtoData() {
		boolean dtkIsCheck = spZyse.getBoolean("dtkIsCheck", true);
		// The voice button starts hidden; only file type 2 shows it below.
		voiceDtk.setVisibility(View.GONE);
		if (dtkIsCheck == true && ts_ct != null && ts_ct.getKgt() != 1) {
			imgDtk.setVisibility(View.VISIBLE);
			tvDtk.setVisibility(View.VISIBLE);
		} else {
			imgDtk.setVisibility(View.GONE);
			tvDtk.setVisibility(View.GONE);
		}
		// 设置试题和答案解析和答题卡和各种得分率和错题备注数据刷新
		if (!ctjDatas.isEmpty() && ts_ct != null) {
			// 题数数量
			tvCtsl.setText((currentPosition) + "/" + ctjDatas.size());
			// 备注
			if (!"".equals(ts_ct.getMemo()) && ts_ct.getMemo() != null) {
				etBz.setVisibility(View.VISIBLE);
				etBz.setText(ts_ct.getMemo());
			} else {
				etBz.setVisibility(View.GONE);
			}

			// Source kind 3 items hide all text parts and drop the minimum size, leaving only the
			// card picture.
			if (ts_ct.getLylb() == 3) {
				// 隐藏相关微课和相似题型
				btnXgwk.setVisibility(View.GONE);
				btnXgxt.setVisibility(View.GONE);
				wvCttm.setVisibility(View.GONE);
				wvDajx.setVisibility(View.GONE);
				tvDajx.setVisibility(View.GONE);
				layoutSjtj.setVisibility(View.GONE);
				tvSjtj.setVisibility(View.GONE);
				layoutShow.setMinimumWidth(0);
				layoutShow.setMinimumHeight(0);
			} else {
				wvCttm.setVisibility(View.VISIBLE);
				if (isShowDa) {
					wvDajx.setVisibility(View.VISIBLE);
				} else {
					wvDajx.setVisibility(View.GONE);
				}
				tvDajx.setVisibility(View.VISIBLE);
				layoutSjtj.setVisibility(View.VISIBLE);
				tvSjtj.setVisibility(View.VISIBLE);
				layoutShow.setMinimumWidth(width);
				layoutShow.setMinimumHeight(height);
				// 试题题目设置
				if (ts_ct.getTk_mtsth() != null && !ts_ct.getTk_mtsth().isEmpty()) {
					tmUrl = "题目："+"<br>" + mtStUrl + "<br>"
								+ "请回答：" +"<br>" + tmUrl;
				}
				// Loads the HTML with an empty base URL, so it renders as local text.
				wvCttm.loadDataWithBaseURL("", tmUrl, mimeType, encoding, "");
				wvDajx.loadDataWithBaseURL("", jxUrl, mimeType, encoding, "");
				// 全体得分率
				tvQtdfl.setText(AppMethod.get2decimal(ts_ct.getQtdfl()) * 100
						+ "");
				// 班级得分率
				tvBjdfl.setText(AppMethod.get2decimal(ts_ct.getBdfl()) * 100
						+ "");
				// 个人得分率
				tvGrdfl.setText(AppMethod.get2decimal(ts_ct.getDfl()) * 100
						+ "");
			}

			// Without a card address, the text shows my answer and the standard answer, with "无"
			// for missing values, but only when the card label is visible.
			if ("".equals(dtkUrl)) {
				imgDtk.setVisibility(View.GONE);
				if (ts_ct.getZdda() != null) {
					jxUrl = "我的作答：" + ts_ct.getZdda() + "<br>";
				} else {
					jxUrl = "我的作答：无<br>";
				}

				if (ts_ct.getBzda() != null) {
					jxUrl = jxUrl + "标准答案：" + ts_ct.getBzda();
				} else {
					jxUrl = jxUrl + "标准答案：无";
				}
				
				if(tvDtk.getVisibility()==View.VISIBLE){
					txwCtbMyDa.setVisibility(View.VISIBLE);
					txwCtbMyDa.setText(Html.fromHtml(jxUrl));
				}
			} else {
				// A lylb 3 item's picture is the question itself, so it is shown whatever the setting.
				imgDtk.setVisibility(ts_ct.getLylb() == 3 ? View.VISIBLE : tvDtk.getVisibility());
				// File type 1 or source kind 3 loads the picture through Fresco with a
				// single-image listener.
				if (wjlx == 1 || ts_ct.getLylb()==3) {
					ImageLoader.loadImage(imgDtk,dtkUrl,new SingleImageControllerListener(imgDtk));
				} else if (wjlx == 2) {
					imgDtk.setVisibility(View.GONE);
					voiceDtk.setVisibility(View.VISIBLE);
					voiceDtk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Adds the logged-in user's token to the address before playing it.
							String url = Utils.genSsoUrl(dtkUrl,ClientLoginUser.user.getUser().getToken());
							Log.e("push", "after url:" + dtkUrl);
							ChatUntils.playMusic(url, 0);
						}
					});
				}else{
					// Any other file type falls back to the same answer summary as the no-card
					// case.
					if (ts_ct.getZdda() != null) {
						jxUrl = "我的作答：" + ts_ct.getZdda() + "<br>";
					} else {
						jxUrl = "我的作答：无<br>";
					}

					if (ts_ct.getBzda() != null) {
						jxUrl = jxUrl + "标准答案：" + ts_ct.getBzda();
					} else {
						jxUrl = jxUrl + "标准答案：无";
					}
					if(tvDtk.getVisibility()==View.VISIBLE){
						txwCtbMyDa.setVisibility(View.VISIBLE);
						txwCtbMyDa.setText(Html.fromHtml(jxUrl));
					}
				}
			}
		} else {
			// 提示没有错题显示
			DialogUtils.showShortToast(CuotibenXqActivity.this, "该条件下没有错题");
			// The empty state zeroes the counter and rates and shows "无" texts, keeping the
			// analysis toggle.
			tvCtsl.setText("0/0");
			tvQtdfl.setText("0");
			tvBjdfl.setText("0");
			tvGrdfl.setText("0");
			etBz.setText("");
			etBz.setVisibility(View.GONE);
			tmUrl = "试题题目:无";
			jxUrl = "试题解析:无";
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			wvCttm.setLayoutParams(params);
			wvDajx.setLayoutParams(params);
			wvCttm.loadDataWithBaseURL("", tmUrl, mimeType, encoding, "");
			wvDajx.loadDataWithBaseURL("", jxUrl, mimeType, encoding, "");
			if (isShowDa) {
				wvDajx.setVisibility(View.VISIBLE);
			} else {
				wvDajx.setVisibility(View.GONE);
			}
			// Clears the card picture to the white colour resource.
			imgDtk.setImageResource(R.color.wh);
		}
	}

	// 错因筛选难度的单选组点击事件
	public void getCheckedtoCwjb(RadioGroup group) {
		// Maps the checked label to severity: 不限 0, 轻微 1, 一般 2, 严重 3, 0分 4; any other label leaves
		// cwjb unchanged.
		String checkStr = "";
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (rb.isChecked()) {
				checkStr = rb.getText().toString();
			}
		}
		if ("不限".equals(checkStr)) {
			cwjb = 0;
		} else if ("轻微".equals(checkStr)) {
			cwjb = 1;
		} else if ("一般".equals(checkStr)) {
			cwjb = 2;
		} else if ("严重".equals(checkStr)) {
			cwjb = 3;
		} else if ("0分".equals(checkStr)) {
			cwjb = 4;
		}
	}

	/**
	 * Re-runs the query for the current type with the filter-menu choices, then rebuilds the pager
	 * from the new list.
	 */
	private void filtrationRefresh() {
		ProgressExecutor<Void> filtration = new ProgressExecutor<Void>(CuotibenXqActivity.this,false, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				// The dialog layout is inflated only to read the three radio ids, so zwzt can be
				// compared whether it holds an id or a stored state.
				View viewDialog = LayoutInflater.from(CuotibenXqActivity.this)
						.inflate(R.layout.ctb_alert_dialog, null);
				RadioButton rbWzw = (RadioButton) viewDialog
						.findViewById(R.id.rb_ctb_alert_dialog_zwyf_wzw);
				RadioButton rbYzw = (RadioButton) viewDialog
						.findViewById(R.id.rb_ctb_alert_dialog_zwyf_yzw);
				RadioButton rbDjq = (RadioButton) viewDialog
						.findViewById(R.id.rb_ctb_alert_dialog_zwyf_djq);
				short zt;
				// zwzt equal to one of the three ids maps to 0, 1 or 2; otherwise it is taken as
				// the state itself, e.g. 1 copied from the current item.
				if (zwzt == rbWzw.getId()) {
					zt = 0;
				} else if (zwzt == rbYzw.getId()) {
					zt = 1;
				} else if (zwzt == rbDjq.getId()) {
					zt = 2;
				} else {
					zt = (short) zwzt;
				}
				String cwlxId = null;
				if (cwlx != null) {
					cwlxId = cwlx.getId();
				}
				String ksh = AppMethod.getKsh(CuotibenXqActivity.this);
				String kmh = AppMethod.getKmh(CuotibenXqActivity.this);
				switch (type) {
				case 0:
					// Severity 0 passes null, meaning no severity filter; types 0, 3, 4 and 5
					// share the same filter-only query.
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt, null,
								null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt,
								(short) cwjb, null, null);
					}
					break;
				case 1:
					// Appending "" turns the map value into text, so a missing key becomes the
					// text "null".
					String testh = typeMap.get("testh") + "";
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, (short) 1, testh, cwlxId, zt,
								null, null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, (short) 1, testh, cwlxId, zt,
								(short) cwjb, null, null);
					}
					break;
				case 2:
					String zsdh = typeMap.get("zsdh") + "";
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt, null,
								zsdh, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt,
								(short) cwjb, zsdh, null);
					}
					break;
				case 3:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt, null,
								null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt,
								(short) cwjb, null, null);
					}
					break;
				case 4:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt, null,
								null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt,
								(short) cwjb, null, null);
					}
					break;
				case 5:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt, null,
								null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, null, null, cwlxId, zt,
								(short) cwjb, null, null);
					}
					break;
				case 6:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, (short) 3, null, cwlxId, zt, null,
								null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, (short) 3, null, cwlxId, zt,
								(short) cwjb, null, null);
					}
					break;
				case 7:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, (short) 4, null, cwlxId, zt, null,
								null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(
								ksh, kmh, null, (short) 4, null, cwlxId, zt,
								(short) cwjb, null, null);
					}
					break;
				// Any other type yields an empty list, and doResult then finishes the
				// activity.
				default:
					ctjDatas = new ArrayList<Ts_Ctj>();
					break;
				}

				// A non-empty result restarts at the first item; an empty or null one leaves an
				// empty list and no current item.
				if (ctjDatas != null && !ctjDatas.isEmpty()) {
					ts_ct = ctjDatas.get(0);
					currentPosition = 1;
				} else {
					if (ctjDatas == null) {
						ctjDatas = new ArrayList<Ts_Ctj>();
					}
					ts_ct = null;
				}
				return null;
			}

			public void doResult(Void t) {
				getMenuDatas();
				// Unlike initPage, one view is inflated per item here, so the modulo in the
				// adapter covers only the first three.
				mListViews.clear();
				int size = 0;
				if (!ctjDatas.isEmpty()) {
					size = ctjDatas.size();
					for (int i = 0; i < ctjDatas.size(); i++) {
						View view = mInflater.inflate(
								R.layout.cuotiben_xq_item, null);
						mListViews.add(view);
					}
					
				} else {
					View view = mInflater.inflate(
							R.layout.cuotiben_xq_item, null);
					mListViews.add(view);
					DialogUtils.showShortToast(CuotibenXqActivity.this,
							"找不到错题");
					// With no matching items the activity finishes after showing the message.
					CuotibenXqActivity.this.finish();
				}
				// A new adapter replaces the old one, which resets the pager to its first page.
				awesomeAdapter = new AwesomePagerAdapter(mListViews,size);
				awesomePager.setAdapter(awesomeAdapter);
				// After a non-empty result currentPosition is 1, so view 0 is bound and loaded.
				if (awesomeAdapter.getViewForPosition(currentPosition - 1) != null) {
					currentView = awesomeAdapter
							.getViewForPosition(currentPosition - 1);
					initView(currentView);
					if (ts_ct != null) {
						refresh();
					}
				}

			};

			@Override
			public void doException(Exception ex) {
				// On failure the previous list and pages stay as they were.
				DialogUtils.showShortToast(CuotibenXqActivity.this,"操作失败！");
				Log.i("TAG", "", ex);
			}

		};
		filtration.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaces the list entry with the same id by the returned item, so later paging shows the
		// linked values.
		if (requestCode==GLREQUESTCODE&&resultCode==RESULT_OK) {
			ts_ct = (Ts_Ctj) data.getExtras().get("ts_ct");
			for (int i = 0; i < ctjDatas.size(); i++) {
				if (ctjDatas.get(i).getId().equals(ts_ct.getId())) {
					ctjDatas.remove(i);
					ctjDatas.add(i, ts_ct);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Pager adapter whose page count comes from size while pages are served from a small view list
	 * by position % VIEW_COUNT.
	 */
	private class AwesomePagerAdapter extends PagerAdapter {

		private ArrayList<View> listViews;// content

		/**
		 * Page count reported to the pager; it can exceed the number of views.
		 */
		private int size;// page 大小
		
		public AwesomePagerAdapter(ArrayList<View> listViews,int size ) {// 构造函数
			this.listViews = listViews;
			this.size = size;
		}

		/**
		 * Only stores the new count; the caller must then call notifyDataSetChanged, as the delete
		 * handler does.
		 */
		public void SizeChange(int newSize) {
			this.size = newSize;
		}

		@Override
		public int getCount() {// 返回数量
			return size;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {// 判断是否由对象生成界面
			// Each page object is the view itself, so identity decides the match.
			return view == object;
		}

		@Override
		public void destroyItem(View arg0, int position, Object arg2) {
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			// Adding an already attached view throws IllegalStateException in Android; the catch
			// logs it and the same view is returned.
			try {
				((ViewPager) container).addView(
						listViews.get(position % VIEW_COUNT), 0);// 添加页卡
			} catch (Exception e) {
				Log.e("dev","exception："+e.getMessage());
				
			}
			return listViews.get(position % VIEW_COUNT);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		public View getViewForPosition(int position) {// 获得当前界面
			// Returns null when the list is shorter than the modulo index, e.g. two views and
			// position 2 give index 2 and null.
			if (listViews.size() > position % VIEW_COUNT) {
				return listViews.get(position % VIEW_COUNT);
			} else {
				return null;
			}
		}
	}
	
	

}
