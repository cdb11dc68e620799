/*
 * Shows the student's own Ts_xxb records in a pull-to-refresh list, filtered by subject and by a
 * learning status chosen from two pop-up menus. A refresh always reloads page 1 and replaces the
 * list, while a pull-up load appends the next page. Both run through ProgressExecutor and hand
 * their results to TsListMyAdapter, which shares the same list object. Filter picks, pull gestures
 * and a broadcast receiver all end in refresh or loadMore, and every query reads the filter state
 * kmh and wczt, while page and totalPage track paging.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.TsPopMenu;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsMyActivity extends Activity {
	
	/**
	 * Intent extra key for the screen title; the collection button also uses it to open its
	 * screen.
	 */
	public static final String TITLE = "title";
	protected static final String TYPE = "type";
	private Button btnBack;
	private TextView tvTitle ;
	private TextView tvKemu ;
	private TextView tvXueXiZhuangTai;
	private PullToRefreshLayout ptrl ;
	private ListView lv ;
	/**
	 * Entries of the learning-status menu. Each is a map with the single key "key", holding a
	 * Vxsks whose testmc is the label.
	 */
	private ArrayList<Map<String, Object>> jiageXialaDatas;
	/**
	 * Entries of the subject menu in the same shape, the first being the all-subjects entry.
	 */
	private ArrayList<Map<String, Object>> kemuXialaDatas;
	/**
	 * The adapter is given this same object. refresh swaps in a new one, and loadMore compares
	 * against it to tell whether a refresh happened while it loaded.
	 */
	private List<Ts_xxb> list = new ArrayList<>();
	/**
	 * page is the last page loaded, counted from 1; totalPage comes from the latest server reply.
	 */
	private int page = 1 ;
	private int totalPage = 1 ;
	private int pageSize = 10 ;
	private LinearLayout llKemu;
	private LinearLayout llXuexiZhuangtai;
	private TsListMyAdapter myAdapter;
	private LinearLayout llIsNull;
	/**
	 * Subject filter: empty when all subjects are selected, otherwise the chosen subject's kmh as
	 * text.
	 */
	private String kmh = "";
	private List<Tkmbase> listKm;
	private LinearLayout llDetail;
	private ImageView ivCollection;
	/**
	 * Rebuilt each time a menu opens; the item listeners and the dismiss listener act on whichever
	 * menu was opened last.
	 */
	private TsPopMenu menu ;
	/**
	 * Status filter: null until a status is picked, then 0, 2 or 1 for menu positions 0, 1 and 2.
	 */
	private Integer wczt;
	private AdapterView.OnItemClickListener xuexizhuangtaiClickListener;
	private AdapterView.OnItemClickListener kemuClickListener;
	private IntentFilter filter  = new IntentFilter();
	private TsFinishReceiver finishReceiver  = new TsFinishReceiver();
	/**
	 * Refreshes on a broadcast, passing a null context to ProgressExecutor, whereas user-triggered
	 * refreshes pass the activity.
	 */
	private TsFinishReceiver.TsFinishCallBack callBack  = new TsFinishReceiver.TsFinishCallBack() {
		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			TsMyActivity.this.refresh(null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_my_activity);
		// Both actions are added and the callback is set before registering, so the first
		// broadcast received already reaches refresh. onDestroy unregisters the receiver.
		filter.addAction("com.txx.tsxxb.uoloadsj");
		filter.addAction("com.txx.tsxxb.uoloadzgtzt");
		finishReceiver.setCallBack(callBack );
		registerReceiver(finishReceiver, filter);
		// initViewData needs the views found by initView, and it starts the first load.
		initView();
		initViewData();
		initListener();
	}
	
	private void initView() {
		llKemu = (LinearLayout) this.findViewById(R.id.ll_ts_xxb_kemu);
		llXuexiZhuangtai = (LinearLayout) this.findViewById(R.id.ll_ts_xxb_jiage);
		llIsNull = (LinearLayout) this.findViewById(R.id.ll_ts_my_is_null);
		llDetail = (LinearLayout) this.findViewById(R.id.ll_ts_my_detail);
		ivCollection = (ImageView) this.findViewById(R.id.iv_top_collection);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvKemu = (TextView) findViewById(R.id.tv_ts_xxb_kemu);
		tvXueXiZhuangTai = (TextView) findViewById(R.id.tv_ts_xxb_xuexizhuangtai);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		lv = (ListView) findViewById(R.id.lv_xxb);
	}
	private void initViewData() {
		String title = null;
		Intent intent = this.getIntent();
		title = intent.getStringExtra(TITLE);
		tvTitle.setText(title);
			
		jiageXialaDatas = new ArrayList<>();
		kemuXialaDatas = new ArrayList<>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		Map<String, Object> map2 = new HashMap<String, Object>();
		Map<String, Object> map3 = new HashMap<String, Object>();
		
		Vxsks vxsks = new Vxsks();
		vxsks.setTestmc("学习状态");
		map1.put("key", vxsks);
		jiageXialaDatas.add(map1);
		
		Vxsks vxsks2 = new Vxsks();
		vxsks2.setTestmc("已学习");
		map2.put("key", vxsks2);
		jiageXialaDatas.add(map2);
		
		Vxsks vxsks3 = new Vxsks();
		vxsks3.setTestmc("未学习");
		map3.put("key", vxsks3);
		jiageXialaDatas.add(map3);
		
		// Cache order sets menu order: a menu position i above 0 maps to listKm entry i - 1.
		listKm = KmClientCache.cache.sequenceValues();
		Map<String, Object> mapKm = null;
		Vxsks vxskm = null;
		
		vxskm = new Vxsks();
		mapKm = new HashMap<String, Object>();
		vxskm.setTestmc("全部科目");
		mapKm.put("key", vxskm);
		kemuXialaDatas.add(mapKm);
		// With no cached subjects a toast is shown, and the menu holds only the all-subjects
		// entry.
		if(listKm != null){
			for(Tkmbase km : listKm){
				vxskm = new Vxsks();
				mapKm = new HashMap<String, Object>();
				vxskm.setTestmc(km.getMc());
				mapKm.put("key", vxskm);
				kemuXialaDatas.add(mapKm);
			}
		}else{
			DialogUtils.showShortToast(this, "科目数据丢失");
		}
		
		myAdapter = new TsListMyAdapter(this);
		lv.setAdapter(myAdapter);
		
		// The first load asks for page 1 with no filters, with kmh empty and wczt null.
		refresh(this);
	}
	
	/**
	 * Queries page 1 of pageSize records using the current kmh and wczt. execute holds the reply's
	 * totalPage and list in the executor's own fields, and only doResult copies them into the
	 * activity.
	 */
	private void refresh(Context context){
		ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(context,
				R.drawable.progress_bar_loading) {
			private int newTotalPage;
			private List<Ts_xxb> newList;
			@Override
			public List<DataKmZsd> execute() throws Exception {
				String ksh = LoginUser.getStudent().getId();
				Map<String, Object> map = ClientFactory.createService(XsXxbService.class)
						.queryXxbList(ksh, 4, null, kmh, null, wczt, 1, pageSize);
				newTotalPage = (Integer) map.get("totalPage");
				newList = (List<Ts_xxb>) map.get("list");
				return null;
			}
			@Override
			public void doException(Exception ex) {
				// Ends the pull gesture with code 1; the success paths use 0.
				ptrl.refreshFinish(1);
			}
			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				// Clears the old list, which the adapter also shows, before list points to the new
				// reply. That change of identity is what makes a pending loadMore drop its result.
				list.clear();
				page = 1 ;
				totalPage = newTotalPage;
				list = newList;
				// An empty reply hides the detail layout and shows the empty-state layout.
				if (list.isEmpty()) {
					llDetail.setVisibility(View.GONE);
					llIsNull.setVisibility(View.VISIBLE);
				} else {
					llDetail.setVisibility(View.VISIBLE);
					llIsNull.setVisibility(View.GONE);
				}
				ptrl.refreshFinish(0);
				myAdapter.notifyDate(list);
			}
		};
		xxb.start();
	}
	
	private void loadMore(){
		// Captures the list in use when loading starts.
		final List<Ts_xxb> target = list;
		ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(null,
				R.drawable.progress_bar_loading) {
			private int nextPage;
			private int newTotalPage;
			private List<Ts_xxb> moreList;
			@Override
			public List<DataKmZsd> execute() throws Exception {
				String ksh = LoginUser.getStudent().getId();
				// Past the last page, no request is made and page is held at totalPage. For
				// example, with totalPage 3, page 3 gives next page 4, which is set back to 3, and
				// execute still returns normally.
				nextPage = page + 1;
				if(nextPage > totalPage){
					nextPage = totalPage;
				}else{
					Map<String, Object> map = ClientFactory.createService(XsXxbService.class)
							.queryXxbList(ksh, 4, null, kmh, null, wczt, nextPage, pageSize);
					newTotalPage = (Integer) map.get("totalPage");
					moreList = (List<Ts_xxb>) map.get("list");
				}
				return null;
			}

			@Override
			public void doException(Exception ex) {
				ptrl.refreshFinish(1);
			}

			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				// If a refresh replaced list while this page loaded, the page number and records
				// are dropped and only the views are updated. Otherwise, for example, page 1 of 3
				// loads page 2, appends its records and sets page to 2.
				if (target == list) {
					page = nextPage;
					// moreList stays null when execute held page at totalPage, so nothing is
					// appended.
					if (moreList != null) {
						totalPage = newTotalPage;
						for (Ts_xxb more : moreList) {
							list.add(more);
						}
					}
				}
				// After any load-more the detail layout is shown, even if the list is still empty.
				llDetail.setVisibility(View.VISIBLE);
				llIsNull.setVisibility(View.GONE);
				ptrl.refreshFinish(0);
				myAdapter.notifyDate(list);
			}
		};
		xxb.start();
	}
	/**
	 * The menu click handlers read xuexizhuangtaiClickListener and kemuClickListener only when
	 * tapped, so assigning those fields further down this method is soon enough.
	 */
	@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
	private void initListener() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Both gestures go through loadHandler with a 1000 ms delay before loading starts.
				Message msg = new Message();
				msg.what = REFRESH ;
				loadHandler.sendMessageDelayed(msg, 1000);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				Message msg = new Message();
				msg.what = LOAD_MORE ;
				loadHandler.sendMessageDelayed(msg, 1000);
			}
		});
		ivCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TsMyActivity.this,TsCollectionActivity.class);
				intent.putExtra(TsMyActivity.TITLE, "我的收藏");
				TsMyActivity.this.startActivity(intent);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsMyActivity.this.finish();
			}
		});

		llXuexiZhuangtai.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				Drawable up= getResources().getDrawable(R.drawable.ts_up);
				up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
				tvXueXiZhuangTai.setCompoundDrawables(null, null, up, null);
				// false marks the status menu as the open one, so the dismiss handler restores the
				// status label.
				kemuOrJiage = false;
				tvXueXiZhuangTai.setTextColor(Color.parseColor("#35a3dd"));
				int w =  AppMethod.getWidthandHeight(TsMyActivity.this)[0];
				// A new menu is built at the full screen width on each click and assigned before
				// initMenuListener, which attaches to its window.
				menu = new TsPopMenu(v, TsMyActivity.this,
						jiageXialaDatas, xuexizhuangtaiClickListener,w);
				// 开启弹窗
				menu.changPopState(v);
				initMenuListener();
			}
		});
		llKemu.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				Drawable up= getResources().getDrawable(R.drawable.ts_up);
				up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
				tvKemu.setCompoundDrawables(null, null, up, null);
				// true marks the subject menu as the open one.
				kemuOrJiage = true;
				tvKemu.setTextColor(Color.parseColor("#35a3dd"));

				int w =  AppMethod.getWidthandHeight(TsMyActivity.this)[0];
				menu = new TsPopMenu(v, TsMyActivity.this,
						kemuXialaDatas, kemuClickListener,w);
				// 开启弹窗
				menu.changPopState(v);
				initMenuListener();
			}
		});
		xuexizhuangtaiClickListener = new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
			int position, long arg3) {
				kemuOrJiage = false;
				Map<String, Object> select = (Map<String, Object>) parent.getItemAtPosition(position);
				Vxsks ks = (Vxsks) select.get("key");
				String clickZhuangTaiMc = ks.getTestmc();
				// Position 0 clears the status to wczt 0, position 1 sets 2 and position 2 sets 1.
				// Any other position keeps the picked name as its label, highlighted after the
				// menu closes.
				if (position == 0) {
					xuexizhuangtaiBlueText = false;
					tvXueXiZhuangTai.setText("学习状态");
					wczt = 0;
				} else {
					if (position == 1) {
						wczt = 2;
					}else{
						wczt = 1;
					}
					xuexizhuangtaiBlueText = true;
					tvXueXiZhuangTai.setText(clickZhuangTaiMc);
				}
				// Sent with no delay, so the list reloads at once with the new wczt.
				loadHandler.sendEmptyMessage(REFRESH);
				menu.closeMenu();
			}
		};
		kemuClickListener = new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				kemuOrJiage = true;
				@SuppressWarnings("unchecked")
				Map<String, Object> select = (Map<String, Object>) parent.getItemAtPosition(position);
				Vxsks ks = (Vxsks) select.get("key");
				String clickKmMc = ks.getTestmc();
				// Looks up the picked name in listKm, and the first subject with that name sets
				// kmh. If no name matches, kmh stays as it was and the refresh below still runs.
				if(position != 0){
					kemuBlueText = true;
					tvKemu.setText(clickKmMc);
					
					for (Tkmbase km : listKm) {
						if (km.getMc().equals(clickKmMc)) {
							// Appending "" stores kmh as text whatever type getKmh returns.
							kmh = km.getKmh()+"";
							loadHandler.sendEmptyMessage(REFRESH);
							menu.closeMenu();
							return;
						}
					}
				}else{
					kemuBlueText = false;
					tvKemu.setText("科目");
					kmh = "";
				}
				loadHandler.sendEmptyMessage(REFRESH);
				menu.closeMenu();
			}
		};
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stores this activity under "TsMyActivity" in TsUtils.jxxxContexts before opening
				// the detail. position indexes list, which is the same list the adapter shows.
				TsUtils.jxxxContexts.put("TsMyActivity", TsMyActivity.this);
				TsUtils.gotoTsDetail(TsMyActivity.this, list.get(position),false);
			}
		});
	}
	/**
	 * Message codes for loadHandler. After a filter is picked, REFRESH is sent at once, with no
	 * delay.
	 */
	final int REFRESH =1;
	/**
	 * LOAD_MORE is sent only by the pull-up gesture.
	 */
	final int LOAD_MORE =2;
	/**
	 * Built with no looper argument, so it uses the looper of the thread that constructs the
	 * activity, and refresh and loadMore start there.
	 */
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == REFRESH){
					TsMyActivity.this.refresh(TsMyActivity.this);
				}else if(msg.what == LOAD_MORE){
					TsMyActivity.this.loadMore();
				}
			}
		};
	/**
	 * Must run after menu is assigned, because it attaches to that menu's window. On close it
	 * clears the menu's open flag, image and background dimming, then turns the arrow down on the
	 * label that kemuOrJiage selects and colours it from that label's highlight flag.
	 */
	private void initMenuListener() {
		menu.window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onDismiss() {
				menu.isOpenPop = false;
				if (menu.mImageView != null) {
					menu.mImageView.setBackgroundResource(0);
				}
				menu.backgroundAlpha(1f);
				if(kemuOrJiage){
					Drawable down= getResources().getDrawable(R.drawable.ts_down);
					down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
					tvKemu.setCompoundDrawables(null, null, down, null);
					if(kemuBlueText){
						tvKemu.setTextColor(Color.parseColor("#35a3dd"));
					}else{
						tvKemu.setTextColor(Color.parseColor("#666666"));
					}
				}else{
					Drawable down= getResources().getDrawable(R.drawable.ts_down);
					down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
					tvXueXiZhuangTai.setCompoundDrawables(null, null, down, null);
					if(xuexizhuangtaiBlueText){
						tvXueXiZhuangTai.setTextColor(Color.parseColor("#35a3dd"));
					}else{
						tvXueXiZhuangTai.setTextColor(Color.parseColor("#666666"));
					}
				}
			}
		});
	}
	/**
	 * True while a non-default filter is chosen, so the label stays highlighted after its menu
	 * closes.
	 */
	private boolean xuexizhuangtaiBlueText = false;
	private boolean kemuBlueText = false;
	/**
	 * true for the subject menu, false for the status menu.
	 */
	private boolean kemuOrJiage = false;
	
	@Override
	protected void onDestroy() {
		// Any Error or Exception from unregisterReceiver is swallowed, so super.onDestroy still
		// runs.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Error | Exception e) {
		}
		
		super.onDestroy();
	}
}
