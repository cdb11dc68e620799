/*
 * Shows a teacher's homework list, filtered by a time window chosen from a popup menu and fetched
 * 15 items per page through JsXxtZyService. onCreate binds views, builds the menu entries and the
 * adapter, starts the first load, then wires listeners. Every load goes through refresh, whose
 * type decides how the returned page is merged into zyList and handed to the adapter. The fields
 * days, pageNum and totalPage are shared between the listeners and refresh, and must be set before
 * refresh is called. Tapping an item opens an edit or receipt screen, and coming back from any
 * child screen pulls page 1 again to merge new items in.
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
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znpc2.teacher.xxt.model.Xxt_zy;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtZyService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZuoyeListActivity extends BaseActivity {
	private LinearLayout mLayoutTime;
	private TextView mTvTime;
	private PopMenu mMenu;
	private ArrayList<Map<String, Object>> mTimeXialaDatas;
	/**
	 * Window in days sent with every query: 7, 14, 30 or 90, or -1 for the unrestricted choice.
	 */
	private int days;
	private PullToRefreshLayout mPtrl;
	private ListView mLvZy;
	private ZuoyeListAdapter mAdapter;
	/**
	 * One-based page asked for by types 0, 1 and 2. It is reset to 1 on a filter change or pull
	 * refresh and advanced by load more.
	 */
	private int pageNum = 1;
	private List<Xxt_zy> zyList = new ArrayList<Xxt_zy>();
	/**
	 * Taken from the server's "totalPage" value on types 0 and 3. It caps load more.
	 */
	private int totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoye_list);
		initView();
		initViewData();
		initListener();
		
	}

	

	private void initView() {
		mLayoutTime = (LinearLayout) findViewById(R.id.layout_time);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		// The label and days must match the first menu entry, so that the first load uses the
		// one-week window.
		mTvTime.setText("一周内");
		days = 7;
		mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mLvZy = (ListView) findViewById(R.id.lv_zuoye);
	}

	/**
	 * Each menu entry is a map holding its label under "key". The menu click handler reads that
	 * label back to choose days, and the list order here is the order shown.
	 */
	private void initViewData() {
		// 初始化，所有数据
		mTimeXialaDatas = new ArrayList<Map<String, Object>>();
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
		// 布置作业列表
		zyList = new ArrayList<Xxt_zy>();
		// The adapter starts with this list object, but type 1 swaps zyList for a new one, so
		// every update passes the current list through dataChanged.
		mAdapter = new ZuoyeListAdapter(this, zyList);
		mLvZy.setAdapter(mAdapter);
		
		refresh(type_init);
	}

	private static final int type_init = 0;
	/**
	 * type selects how the result is applied. 0 clears the list and merges the page in (initial
	 * load and filter change), 1 replaces the list (pull refresh), 2 appends (load more), and 3 puts new items on
	 * top (return from a child screen). Only type 0 passes a context and drawable, so only it
	 * shows the progress indicator.
	 */
	private void refresh(final int type) {
		// Types 1 and 2 report their end through mPtrl rather than through a progress indicator.
		int loadDrawable = 0;
		Context con = null;
		if (type == type_init) {
			con = this;
			loadDrawable = R.drawable.progress_bar_loading;
		}
		new ProgressExecutor<Map<String, Object>>(
				con, loadDrawable) {
			@Override
			public Map<String, Object> execute() throws Exception {
					// Type 3 always asks for page 1, so the newest items are fetched however far
					// the user has paged, and pageNum is left alone.
					return ClientFactory.createService(
							JsXxtZyService.class).queryZyList(
							LoginUser.user.getUserid(), days,
							type == 3 ? 1 : pageNum, 15);
			}

			@Override
			public void doResult(Map<String, Object> t) {
				switch (type) {
				case type_init:
					totalPage = Integer.parseInt(t.get("totalPage").toString());
					List<Xxt_zy> list = (List<Xxt_zy>) t.get("data");
					// After the clear, an id that repeats within the page is kept once at its
					// first position, and the later copy's zt and xyqr are written onto it.
					zyList.clear();
					for (Xxt_zy xxt : list) {
						int listSize = zyList.size();
						int i = 0;
						boolean allreadyHas = false;
						for (; i < listSize; i++) {
							Xxt_zy xxt_zy = zyList.get(i);
							if (xxt.getId().equals(xxt_zy.getId())) {
								allreadyHas = true;
								break;
							}
						}
						if(!allreadyHas){
							zyList.add(xxt);
						}else{
							// i still holds the matching index, because the search loop broke
							// there.
							zyList.get(i).setZt(xxt.getZt());
							zyList.get(i).setXyqr(xxt.getXyqr());
						}
					}

					mAdapter.dataChanged(zyList);

					break;
				case 1:
					// Drops every earlier page. onRefresh has already set pageNum back to 1.
					zyList = (List<Xxt_zy>) t.get("data");
					mAdapter.dataChanged(zyList);
					// 0 reports success here, and doException passes 1 on failure.
					mPtrl.refreshFinish(0);
					break;
				case 2:
					zyList.addAll((List<Xxt_zy>) t.get("data"));
					mAdapter.dataChanged(zyList);
					// Jumps to the end of the list after appending.
					mLvZy.setSelection(zyList.size());
					mPtrl.loadmoreFinish(0);
					break;
				case 3:// 增补作业
					totalPage = Integer.parseInt(t.get("totalPage").toString());
					List<Xxt_zy> list1 = (List<Xxt_zy>) t.get("data");
					for (Xxt_zy xxt : list1) {
						int listSize = zyList.size();
						int i = 0;
						boolean allreadyHas = false;
						for (; i < listSize; i++) {
							Xxt_zy xxt_zy = zyList.get(i);
							if (xxt.getId().equals(xxt_zy.getId())) {
								allreadyHas = true;
								break;
							}
						}
						if(!allreadyHas){
							// Unseen items go to index 0 one at a time, so they land in reverse
							// page order: a page A, B with neither present yields B, A, then the
							// old items.
							zyList.add(0,xxt);
						}else{
							// Items already shown keep their place and only take the new zt and
							// xyqr, so status changes made in a child screen appear.
							zyList.get(i).setZt(xxt.getZt());
							zyList.get(i).setXyqr(xxt.getXyqr());
						}
					}

					mAdapter.dataChanged(zyList);
					break;
				default:
					break;
				}
				

			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(ZuoyeListActivity.this,
						ex.getMessage());
				// Only pull refresh and load more have a gesture to end. Failures of types 0 and 3
				// only show the toast.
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
		// 标题栏右侧“新”
		TextView mTvNew = (TextView) findViewById(R.id.tv_top_new);
		mTvNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 Intent it = new Intent(ZuoyeListActivity.this,
				 BuzhizuoyeActivity.class);
				 // onActivityResult reloads whatever result code comes back.
				 startActivityForResult(it, 0);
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
						mMenu.closeMenu();
						// A new filter restarts paging. The response then sets a fresh totalPage.
						pageNum = 1;

						refresh(type_init);
					}
				};
				// A new menu spanning the full screen width is built on each tap.
				int w = AppMethod.getWidthandHeight(ZuoyeListActivity.this)[0];
				mMenu = new PopMenu(v, ZuoyeListActivity.this, mTimeXialaDatas,
						clickListener, w);
				mMenu.changPopState(v);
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
				// With totalPage 3 and pageNum 3, pageNum becomes 4 and is put back to 3. The
				// gesture is then ended as a success without a request.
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

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Xxt_zy xxt_zy = (Xxt_zy) parent.getItemAtPosition(position);
				// zt 0 opens the editor with sfkybj true. Otherwise xyqr 1 opens the receipt
				// screen by id and bt, and any other value opens the editor with sfkybj false.
				if(xxt_zy.getZt()==0){//草稿状态
					Intent intent = new Intent(ZuoyeListActivity.this,
							BianjizuoyeActivity.class);
					intent.putExtra("sfkybj", true);
					intent.putExtra("xxt_zy", xxt_zy);
					startActivityForResult(intent, 0);
				}else{
					if(xxt_zy.getXyqr()==1){
						Intent intent = new Intent(ZuoyeListActivity.this,
								ZuoyeJieshouqingkuangActivity.class);
						intent.putExtra("zyId", xxt_zy.getId());
						intent.putExtra("zyBt", xxt_zy.getBt());
						startActivity(intent);
					}else{
						Intent intent = new Intent(ZuoyeListActivity.this,
								BianjizuoyeActivity.class);
						intent.putExtra("xxt_zy", xxt_zy);
						intent.putExtra("sfkybj", false);
						startActivityForResult(intent, 0);
					}
				}
				
			}
		});
	}



	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Runs for any request and result code, including a plain back press from the child
		// screen.
		refresh(3);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
