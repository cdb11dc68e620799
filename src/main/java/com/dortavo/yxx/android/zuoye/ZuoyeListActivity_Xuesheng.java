/*
 * Shows a student's homework list for the current ksh, filtered by a time window and an optional
 * subject, fetched 15 items per page through XsXxtZyService. onCreate sets isPrepared, then starts
 * the first refresh. That refresh fills both menu data lists once before querying, and clears the
 * flag. Types 0, 1 and 2 replace, refresh or extend zyList, and the shared fields days, mKemu,
 * pageNum and totalPage steer each query. Tapping an item opens the confirmation screen with the
 * item's id, qrzt and xyqr. Returning from it reloads from page 1.
 */
package com.dortavo.yxx.android.zuoye;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znpc2.student.xxt.service.XsXxtZyService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZuoyeListActivity_Xuesheng extends BaseActivity {
	private LinearLayout mLayoutTime;
	private TextView mTvTime;
	private TextView mTvKemu;
	private PopMenu mMenuTime;
	private PopMenu mMenuKemu;
	private ArrayList<Map<String, Object>> mTimeXialaDatas;
	private ArrayList<Map<String, Object>> mKemuXialaDatas;
	private int days;
	private PullToRefreshLayout mPtrl;
	private ListView mLvZy;
	private ZuoyeListAdapter_Xuesheng mAdapter;
	private int pageNum = 1;
	/**
	 * Each item is a map. The click handler reads its "id", "xyqr" and "qrzt" values, and types 0
	 * and 1 replace the whole list.
	 */
	private List<Map<String, Object>> zyList;
	private int totalPage;
	/**
	 * null means all subjects and sends a null kmh.
	 */
	private Tkmbase mKemu;//当前选择的科目
	private boolean isPrepared;//是否需要加载下拉框数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoye_list);
		// Set before the first refresh, so that refresh's execute fills the menu data.
		isPrepared = true;
		initView();
		initViewData();
		initListener();
		
	}

	

	private void initView() {
		TextView mTvXinzeng = (TextView) findViewById(R.id.tv_top_new);
		// No create action is wired on this screen, so the shared layout's button is hidden.
		mTvXinzeng.setVisibility(View.GONE);
		mLayoutTime = (LinearLayout) findViewById(R.id.layout_time);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvTime.setText("一周内");
		days = 7;
		mTvKemu = (TextView) findViewById(R.id.tv_kemu);
		mTvKemu.setText("全部");
		mKemu = null;
		
		mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mLvZy = (ListView) findViewById(R.id.lv_zuoye);
	}

	private void initViewData() {
		// 初始化，所有数据
		mTimeXialaDatas = new ArrayList<Map<String, Object>>();
		// Both lists start empty and are only filled by the first refresh's execute.
		mKemuXialaDatas = new ArrayList<Map<String, Object>>();
		// 布置作业列表
		zyList = new ArrayList<Map<String, Object>>();
		mAdapter = new ZuoyeListAdapter_Xuesheng(this, zyList);
		mLvZy.setAdapter(mAdapter);
		
		refresh(type_init);
	}

	private static final int type_init = 0;
	private void refresh(final int type) {
		int loadDrawable = 0;
		Context con = null;
		if (type == type_init) {
			// Every type 0 call restarts at page 1 here, so its callers need not reset pageNum.
			pageNum = 1;
			con = this;
			loadDrawable = R.drawable.progress_bar_loading;
		}
		new ProgressExecutor<Map<String, Object>>(
				con, loadDrawable) {
			@Override
			public Map<String, Object> execute() throws Exception {
				//首次初始化，加载数据
				if(isPrepared){
					// Clearing first keeps a repeated run from doubling the entries.
					mTimeXialaDatas.clear();
					mKemuXialaDatas.clear();
					//加载时间下拉框数据
					Map<String, Object> mapYz = new HashMap<String, Object>();
					mapYz.put("key", "一周内");
					mTimeXialaDatas.add(mapYz);
					Map<String, Object> mapLz = new HashMap<String, Object>();
					mapLz.put("key", "两周内");
					mTimeXialaDatas.add(mapLz);
					Map<String, Object> mapYy = new HashMap<String, Object>();
					mapYy.put("key", "一个月内");
					mTimeXialaDatas.add(mapYy);
					Map<String, Object> mapSy = new HashMap<String, Object>();
					mapSy.put("key", "三个月内");
					mTimeXialaDatas.add(mapSy);
					Map<String, Object> mapBx = new HashMap<String, Object>();
					mapBx.put("key", "不限");
					mTimeXialaDatas.add(mapBx);
					
					//加载科目下拉框数据
					String ksh = ZnpcApplication.getKsh(ZuoyeListActivity_Xuesheng.this);
					// Each subject is wrapped under "key". A synthetic "全部" entry with a null
					// first argument is appended last.
					List<Tkmbase> kmDatas = AppMethod.getServiceKmList(ZuoyeListActivity_Xuesheng.this, ksh);
					for (Tkmbase tkmbase : kmDatas) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("key", tkmbase);
						mKemuXialaDatas.add(map);
					}
					Map<String, Object> map = new HashMap<String, Object>();
					Tkmbase tkmbase = new Tkmbase(null,"全部","全部");
					map.put("key", tkmbase);
					mKemuXialaDatas.add(map);
					
					isPrepared = false;
				}
				
				String kmh = null;
				if(mKemu!=null){
					kmh = mKemu.getKmh();
				}
				// ksh is read again on every call rather than cached.
				String ksh = ZnpcApplication.getKsh(ZuoyeListActivity_Xuesheng.this);
					return ClientFactory.createService(
							XsXxtZyService.class).queryZyList(
									ksh, kmh, days,
							pageNum, 15);
			}

			@Override
			public void doResult(Map<String, Object> t) {
				switch (type) {
				case type_init:
					totalPage = Integer.parseInt(t.get("totalPage").toString());
					// Type 0 replaces the list outright, with no id merging.
					zyList = (List<Map<String, Object>>) t.get("data");
					mAdapter.dataChanged(zyList);
					break;
				case 1:
					zyList = (List<Map<String, Object>>) t.get("data");
					mAdapter.dataChanged(zyList);
					mPtrl.refreshFinish(0);
					break;
				case 2:
					// Appends to whichever list object type 0 or 1 last stored.
					zyList.addAll((List<Map<String, Object>>) t.get("data"));
					mAdapter.dataChanged(zyList);
					mLvZy.setSelection(zyList.size());
					mPtrl.loadmoreFinish(0);
					break;
				default:
					break;
				}
				
				
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(ZuoyeListActivity_Xuesheng.this,
						ex.getMessage());
				switch (type) {
				case 1:
					mPtrl.refreshFinish(1);
					break;
				case 2:
					mPtrl.loadmoreFinish(1);
					break;
				}

			}
		}.start();

		
	}

	private void initListener() {
		// 返回键
		Button mBtBack = (Button) findViewById(R.id.ib_top_back);
		mBtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// 时间下拉框
		mLayoutTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, Object> map = (Map<String, Object>) parent
								.getItemAtPosition(position);
						String dayStr = map.get("key").toString();
						mTvTime.setText(dayStr);
						if (dayStr.equals("一周内")) {
							days = 7;
						} else if (dayStr.equals("两周内")) {
							days = 14;
						} else if (dayStr.equals("一个月内")) {
							days = 30;
						} else if (dayStr.equals("三个月内")) {
							days = 90;
						} else if (dayStr.equals("不限")) {
							days = -1;
						}
						
						// The menu closes after the reload starts. refresh resets pageNum itself.
						refresh(type_init);
						mMenuTime.closeMenu();
					}
				};
				int w = AppMethod.getWidthandHeight(ZuoyeListActivity_Xuesheng.this)[0];
				mMenuTime = new PopMenu(v, ZuoyeListActivity_Xuesheng.this, mTimeXialaDatas,
						clickListener, w);
				mMenuTime.changPopState(v);
			}
		});
		
		// 刷新
		mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pageNum = 1;
				refresh(1);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// With totalPage 2 and pageNum 2, load more sets pageNum to 3 and then back to 2,
				// ending the gesture without a request.
				pageNum++;
				if (pageNum > totalPage) {
					pageNum = totalPage;
					mPtrl.loadmoreFinish(0);
				} else {
					refresh(2);
				}

			}
		});
		// list
		mLvZy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Values are read through toString and parsed, so "xyqr" and "qrzt" must hold text
				// that parses as a short.
				Map<String, Object> zy = (Map<String, Object>) parent.getItemAtPosition(position);
				String zyId = zy.get("id").toString();
				short xyqr = Short.parseShort(zy.get("xyqr").toString());
				short qrzt = Short.parseShort(zy.get("qrzt").toString());
				Intent intent = new Intent(ZuoyeListActivity_Xuesheng.this,
						QuerenjieshouAcitivity.class);
				intent.putExtra("zyId", zyId);
				intent.putExtra("qrzt", qrzt);
				intent.putExtra("xyqr", xyqr);
				startActivityForResult(intent, 0);
			}
		});
	}



	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Any return reloads page 1 in full, so confirmation changes appear but items paged in
		// beyond page 1 are dropped.
		refresh(type_init);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
