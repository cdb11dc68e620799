/*
 * Shows the Ts_Ctj records of one query as swipeable ViewPager pages, rendering the HTML, answers
 * and answer sheet for each record, and lets the user reclassify, annotate, delete or move each
 * one. initData loads the list in its execute step (from the intent "map" extra on the first call,
 * from XsCtjService afterwards) together with the Ts_Cwlx options, then getMenuDatas and initPage
 * build the pages. Selecting a page rebinds the shared widget fields through initView, after which
 * refresh fetches HTML and setViewtoData and setSpinnerData fill the views. At most VIEW_COUNT
 * page views exist and are reused by position modulo VIEW_COUNT, so every widget field refers to
 * the view of the page shown last. Edits go through changeTsCt, which changes ts_ct, saves it and
 * swaps it into ctjDatas; removeCt drops the shown record and moves to a neighbour.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.controller.SingleImageControllerListener;
import com.android.controls.popmenu.PopMenu;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.CuotibenXiangguanweikeActivty;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbBeizhuActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbZsdActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.SpAdapter;
import com.dortavo.yxx.android.dingyuedialog.PayDialogUtils;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.FlowRadioGroup;
import com.dortavo.yxx.android.view.MyScrollView;
import com.dortavo.yxx.android.view.MyScrollView.ScrollViewListener;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.yxx.android.view.highlightguideview.HighLightGuideView;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.ZsdBean;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题详情界面
 *
 */
@SuppressLint("InflateParams")
public class CuotibenXqNewActivity extends BaseActivity {
	/**
	 * Request code handled in onActivityResult: on RESULT_OK the "ts_ct" extra replaces the
	 * ctjDatas entry with the same id.
	 */
	public static final int GLREQUESTCODE = 7;
	private LayoutInflater mInflater;
	private TextView tvSjtjMt;
	private WebView wvCttmZt;
	private TextView tvTitle;
	private Spinner spnCwjb;
	private Spinner spnCwlx;
	private Dialog dlg;
	/**
	 * Record currently shown; refresh, setViewtoData, setSpinnerData, changeTsCt and removeCt all
	 * read it, and it stays null when the list is empty.
	 */
	private Ts_Ctj ts_ct;
	/**
	 * Records behind the pager; page index i shows ctjDatas.get(i), and saves and deletes update
	 * it in place.
	 */
	private List<Ts_Ctj> ctjDatas;
	/**
	 * Options for spnCwlx; spinner position p maps to index p - 1 because position 0 holds a blank
	 * entry.
	 */
	private List<Ts_Cwlx> cwlxDatas;
	private FlowRadioGroup frZsd;
	private LinearLayout llDajx;
	private Button btnMoveToYzw;
	private Button btnDel;
	private LinearLayout llNoData;
	private LinearLayout llBz;
	private TextView tvZsd;
	private TextView tvBz;
	private TextView tvNoData;
	private TextView tvDf;
	private WebView wvJx;
	private LinearLayout llShezhi;

	private TextView tvSjtjZt;

	private TextView tvDajx;
	/**
	 * Analysis HTML from refresh, loaded into wvJx by setViewtoData; "无" when loading failed.
	 */
	private String tmJxUrl;
	/**
	 * Extra HTML for wvCttmMt, filled only when the record has a non-empty getTk_mtsth.
	 */
	private String mtStUrl;
	/**
	 * Answer sheet address chosen in refresh; the empty string means no sheet, and setViewtoData
	 * branches on that.
	 */
	private String dtkUrl;
	/**
	 * Question HTML for wvCttmZt, or "无" when the record has no usable sth.
	 */
	private String tmUrl;
	private LinearLayout layoutShow;
	private Button btnXgxt;
	private Button btnXgwk;
	private PopMenu mMenu;
	private PopMenu menu;
	private Button btnTypeChange;

	private String daUrl;
	
	private LinearLayout llZsd;
	private LinearLayout llCwjb;
	private LinearLayout llCwlx;
	private SimpleDraweeView imgDtk;
	private WebView wvDtk;
	private WebView wvBzDa;
	private MyMaxWebView wvCttmMt;
	/**
	 * Copied from ts_ct in refresh; in setViewtoData, 1 loads dtkUrl into imgDtk and 2 shows the
	 * voice button.
	 */
	private short wjlx;
	/**
	 * Base address from getPjmarkUrl, prefixed to every "/res.do?rt=ksdtk" request built here.
	 */
	private String cturl;
	private ImageView ivCwjb;
	/**
	 * Intent extra that picks the filter passed to queryCtjList when initData queries again.
	 */
	private int type;
	private MyScrollView scrollView;
	private TextView txwCtbMyDa;
	private ImageView voiceDtk;
	/**
	 * Preferences file "znpc_sp"; its "dtkIsCheck" flag, true by default, controls whether imgDtk
	 * may appear.
	 */
	private SharedPreferences spZyse;
	/**
	 * 错误类型下拉框首次选中时不保存
	 */
	private boolean isLxFirst = false;

	/**
	 * 错误级别下拉框首次选中时不保存
	 */
	private boolean isJbFirst = false;

	/**
	 * 已选知识点id
	 */
	private String selectZsdId = "";
	/**
	 * Id from cwjbBeans for the selected spnCwjb row, parsed to a short when saved.
	 */
	private String selectCwjbId = "";
	/**
	 * Id of the selected Ts_Cwlx, or "" for the blank first row.
	 */
	private String selectCwlxId = "";

	/**
	 * 掌握状态
	 */
	private short zt = 0;

	/**
	 * 为ctjDatas也就是错题集合的数目
	 */
	private int count;

	/**
	 * 当前页
	 */
	private int currentPosition;

	/**
	 * 宽度和高度
	 */
	private int width;
	/**
	 * Set to 0 in initView and never changed, so layoutShow gets only a minimum width.
	 */
	private int height;

	/**
	 * MIME type and charset passed to every loadDataWithBaseURL call.
	 */
	private String mimeType = "text/html";
	private String encoding = "utf-8";

	/**
	 * 答案解析是否显示
	 */
	private boolean isShowDa;

	/**
	 * Inflated page views: at least one, at most VIEW_COUNT, shared by all pages.
	 */
	private ArrayList<View> mListViews;
	/**
	 * Its size field is lowered directly by removeCt after a record is deleted.
	 */
	private AwesomePagerAdapter awesomeAdapter;
	private ViewPager awesomePager;

	/**
	 * 整个ViewPager直接显示的页面数量
	 */
	private int VIEW_COUNT = 3;

	/**
	 * 当前页
	 */
	private View currentView;

	/**
	 * 用于菜单
	 */
	private ArrayList<Map<String, Object>> datas;

	/**
	 * 这个用于spinner设置数据
	 */
	private List<CtbTabBean> cwjbBeans = new ArrayList<CtbTabBean>();

	/**
	 * 0开始，每次滑动加减1，用于第一个点击的时候高亮显示
	 */
	private int highIndex = 0;

	/**
	 * Latest vertical scroll offset, handed to the guide view so its highlight follows the
	 * scrolled content.
	 */
	private float scrollY;
	/**
	 * First knowledge-point button built by setZsdData; the guide highlights it once it becomes
	 * visible.
	 */
	private View firstZsdButton;

	/**
	 * The intent's "map" extra, holding "ctjDatas" and "zt" for the first load.
	 */
	private Map<String, Object> typeMap;

	/**
	 * Index into ts_ct.getZsdList() of the last tapped paid item, reused by MyBroadcastReceiver
	 * after payment.
	 */
	private int position = 0;
	
	/**
	 * The "kmh" extra, or "" when the intent has none; passed to PayDialogUtils.checkState.
	 */
	private String mkmh = "";

	/**
	 * Preferences file "ZheZhaoCeng"; its "xiaotixiangqing" flag keeps the guide from showing a
	 * second time.
	 */
	private SharedPreferences zheZhaoJiLv;
	
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver mBroadcastReceiver;

	/**
	 * The message is posted before llDajx becomes visible, so the 100 ms delay lets the scroll to
	 * tvDajx happen after that change.
	 */
	private Handler dajxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Scrolls so that tvDajx sits at the top of the current page's scroll view.
			scrollView.scrollTo(0, tvDajx.getTop());
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler zhezhaoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			boolean guideShown = zheZhaoJiLv.getBoolean("xiaotixiangqing", false);
			// 未显示过遮罩层
			if (!guideShown) {
				String kmh = ts_ct.getKmh();
				if (LoginUser.isGzs() && (kmh.equals("02") || kmh.equals("05") || kmh.equals("06") || kmh.equals("09") || kmh.equals("18") || kmh.equals("19"))) {
					if (ZnpcApplication.showTfb) {
						HighLightGuideView.builder(CuotibenXqNewActivity.this).addHighLightGuidView(firstZsdButton, R.drawable.click_me_uppoint3).setHighLightStyle(2).setFragmentPosition(highIndex).setScrollY(scrollY).show();
						zheZhaoJiLv.edit().putBoolean("xiaotixiangqing", true).commit();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// has to follow it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_xq);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cuotiben_title);
		// Loaded before initData, because the page-scroll guide handler reads this preference.
		zheZhaoJiLv = this.getSharedPreferences("ZheZhaoCeng", Context.MODE_PRIVATE);
		initData();
		initTitle();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData; the dialog and popup are also dismissed so they
		// do not outlive the window.
		unregisterReceiver(mBroadcastReceiver);
		if (dlg != null) {
			dlg.dismiss();
		}
		if (mMenu != null){
			mMenu.window.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 返回时setResult(1)并关闭页面
	 */
	@Override
	public void onBackPressed() {
		// Both the hardware back key and the title back button end here, so the caller gets result
		// code 1 with an empty Intent either way.
		setResult(1, new Intent());
		finish();
	}

	private void initData() {
		// initData runs again whenever the menu switches zt, so the earlier receiver is removed
		// first and only one stays registered.
		if (mBroadcastReceiver != null) unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PaySuccessBroadcastReceiver");
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		// The intent must carry extras with "type"; getExtras is used without a null check.
		type = getIntent().getExtras().getInt("type");
		if (getIntent().hasExtra("kmh")){
			mkmh = getIntent().getExtras().getString("kmh");
		}
		// Only case 1 of the query switch uses this value.
		final String testh = getIntent().getExtras().getString("testh");
		// execute holds the network calls and doResult updates the views with their results.
		new ProgressExecutor<Void>(this, false, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
				// The raw address from the service is normalized through AppMethod before use.
				cturl = AppMethod.getPjmarkUrl(cturl);
				String kmh = AppMethod.getKmh(CuotibenXqNewActivity.this);
				String ksh = AppMethod.getKsh(CuotibenXqNewActivity.this);;
				// An explicit "kmh" extra, or type 8, overrides the subject stored in AppMethod.
				if(type==8||getIntent().hasExtra("kmh")){
					kmh = getIntent().getStringExtra("kmh");
				}
				// wvCttmMt is null only until initView first runs, so the first load takes the
				// list and zt from the intent map. Later loads, started by the zt menu, query the
				// service.
				if (wvCttmMt == null){
					typeMap = (Map<String, Object>) getIntent().getExtras().get("map");
					ctjDatas = (List<Ts_Ctj>) typeMap.get("ctjDatas");
					zt = (Short) typeMap.get("zt");
				}else{
					// Each type fills a different filter slot of queryCtjList: 1 a source of 1
					// plus testh, 2 a zsdh, 3 a cwlx_id, 4 a cwjb, and 5 replaces zt with the
					// "zwzt" extra. Types 6 and 8 send the same query, and an unlisted type leaves
					// ctjDatas unchanged.
					switch (type) {
					case 0:
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zt, null, null, null);
						break;
					case 1:
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short) 1, testh, null, zt, null, null, null);
						break;
					case 2:
						String zsdh = getIntent().getExtras().getString("zsdh");
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zt, null, zsdh, null);
						break;
					case 3:
						String cwlx_id = getIntent().getExtras().getString("cwlx_id");
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, cwlx_id, zt, null, null, null);
						break;
					case 4:
						short cwjb = getIntent().getExtras().getShort("cwjb");
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zt, cwjb, null, null);
						break;
					case 5:
						short zwzt = getIntent().getExtras().getShort("zwzt");
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zwzt, null, null, null);
						break;
					case 6:
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short) 3, null, null, zt, null, null, null);
						break;
					case 7:
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short) 4, null, null, zt, null, null, null);
						break;
					case 8:
						ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short) 3, null, null, zt, null, null, null);
					break;
					}
				}
				//获取错题类型列表
				cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh, ksh);
				return null;
			}

			@Override
			@SuppressLint("ResourceAsColor")
			public void doResult(Void t) {
				if (cwlxDatas != null && !cwlxDatas.isEmpty()) {
				}
				// A null result becomes an empty list, so count, initPage and the size checks can
				// run without null checks.
				if (ctjDatas == null || ctjDatas.size() == 0) {
					ctjDatas = new ArrayList<Ts_Ctj>();
				} else {
					
					ts_ct = ctjDatas.get(0);
					// isLxFirst is raised only when the record has a cwlx, and isJbFirst always.
					// Both make the listener skip the selection callback that setSpinnerData's
					// setSelection triggers.
					if (ts_ct.getCwlx() != null && ts_ct.getCwlx().length() > 0) {
						isLxFirst = true;
					}
					isJbFirst = true;
				}
				// Page numbers in the title are 1-based, so the first page is 1.
				currentPosition = 1;
				count = ctjDatas.size();
				getMenuDatas();
				initPage();
				// The title's right button shows the current zt: 0 or 1 picks the text, and other
				// values leave it unchanged.
				if (zt == 0) {
					btnTypeChange.setText("未掌握");
				} else if (zt == 1) {
					btnTypeChange.setText("已掌握");
				}
			}
		}.start();

	}

	/**
	 * 要显示的菜单内容
	 */
	public void getMenuDatas() {
		if (datas != null) {
			// The list is reused and cleared on later calls, so repeated loads do not stack
			// labels.
			datas.clear();
		} else {
			datas = new ArrayList<Map<String, Object>>();
		}

		for (Ts_Ctj ct : ctjDatas) {
			String stMc = "";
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
	};

	private void initTitle() {
		Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
		tvTitle.setText("0/0");
		btnTypeChange = (Button) findViewById(R.id.btn_ctbxq_right);
	}



	/**
	 * Creates min(count, VIEW_COUNT) page views, plus one view when count is 0. For example, count
	 * 2 gives two views and count 10 gives three, reused as page index modulo 3. The adapter still
	 * reports count pages, so with 0 records no page shows, but the lone view still lets initView
	 * bind the fields.
	 */
	private void initPage() {
		mListViews = new ArrayList<View>();
		// 赋予一个容量，如果是全部错题，就显示对应的个数大于显示的个数，小于显示的个数就有几个显示几个
		mInflater = getLayoutInflater();
		if (count <= VIEW_COUNT) {
			if (count == 0) {
				View view = mInflater.inflate(R.layout.cuotiben_xq_new_item, null);
				mListViews.add(view);
			} else {
				for (int i = 0; i < count; i++) {
					View view = mInflater.inflate(R.layout.cuotiben_xq_new_item, null);
					mListViews.add(view);
				}
			}
		} else {
			for (int i = 0; i < VIEW_COUNT; i++) {
				View view = mInflater.inflate(R.layout.cuotiben_xq_new_item, null);
				mListViews.add(view);
			}
		}
		awesomeAdapter = new AwesomePagerAdapter(mListViews, count);
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
		awesomeAdapter.notifyDataSetChanged();
		// "xueyePosition" opens the pager on that page; ts_ct and currentPosition are set to match
		// before binding.
		if (getIntent().hasExtra("xueyePosition")) {
			int position = getIntent().getIntExtra("xueyePosition", 0);
			awesomePager.setCurrentItem(position);
			currentPosition = position + 1;
			if(ctjDatas!=null&&!ctjDatas.isEmpty()){
			ts_ct = ctjDatas.get(currentPosition - 1);
			}else{
				ts_ct=null;
			}
			// Reads the view by position modulo VIEW_COUNT, the same slot instantiateItem uses.
			currentView = awesomeAdapter.getViewForPosition(position);
			initView(currentView);
			if (ts_ct != null) {
				// Raising both flags before refresh and setSpinnerData keeps the programmatic
				// selections from being saved back.
				isLxFirst = true;
				isJbFirst = true;
				refresh();
				setSpinnerData();
			}

		} else {
			currentView = awesomeAdapter.getViewForPosition(0);
			initView(currentView);
			if (ts_ct != null) {
				isLxFirst = true;
				isJbFirst = true;
				refresh();
				setSpinnerData();
			}
		}

		// 未掌握时显示移至已掌握按钮
		if (zt == 0) {
			btnMoveToYzw.setVisibility(View.VISIBLE);
		} else if (zt == 1) {
			btnMoveToYzw.setVisibility(View.GONE);
		}
		// Records opened with "isFromXueye" hide the settings panel and the zt switch.
		if (getIntent().hasExtra("isFromXueye")) {
			llShezhi.setVisibility(View.GONE);
			btnTypeChange.setVisibility(View.GONE);
		} else {
			llShezhi.setVisibility(View.VISIBLE);
			btnTypeChange.setVisibility(View.VISIBLE);
		}
		// An empty list swaps the scroll view for the no-data message, worded by zt.
		if (ctjDatas.size() == 0) {
			if (zt == 0) {
				tvNoData.setText("该分类没有未掌握错题\n看看其他的吧");
			} else {
				tvNoData.setText("该分类没有已掌握错题\n看看其他的吧");
			}
			llNoData.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		} else {
			llNoData.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
		btnXgwk.setVisibility(View.GONE);
		// initPage runs on every reload, so old listeners are cleared first to avoid stacking
		// them.
		awesomePager.clearOnPageChangeListeners();
		awesomePager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 如果当前页比滑动后的页面靠后，高亮项减少一个（向左）
				if (currentPosition > position + 1) {
					highIndex--;
				} else { // 不然就++
					highIndex++;
				}
				Log.i("TAG","count=" + count);
				currentPosition = position + 1;
				Log.i("TAG","position=" + position);
				// Guards against indexes past the list after a deletion has shrunk count.
				if (position < count) {
					ts_ct = ctjDatas.get(position);
					// For example, page index 4 reuses view slot 1, since 4 % 3 = 1. initView then
					// points every widget field at that view before refresh fills it.
					currentView = awesomeAdapter.getViewForPosition(position% VIEW_COUNT);
					initView(currentView);

					if (ts_ct != null) {
						isLxFirst = true;
						isJbFirst = true;
						tvTitle.setText(currentPosition + "/"
								+ ctjDatas.size());
						refresh();
						setSpinnerData();
						// 未掌握时显示移至已掌握按钮
						if (zt == 0) {
							btnMoveToYzw.setVisibility(View.VISIBLE);
						} else if (zt == 1) {
							btnMoveToYzw.setVisibility(View.GONE);
						}
					}
				}

				if (getIntent().hasExtra("isFromXueye")) {
					llShezhi.setVisibility(View.GONE);
					btnTypeChange.setVisibility(View.GONE);
				} else {
					llShezhi.setVisibility(View.VISIBLE);
					btnTypeChange.setVisibility(View.VISIBLE);
				}
				if (ctjDatas.size() == 0) {
					if (zt == 0) {
						tvNoData.setText("该分类没有未掌握错题\n看看其他的吧");
					} else {
						tvNoData.setText("该分类没有已掌握错题\n看看其他的吧");
					}
					llNoData.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				} else {
					llNoData.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
				}
				btnXgwk.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Fills both spinners and the knowledge-point text for ts_ct. Example: cwlxDatas with ids "a"
	 * and "b" and a record cwlx of "b" give the items blank, a's name, b's name, with selection 2.
	 */
	private void setSpinnerData() {

		if (ts_ct == null)return;
		int i = 0;
		int selection = 0;
		// One slot larger than cwlxDatas to hold the blank first item.
		String[] lxItems = new String[cwlxDatas.size() + 1];
		lxItems[i++] = "";
		for (Ts_Cwlx cwlx : cwlxDatas) {
			if (ts_ct.getCwlx() != null && ts_ct.getCwlx().equals(cwlx.getId())) {
				selection = i;
			}
			lxItems[i++] = cwlx.getMc();
		}
		SpAdapter lxAdapter = new SpAdapter(this, lxItems);// 以上返回的lxname
		spnCwlx.setAdapter(lxAdapter);
		spnCwlx.setSelection(selection);

		String[] jbItems = new String[] { "轻微", "一般", "严重", "0分", "未定义" };
		// The ids follow the order of jbItems, so the listener maps a row back to its id: row 4
		// ("未定义") gives "0".
		cwjbBeans.add(new CtbTabBean("1", jbItems[0], null, null, null, false));
		cwjbBeans.add(new CtbTabBean("2", jbItems[1], null, null, null, false));
		cwjbBeans.add(new CtbTabBean("3", jbItems[2], null, null, null, false));
		cwjbBeans.add(new CtbTabBean("4", jbItems[3], null, null, null, false));
		cwjbBeans.add(new CtbTabBean("0", jbItems[4], null, null, null, false));
		
		SpAdapter jbAdapter = new SpAdapter(this, jbItems);
		spnCwjb.setAdapter(jbAdapter);
		// cwjb 1 to 4 select rows 0 to 3, and 0 selects the last row; a value above 5 gives a row
		// the adapter lacks.
		if (ts_ct.getCwjb() != 0) {
			spnCwjb.setSelection(((int) ts_ct.getCwjb()) - 1);
		} else {
			spnCwjb.setSelection(4);
		}
		
		// Joins the knowledge-point ids with commas, for example "k1" and "k2" become "k1,k2", the
		// format changeTsCt splits again.
		if (ts_ct.getZsdList() != null) {
			String lin = "";
			String selectZsdName = "";
			selectZsdId = "";
			for (ZsdBean zsd : ts_ct.getZsdList()) {
				selectZsdId += lin + zsd.getZsdh();
				selectZsdName += lin + zsd.getMc();
				lin = ",";
			}
			tvZsd.setText(selectZsdName);
		}
	}

	/**
	 * Points every widget field at the views inside the given page, except llNoData and tvNoData,
	 * which come from the activity layout. Reaching the fields of another page requires calling
	 * this first.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View view) {
		// 加载无数据，和ScrollView
		llNoData = (LinearLayout) findViewById(R.id.ll_loaderror);
		tvNoData = (TextView) findViewById(R.id.tv_loaderror);
		scrollView = (MyScrollView) view.findViewById(R.id.sv_ctbxq);

		tvSjtjMt = (TextView) view.findViewById(R.id.tv_ctbxq_sjtm_mt);
		wvCttmMt = (MyMaxWebView) view.findViewById(R.id.wv_ctbxq_tm_mt);
		tvSjtjZt = (TextView) view.findViewById(R.id.tv_ctbxq_sjtm_zt);
		wvCttmZt = (WebView) view.findViewById(R.id.wv_ctbxq_tm_zt);
		// Exposes this activity to page scripts as "ctb", so HTML loaded here can call jumpToImg.
		wvCttmZt.addJavascriptInterface(this, "ctb");
		wvCttmZt.getSettings().setJavaScriptEnabled(true);
		wvCttmZt.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The scroll listener is attached once the question page has loaded. Each scroll
				// that leaves firstZsdButton visible requests the guide.
				scrollView.setScrollViewListener(new ScrollViewListener() {
					@Override
					public void onScrollChanged(int x, int y, int oldx, int oldy) {
						scrollY = y;
						final Rect scrollBounds = new Rect();
						scrollView.getHitRect(scrollBounds);
						if (firstZsdButton != null && firstZsdButton.getLocalVisibleRect(scrollBounds)) {
							// Dropping the pending message before posting a new one means a burst
							// of scrolling sends one guide request, 100 ms after the last scroll.
							if (zhezhaoHandler.hasMessages(1))
								zhezhaoHandler.removeMessages(1);
							zhezhaoHandler.sendEmptyMessageDelayed(1, 100);
						}
					}
				});
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}
		});

		// 答案解析
		llDajx = (LinearLayout) view.findViewById(R.id.ll_cuotiben_dajx);
		wvBzDa = (WebView) view.findViewById(R.id.wv_ctbxq_da);
		wvJx = (WebView) view.findViewById(R.id.wv_ctbxq_jx);
		wvDtk = (WebView) view.findViewById(R.id.wv_ctbxq_dtk);
		tvDf = (TextView) view.findViewById(R.id.tv_cuotiben_df);
		frZsd = (FlowRadioGroup) view.findViewById(R.id.rg_cuotiben_zsd);
		imgDtk = (SimpleDraweeView) view.findViewById(R.id.img_ctbxq_dtk);
		
		txwCtbMyDa = (TextView) view.findViewById(R.id.tv_ctbxq_my_da);
		voiceDtk =	(ImageView) view.findViewById(R.id.iv_ctbxq_dtk_voice);
		
		// Images are shown only for non-objective records (getKgt not 1) when the setting allows
		// it; objective answers go to txwCtbMyDa instead.
		boolean dtkIsCheck = spZyse.getBoolean("dtkIsCheck", true);
		//判断设置中是否显示答题卡
		if (dtkIsCheck && ts_ct != null && ts_ct.getKgt() != 1) {
			imgDtk.setVisibility(View.VISIBLE);
			txwCtbMyDa.setVisibility(View.GONE);
		} else {
			imgDtk.setVisibility(View.GONE);
		}

		tvDajx = (TextView) view.findViewById(R.id.tv_ctbxq_dajx);

		layoutShow = (LinearLayout) view.findViewById(R.id.layout_show);
		WindowManager wm = this.getWindowManager();
		// Screen width becomes layoutShow's minimum width; setViewtoData sets it to 0 for lylb 3
		// and back to this value otherwise.
		width = wm.getDefaultDisplay().getWidth();
		height = 0;
		layoutShow.setMinimumWidth(width);
		layoutShow.setMinimumHeight(height);

		btnXgxt = (Button) view.findViewById(R.id.btn_ctbxq_xgxt);
		btnXgxt.setVisibility(View.GONE);
		btnXgwk = (Button) view.findViewById(R.id.btn_ctbxq_xgwk);

		llShezhi = (LinearLayout) view.findViewById(R.id.ll_cuotiben_xq_shezhi);
		llZsd = (LinearLayout) view.findViewById(R.id.ll_ctb_xq_zsd);
		llCwjb = (LinearLayout) view.findViewById(R.id.ll_ctb_xq_cwjb);
		llCwlx = (LinearLayout) view.findViewById(R.id.ll_ctb_xq_cwlx);
		llBz = (LinearLayout) view.findViewById(R.id.ll_ctb_xq_bz);
		
		tvZsd = (TextView) view.findViewById(R.id.tv_ctb_xq_show_zsd);
		tvBz = (TextView) view.findViewById(R.id.tv_ctb_xq_show_bz);
		spnCwjb = (Spinner) view.findViewById(R.id.spn_ctb_xq_show_cwjb);
		ivCwjb = (ImageView) view.findViewById(R.id.iv_ctb_xq_show_cwjb);
		spnCwlx = (Spinner) view.findViewById(R.id.spn_ctb_xq_show_cwlx);
		btnMoveToYzw = (Button) view.findViewById(R.id.btn_ctb_move_yzw);
		btnDel = (Button) view.findViewById(R.id.btn_ctb_del);

		// Listeners are attached to the views just looked up, so this call must follow the
		// lookups.
		initListener();
	}

	private void initListener() {
		btnXgwk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CuotibenXqNewActivity.this, CuotibenXiangguanweikeActivty.class);
				intent.putExtra("ts_ct", ts_ct);
				startActivity(intent);
			}
		});

		/**
		 * 答案解析点击事件
		 */
		tvDajx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the analysis panel; when opening it, the handler then scrolls to its
				// heading.
				isShowDa = !isShowDa;
				if (isShowDa) {
					dajxHandler.sendEmptyMessageDelayed(1, 100);
					llDajx.setVisibility(View.VISIBLE);
				} else {
					llDajx.setVisibility(View.GONE);
				}
			}
		});

		imgDtk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the answer sheet address and sth in PhotoShowActivity.
				String xth = ts_ct.getSth();
				Intent intent = new Intent();
				// 将地址传到PhotoShowActivity当中进行显示
				intent.putExtra("url", dtkUrl);
				intent.putExtra("xth", xth);
				intent.setClass(CuotibenXqNewActivity.this, PhotoShowActivity.class);
				startActivity(intent);
			}
		});

		// 删除点击事件
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion asks for confirmation first. Only a deleteCtj result of 1 removes the
				// record from the pager; any other value shows a failure toast.
				if (ts_ct != null) {
					DialogAction okAction = new DialogAction() {
						@Override
						public boolean action() {
							ProgressExecutor<Integer> deleteCwlx = new ProgressExecutor<Integer>(CuotibenXqNewActivity.this, false, R.drawable.progress_bar_loading) {
								@Override
								public Integer execute() throws Exception {
									return ClientFactory.createService(XsCtjService.class).deleteCtj(ts_ct.getId());
								}

								@Override
								public void doResult(Integer t) {
									if (t == 1) {
										removeCt("已删除所有错题");
									} else {
										DialogUtils.showShortToast(CuotibenXqNewActivity.this, "删除失败！");
									}
								}
							};
							deleteCwlx.start();
							return true;
						}
					};
					dlg = DialogUtils.showConfirmDialog(CuotibenXqNewActivity.this, "提示", "您是否要删除该错题？", okAction);
				}
			}
		});

		// Row 0 picks zt 0 and any other row picks 1. Choosing the current state returns early,
		// leaving the menu open; otherwise initData reloads the list with the new zt.
		final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					if (zt == 0) {
						return;
					}
					zt = 0;
				} else {
					if (zt == 1) {
						return;
					}
					zt = 1;
				}
				initData();
				mMenu.closeMenu();
			}
		};

		btnTypeChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Map<String, Object>> mTimeXialaDatas = new ArrayList<Map<String, Object>>();
				Map<String, Object> mapWzw = new HashMap<String, Object>();
				mapWzw.put("key", "未掌握");
				mTimeXialaDatas.add(mapWzw);
				Map<String, Object> mapYzw = new HashMap<String, Object>();
				mapYzw.put("key", "已掌握");
				mTimeXialaDatas.add(mapYzw);
				int w = AppMethod.getWidthandHeight(CuotibenXqNewActivity.this)[0];
				// A new popup sized to the screen width is created on each tap and toggled against
				// the button.
				mMenu = new PopMenu(v, CuotibenXqNewActivity.this, mTimeXialaDatas, clickListener, w);// 弹出滑动
				mMenu.changPopState(v);
			}
		});
		
		llZsd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Knowledge points and cwlx can be edited only on lylb 3 records; cwjb has no such
				// check.
				if (ts_ct == null || ts_ct.getLylb() != 3)
					return;
					
				Intent intent = new Intent(CuotibenXqNewActivity.this, CtbZsdActivity.class);
				intent.putExtra("zsdId", selectZsdId);
				intent.putExtra("zsdMc", tvZsd.getText().toString());
				// Request code 11; onActivityResult reads "zsdMc" and "zsdId" back.
				startActivityForResult(intent, 11);
			}
		});
		
		llCwjb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spnCwjb.performClick();
			}
		});
		
		llCwlx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ts_ct == null || ts_ct.getLylb() != 3)
					return;
				spnCwlx.performClick();
			}
		});

		spnCwjb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions outside cwjbBeans.
				if (position < 0 || position >= cwjbBeans.size())
					return;

				CtbTabBean tabBean = cwjbBeans.get(position);
				selectCwjbId = tabBean.getId();
				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setTextColor(getResources().getColor(R.color.gray_9));
				tv.setTextSize(18);
				tv.setGravity(Gravity.RIGHT);
				// The first callback after a rebind comes from setSpinnerData's setSelection, so
				// it only clears the flag. Later ones are user choices and save the parsed level.
				if (isJbFirst) {
					isJbFirst = false;
				} else {
					changeTsCt(null, Short.valueOf(selectCwjbId), null, null, null, false);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectCwjbId = "";
			}
		});

		spnCwlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The valid range is one larger than cwlxDatas because of the blank row at
				// position 0.
				if (position < 0 || position >= cwlxDatas.size() + 1)
					return;

				if (position == 0) {
					selectCwlxId = "";
				} else {
					selectCwlxId = cwlxDatas.get(position - 1).getId();
				}
				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setTextColor(getResources().getColor(R.color.gray_9));
				tv.setTextSize(18);
				tv.setGravity(Gravity.RIGHT);
				// Same first-callback skip as for cwjb; choosing the blank row saves an empty
				// cwlx.
				if (isLxFirst) {
					isLxFirst = false;
				} else {
					changeTsCt(null, null, selectCwlxId, null, null, false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectCwlxId = "";
			}
		});
		
		llBz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CuotibenXqNewActivity.this, CtbBeizhuActivity.class);
				intent.putExtra("beizhu", tvBz.getText().toString());
				// Request code 10; the returned "beizhu" is shown and saved.
				startActivityForResult(intent, 10);
			}
		});

		btnMoveToYzw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing zwzt 1 makes changeTsCt remove the record from this list once the save
				// succeeds.
				changeTsCt((short) 1, null, null, null, null, false);
			}
		});
	}

	/**
	 * The execute step computes mtStUrl, tmUrl, daUrl, tmJxUrl, dtkUrl and wjlx for ts_ct, and can
	 * also reload ts_ct with score data. doResult then renders everything through setViewtoData,
	 * and objective records may also get myUrl in txwCtbMyDa.
	 */
	private void refresh() {
		ProgressExecutor<Void> getTmDtkJx = new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading) {
			private String myUrl = null;
			@Override
			public Void execute() throws Exception {
				// 如果tk_mtsth不为空，获取显示在wvCttmMt中的题目
				if (ts_ct != null) {
					if (ts_ct.getTk_mtsth() != null && !ts_ct.getTk_mtsth().isEmpty()) {
						mtStUrl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(ts_ct.getTk_mtsth());
						mtStUrl = AppMethod.replaceHtmlImageURL(mtStUrl);
					}
					// 全体得分率为0时重新获取
					if (!getIntent().hasExtra("isFromXueye") && ts_ct.getQtdfl() == 0) {
						ts_ct = ClientFactory.createService(XsCtjService.class).queryCtjDfl(ts_ct);
					}
					String sth = "";
					// lylb 4 records use their own sth and others use getTk_sth; "isFromXueye"
					// always uses getTk_sth.
					if (ts_ct.getLylb() == 4) {
						sth = ts_ct.getSth();
					} else {
						sth = ts_ct.getTk_sth();
					}
					if (getIntent().hasExtra("isFromXueye")) {
						sth = ts_ct.getTk_sth();
					}
					// 判断sth是否为Null或者为空的
					if (!(Utils.isEmpty(sth) || "null".equals(sth))) {
						// The three returned HTML strings are question, answer and analysis, in
						// that order.
						String[] urlDatas = ClientFactory.createService(Ts_ZxlxService.class).getStDaAndJxHtml(sth);
						String url0 = urlDatas[0];
						String url1 = urlDatas[1];
						String url2 = urlDatas[2];

						url0 = PictureUtils.convertHtmlImage(url0);
						url1 = PictureUtils.convertHtmlImage(url1);
						url2 = PictureUtils.convertHtmlImage(url2);
						tmUrl = url0;
						// The answer HTML gets a leading space before it is stored.
						daUrl = " " + url1;
						tmJxUrl = url2;
					} else {
						tmUrl = "无";
						daUrl = "无";
					}

					if (ts_ct.getKgt() == 1) {
						if (ts_ct.getZdda() != null) {
							myUrl = " &nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
						} else {
							myUrl = " &nbsp;&nbsp;没有答案，怪我咯~~<br>";
						}

					}

					String xth = ts_ct.getSth();
					String testh = ts_ct.getLyh();
					String kmh = ts_ct.getKmh();
					String ksh = AppMethod.getKsh(CuotibenXqNewActivity.this);

					String dtk = ts_ct.getDtk();
					wjlx = ts_ct.getWjlx();

					// A stored dtk other than "" or "无" is resolved through resdoImageURL.
					// Otherwise objective records get a generated ksdtk request, and the rest get
					// "", meaning no sheet.
					if (dtk != null && !dtk.equals("") && !dtk.equals("无")) {
						dtkUrl = AppMethod.resdoImageURL(dtk);
					} else {
						if (ts_ct.getKgt() == 1) { // 客观题
							dtkUrl = cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh=" + ksh;
						} else {
							dtkUrl = "";
						}
					}
				}
				return null;
			}

			@Override
			public void doException(Exception ex) {
				Log.i("TAG", "", ex);
				DialogUtils.showShortToast(CuotibenXqNewActivity.this, "操作失败！");
				mtStUrl = "无";
				tmUrl = "无";
				daUrl = "无";
				tmJxUrl = "无";
				dtkUrl = "";
				setViewtoData();
			}

			@Override
			public void doResult(Void t) {
				setViewtoData();
				// For objective records outside "isFromXueye", myUrl, when set, replaces the
				// answer sheet view with plain text.
				if (!getIntent().hasExtra("isFromXueye") && ts_ct.getKgt() == 1) {
					if (myUrl != null){
						txwCtbMyDa.setVisibility(View.VISIBLE);
						txwCtbMyDa.setText(Html.fromHtml(myUrl));
						wvDtk.setVisibility(View.GONE);
					}
				}
			}
		};
		getTmDtkJx.start();
	}
	

	/**
	 * 将拿到的数据填充加载
	 */
	public void setViewtoData() {
		// Renders the strings prepared by refresh into the views of the current page. The layout
		// depends on lylb, kgt, whether dtkUrl is empty, wjlx and the "isFromXueye" extra.
		boolean dtkIsCheck = spZyse.getBoolean("dtkIsCheck", true);
		// The voice button starts hidden, and only the wjlx 2 branch shows it again.
		voiceDtk.setVisibility(View.GONE);
		//判断设置中是否显示答题卡
		if (dtkIsCheck && ts_ct != null && ts_ct.getKgt() != 1) {
			imgDtk.setVisibility(View.VISIBLE);
			txwCtbMyDa.setVisibility(View.GONE);
		} else {
			imgDtk.setVisibility(View.GONE);
		}
		if (!ctjDatas.isEmpty()&&ts_ct!=null) {
			tvTitle.setText(currentPosition + "/" + ctjDatas.size());
			if (!"".equals(ts_ct.getMemo()) && ts_ct.getMemo() != null) {
				tvBz.setText(ts_ct.getMemo());
			} else {
				tvBz.setText("");
			}
			btnXgwk.setVisibility(View.GONE);
			// 自拍错题不显示答案解析
			if (ts_ct.getLylb() == 3) {
				btnXgwk.setVisibility(View.GONE);
				btnXgxt.setVisibility(View.GONE);
				wvCttmMt.setVisibility(View.GONE);
				wvCttmZt.setVisibility(View.VISIBLE);
				tvSjtjMt.setVisibility(View.VISIBLE);
				tvSjtjZt.setVisibility(View.VISIBLE);
				llDajx.setVisibility(View.GONE);
				tvDajx.setVisibility(View.GONE);
				layoutShow.setMinimumWidth(0);
				layoutShow.setMinimumHeight(0);
			} else {
				wvCttmZt.setVisibility(View.VISIBLE);
				tvSjtjZt.setVisibility(View.VISIBLE);
				if (isShowDa) {
					llDajx.setVisibility(View.VISIBLE);
				} else {
					llDajx.setVisibility(View.GONE);
				}
				tvDajx.setVisibility(View.VISIBLE);
				tvSjtjZt.setVisibility(View.VISIBLE);
				layoutShow.setMinimumWidth(width);
				layoutShow.setMinimumHeight(height);

				if (ts_ct.getTk_mtsth() != null && !ts_ct.getTk_mtsth().isEmpty()) {
					wvCttmMt.setVisibility(View.VISIBLE);
					// The extra question view is capped at half the screen height.
					wvCttmMt.setMaxHeight(this.getWindowManager().getDefaultDisplay().getHeight() / 2);
					wvCttmMt.loadDataWithBaseURL("", "<br>" + mtStUrl + "<br>", mimeType, encoding, "");
				} else {
					wvCttmMt.setVisibility(View.GONE);
				}

				wvCttmZt.loadDataWithBaseURL("", "<br>" + tmUrl + "<br>", mimeType, encoding, "");
				wvBzDa.loadDataWithBaseURL("", "<br>" + daUrl + "<br>", mimeType, encoding, "");
				wvJx.loadDataWithBaseURL("", "<br>" + tmJxUrl + "<br>", mimeType, encoding, "");
			}

			// 显示分值和得分率
			if (ts_ct.getLylb() == 1) {
				// Rates are fractions multiplied by 100 before formatting, for example 0.5 gives
				// 50.
				String zsdPy = "本题满分" + ts_ct.getMfval() + "分，你的得分率是" + AppMethod.get2decimal(ts_ct.getDfl() * 100) + "%，班级平均得分率是" + AppMethod.get2decimal(ts_ct.getBdfl() * 100) + "%,全体得分率是" + AppMethod.get2decimal(ts_ct.getQtdfl() * 100) + "%";
				tvDf.setText(zsdPy);
			}
			// With no answer sheet, the answer shows as text, or a ksdtk page is loaded for
			// non-objective lylb 1 records and "isFromXueye" records.
			if (("").equals(dtkUrl)) { // 没有答题卡
				// 不是从学业进入
				if (!getIntent().hasExtra("isFromXueye")) {
					if (ts_ct.getLylb() == 1) {
						// 客观题
						if (ts_ct.getKgt() == 1) {
							if (ts_ct.getZdda() != null) {
								daUrl = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
							} else {
								daUrl = "<br>&nbsp;&nbsp;没有答案，怪我咯？<br>";
							}
							txwCtbMyDa.setVisibility(View.VISIBLE);
							txwCtbMyDa.setText(Html.fromHtml(daUrl));
							wvDtk.setVisibility(View.GONE);
						} else {
							txwCtbMyDa.setVisibility(View.VISIBLE);
							wvDtk.setVisibility(View.VISIBLE);
							String xth = ts_ct.getSth();
							String testh = ts_ct.getLyh();
							String kmh = ts_ct.getKmh();
							String ksh = AppMethod.getKsh(this);
							wvDtk.loadUrl((cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh=" + ksh));
						}
					} else {
						if (ts_ct.getZdda() != null) {
							daUrl = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
						} else {
							daUrl = "<br>&nbsp;&nbsp;没有答案，怪我咯？<br>";
						}
						if (ts_ct.getBzda() != null) {
							// The local daUrl shadows the field: wvBzDa gets Bzda, while the field
							// keeps the Zdda text for txwCtbMyDa.
							String daUrl = ts_ct.getBzda() + "<br>";
							wvBzDa.loadDataWithBaseURL("", daUrl, mimeType, encoding, "");
						} else {
							String daUrl = "还没有答案哦~<br>";
							wvBzDa.loadDataWithBaseURL("", daUrl, mimeType, encoding, "");
						}
						txwCtbMyDa.setVisibility(View.VISIBLE);
						txwCtbMyDa.setText(Html.fromHtml(daUrl));
						wvDtk.setVisibility(View.GONE);
					}
				} else {
					// 从学业进入
					if (ts_ct.getKgt() == 1) {
						wvDtk.setVisibility(View.GONE);
						txwCtbMyDa.setVisibility(View.VISIBLE);
						txwCtbMyDa.setText(" " + ts_ct.getZdda());
					} else {
						txwCtbMyDa.setVisibility(View.GONE);
						wvDtk.setVisibility(View.VISIBLE);
						String xth = ts_ct.getSth();
						String testh = ts_ct.getLyh();
						String kmh = ts_ct.getKmh();
						String ksh = AppMethod.getKsh(this);
						wvDtk.loadUrl((cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh=" + ksh));
					}
				}
			} else {
				// 不是从学业进入
				if (!getIntent().hasExtra("isFromXueye")) {
					// 试卷错题
					if (ts_ct.getLylb() == 1) {
						// 客观题
						if (ts_ct.getKgt() == 1) {
							if (ts_ct.getZdda() != null) {
								daUrl = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
							} else {
								daUrl = "<br>&nbsp;&nbsp;没有答案，怪我咯？<br>";
							}
							txwCtbMyDa.setVisibility(View.VISIBLE);
							txwCtbMyDa.setText(Html.fromHtml(daUrl));
							wvDtk.setVisibility(View.GONE);
						} else {
							txwCtbMyDa.setVisibility(View.GONE);
							wvDtk.setVisibility(View.VISIBLE);
							String xth = ts_ct.getSth();
							String testh = ts_ct.getLyh();
							String kmh = ts_ct.getKmh();
							String ksh = AppMethod.getKsh(this);
							wvDtk.loadUrl((cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh=" + ksh));
						}
					} else if (ts_ct.getLylb() == 3) {// 自拍错题
						// The image is wrapped in a div whose click calls window.ctb.jumpToImg,
						// sized to a quarter of the screen height, and replaces the question HTML
						// in wvCttmZt.
						String url = "<div style='text-align:center;width:100%' onclick='window.ctb.jumpToImg();'><img src='" + dtkUrl + "' style='height:" + this.getWindowManager().getDefaultDisplay().getHeight() / 4 + "px;'/></div>";
						wvCttmZt.loadDataWithBaseURL("", url, mimeType, encoding, "");
					} else {
						// wjlx 1 loads the sheet as an image, wjlx 2 shows a voice button, and
						// other values show the answer text.
						if (wjlx == 1) {
							ImageLoader.loadImage(imgDtk, dtkUrl, new SingleImageControllerListener(imgDtk));
						} else if(wjlx==2){
							imgDtk.setVisibility(View.GONE);
							txwCtbMyDa.setVisibility(View.GONE);
							voiceDtk.setVisibility(View.VISIBLE);
							
							voiceDtk.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The audio address gets the logged-in user's token through
									// genSsoUrl before it is played.
									String url = Utils.genSsoUrl(dtkUrl, ClientLoginUser.user.getUser().getToken());
									Log.e("push", "after url:"+url);
									ChatUntils.playMusic(url,0);
								}
							});
							
						}else{
							if (ts_ct.getZdda() != null) {
								daUrl = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
							} else {
								daUrl = "<br>&nbsp;&nbsp;没有答案，怪我咯~~<br>";
							}
							if (ts_ct.getBzda() != null) {
								String daUrl = ts_ct.getBzda() + "<br>";
								wvBzDa.loadDataWithBaseURL("", daUrl, mimeType, encoding, "");
							} else {
								String daUrl = "还没有答案哦~<br>";
								wvBzDa.loadDataWithBaseURL("", daUrl, mimeType, encoding, "");
							}
							txwCtbMyDa.setVisibility(View.VISIBLE);
							txwCtbMyDa.setText(Html.fromHtml(daUrl));
						}
					}
				} else {
					// 从学业进入
					if (ts_ct.getKgt() == 1) {
						wvDtk.setVisibility(View.GONE);
						txwCtbMyDa.setVisibility(View.VISIBLE);
						txwCtbMyDa.setText(" " + ts_ct.getZdda());
					} else {
						txwCtbMyDa.setVisibility(View.GONE);
						wvDtk.setVisibility(View.VISIBLE);
						String xth = ts_ct.getSth();
						String testh = ts_ct.getLyh();
						String kmh = ts_ct.getKmh();
						String ksh = AppMethod.getKsh(this);
						wvDtk.loadUrl((cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh=" + ksh));
					}
				}
			}
			// Rebuilding the knowledge-point buttons also resets firstZsdButton for the guide.
			setZsdData();
		} else {
			// Fallback when there is no record to show: placeholder texts in full-width,
			// wrap-height web views.
			tvTitle.setText("0/0");
			String zsdPy = "本题满分0分，你的得分率是" + ts_ct.getDfl() + "%，班级平均得分率是0%,全体得分率是0%";
			tvDf.setText(zsdPy);
			tvBz.setText("");
			tmUrl = "试题题目:无";
			daUrl = "试题答案:无";
			tmJxUrl = "试题解析:无";

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wvCttmZt.setLayoutParams(params);
			wvBzDa.setLayoutParams(params);
			wvJx.setLayoutParams(params);
			
			wvCttmZt.loadDataWithBaseURL("", tmUrl, mimeType, encoding, "");
			wvBzDa.loadDataWithBaseURL("", daUrl, mimeType, encoding, "");
			wvJx.loadDataWithBaseURL("", tmJxUrl, mimeType, encoding, "");
			if (isShowDa) {
				llDajx.setVisibility(View.VISIBLE);
			} else {
				llDajx.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Recycles the bitmap only when the drawable is a BitmapDrawable whose bitmap is not yet
	 * recycled, then calls System.gc.
	 */
	public void releaseImageViewResouce(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			System.gc();
		}
	}

	/**
	 * Requests 10 and 11 ignore resultCode and act only when data is non-null. GLREQUESTCODE also
	 * needs RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			if (data != null) {
				tvBz.setText(data.getStringExtra("beizhu"));
				// Only the memo argument is non-null, so changeTsCt saves just the memo.
				changeTsCt(null, null, null, data.getStringExtra("beizhu"), null, false);
			}
		} else if (requestCode == 11) {
			if (data != null) {
				tvZsd.setText(data.getStringExtra("zsdMc"));
				selectZsdId = data.getStringExtra("zsdId");
				// true makes changeTsCt rebuild the zsdh list from the comma-joined ids.
				changeTsCt(null, null, null, null, selectZsdId, true);
			}
		} else if (requestCode == GLREQUESTCODE && resultCode == Activity.RESULT_OK) {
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
	 * A null argument leaves that field unchanged, and non-null ones are written into ts_ct before
	 * the save. For example, changeTsCt(1, null, null, null, null, false) sets zwzt 1, saves, and
	 * on success removes the record from the list.
	 */
	private void changeTsCt(Short zwzt, Short cwjb, String cwlx, String memo, String selectZsdIds, final boolean zsdIsChanged) {
		if (ts_ct == null)return;
		if (zwzt != null && zwzt.shortValue() != ts_ct.getZwzt()) {
			ts_ct.setZwzt(zwzt);
		}
		if (cwjb != null && cwjb.shortValue() != ts_ct.getCwjb()) {
			ts_ct.setCwjb(cwjb);
		}
		if (cwlx != null && !cwlx.equals(ts_ct.getCwlx())) {
			ts_ct.setCwlx(cwlx);
		}
		if (memo != null && !memo.equals(ts_ct.getMemo())) {
			ts_ct.setMemo(memo);
		}
		if (zsdIsChanged){
			// For example, "k1,k2" gives the list ["k1", "k2"].
			String[] zsdIds = selectZsdIds.split(",");
			List<String> zsdhList = new ArrayList<String>();
			for (String zsdId : zsdIds){
				zsdhList.add(zsdId);
			}
			ts_ct.setZsdhList(zsdhList);
		}
		
		ProgressExecutor<Integer> saveCt = new ProgressExecutor<Integer>(this, false, R.drawable.progress_bar_loading) {
			@Override
			public Integer execute() throws Exception {
				return ClientFactory.createService(XsCtjService.class).doSaveCtzp(ts_ct);
			}
			@Override
			public void doResult(Integer t) {
				// A positive save result counts as success. The saved object replaces the entry
				// with the same id so other pages see the change.
				if (t > 0) {
					for (int i = 0; i < ctjDatas.size(); i++) {
						if (ctjDatas.get(i).getId().equals(ts_ct.getId())) {
							ctjDatas.remove(i);
							ctjDatas.add(i, ts_ct);
							break;
						}
					}
					DialogUtils.showShortToast(CuotibenXqNewActivity.this, "修改归类成功");
					// Only calls that passed a zwzt and ended with zwzt 1 remove the record from
					// the pager.
					if (zwzt != null && ts_ct.getZwzt() == 1) {
						removeCt("已清空所有错题");
					}
				} else {
					DialogUtils.showShortToast(CuotibenXqNewActivity.this, "修改归类失败");
				}
			}
		};
		saveCt.start();
	}

	/**
	 * Removes ts_ct from the list, shrinks the adapter, moves to a neighbouring record and
	 * re-renders into the same view. The message argument is not used in the shown body.
	 */
	private void removeCt(String message) {
		if (ctjDatas != null && !ctjDatas.isEmpty()) {
			for (Ts_Ctj ct : ctjDatas) {
				if (ts_ct.getId().equals(ct.getId())) {
					ctjDatas.remove(ct);
					count = ctjDatas.size();
					awesomeAdapter.size = count;
					awesomeAdapter.notifyDataSetChanged();
					// The loop stops right after the removal, so the for-each loop never moves on
					// over the changed list.
					break;
				}
			}
			// 如果当前滑到了最后一页
			if (currentPosition - 1 == ctjDatas.size()) {
				currentPosition--; //当前页面--
			}
			// 还有错题时显示当前位置的错题
			if (!ctjDatas.isEmpty()) {
				ts_ct = ctjDatas.get(currentPosition - 1);
				getMenuDatas();
				// Re-renders into the same view slot, since the pager itself does not rebind after
				// notifyDataSetChanged.
				initView(currentView);
				if (ts_ct != null) {
					isLxFirst = true;
					isJbFirst = true;
					refresh();
					setSpinnerData();
				}
			} else {
				refresh();
			}
		} else {
			ctjDatas.clear();
			ts_ct = null;
		}
		// An empty list shows the no-data panel with text chosen by zt.
		if (ctjDatas.size() == 0) {
			llNoData.setVisibility(View.VISIBLE);
			if (zt == 0) {
				tvNoData.setText("该分类没有未掌握错题\n看看其他的吧");
			} else {
				tvNoData.setText("该分类没有已掌握错题\n看看其他的吧");
			}
		}
	}

	/**
	 * 用于填充知识点的Radio布局
	 */
	@SuppressLint("NewApi")
	private void setZsdData() {
		// Items with a non-empty tsUrl become blue, clickable buttons tagged with their index.
		// Others are grey with no click handler.
		List<ZsdBean> beans = ts_ct.getZsdList();
		frZsd.removeAllViews();
		if (beans != null) {
			int index = 0 ;
			for (int i = 0; i < beans.size(); i++) {
				final ZsdBean bean = beans.get(i);
				final RadioButton radioButton = new RadioButton(this);
				radioButton.setButtonDrawable(android.R.color.transparent);
				if (bean.getTsUrl() != null&&bean.getTsUrl().length()>0) {
					radioButton.setBackgroundResource(R.drawable.button_hollow);
					radioButton.setTextColor(Color.parseColor("#35a3dd"));
					radioButton.setTag(i);
					radioButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the tapped index so MyBroadcastReceiver can repeat checkState
							// for the same item after a payment.
							position = (Integer) v.getTag();
							PayDialogUtils.checkState(CuotibenXqNewActivity.this, bean.getZsdh(), bean.getMc(), bean.getTsUrl(),mkmh);
						}
					});
				} else {
					radioButton.setBackgroundResource(R.drawable.button_hollow_hover_9);
					radioButton.setTextColor(Color.parseColor("#999999"));
				}

				radioButton.setText(bean.getMc());
				radioButton.setPadding(25, 5, 25, 5);
				radioButton.setMinWidth(70);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 5, 10, 5);
				radioButton.setLayoutParams(params);
				frZsd.addView(radioButton);

				// index rises with i, so only the first button built becomes firstZsdButton.
				if (index == 0) {
					firstZsdButton = radioButton;
				}
				index++;
			}
		}
	}

	/**
	 * Called from page script through the "ctb" interface, by the click handler wrapped around the
	 * lylb 3 image. It opens the same viewer as tapping imgDtk.
	 */
	@JavascriptInterface
	public void jumpToImg() {
		String xth = ts_ct.getSth();
		Intent intent = new Intent();
		// 将地址传到PhotoShowActivity当中进行显示
		intent.putExtra("url", dtkUrl);
		intent.putExtra("xth", xth);
		intent.setClass(this, PhotoShowActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Listens for the "PaySuccessBroadcastReceiver" action. When "result" is true, it resets the
	 * pay flag and repeats checkState for the item at position.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		public final static String TAG = "MyBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isSuccess = intent.getBooleanExtra("result", false);
			if (isSuccess) {
				ZsdBean bean = ts_ct.getZsdList().get(position);
				ZnpcApplication.getInstance().setPaySuccess(false);
				PayDialogUtils.checkState(CuotibenXqNewActivity.this, bean.getZsdh(), bean.getMc(), bean.getTsUrl(),mkmh);
			}
		}
	}

	/**
	 * 适配器
	 */
	private class AwesomePagerAdapter extends PagerAdapter {
		private ArrayList<View> listViews;
		private int size;

		public AwesomePagerAdapter(ArrayList<View> listViews, int size) {
			this.listViews = listViews;
			this.size = size;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Clears the answer sheet image in the slot's shared view and empties Fresco's memory
			// caches; the view stays in the slot list for reuse.
			ImageView imageView = (ImageView) listViews.get(position % VIEW_COUNT).findViewById(R.id.img_ctbxq_dtk);
			imageView.setImageBitmap(null);
			releaseImageViewResouce(imageView);
			Fresco.getImagePipeline().clearMemoryCaches();
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A reused view that still has a parent makes addView throw. The exception is logged
			// and the same view is returned anyway.
			try {
				((ViewPager) container).addView(listViews.get(position % VIEW_COUNT), 0);
			} catch (Exception e) {
				Log.e("错题本-9详情页面", "exception：" + e.getMessage());
			}
			return listViews.get(position % VIEW_COUNT);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returns null when the slot for this position was never inflated, for example position 2
		 * with only two views.
		 */
		public View getViewForPosition(int position) {
			return (listViews.size() > position % VIEW_COUNT) ? listViews.get(position % VIEW_COUNT) : null;
		}
	}
}
