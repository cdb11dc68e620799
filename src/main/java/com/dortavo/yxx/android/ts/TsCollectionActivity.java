/*
 * Shows a paged list of Ts_xxb items fetched through XsXxbService.queryXxbList, using the
 * logged-in student's id (or the user id) with a fixed 5 and the kmh filter. Pulling down reloads
 * page 1 and replaces the list, and pulling up fetches the next page and appends it; both go
 * through loadHandler after a one-second delay. A TsFinishReceiver, registered in onCreate and
 * unregistered in onDestroy, triggers the same reload when either of two broadcast actions
 * arrives. The fields page, totalPage and list are shared between the execute bodies and the
 * doResult callbacks that hand list to the adapter.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏题目
 */
public class TsCollectionActivity extends Activity {
	private Button btnBack;
	private TextView tvTitle;
	private PullToRefreshLayout ptrl;
	private ListView lv;
	private TsListMyAdapter myAdapter;
	/**
	 * Replaced whole by refresh and extended by loadMore; item clicks index into it, so it must
	 * stay the list last given to the adapter.
	 */
	private List<Ts_xxb> list = new ArrayList<Ts_xxb>();
	/**
	 * One-based page counter; totalPage is taken from the server's "totalPage" entry after each
	 * query.
	 */
	private int page = 1;
	private int totalPage = 1;
	private int pageSize = 10;
	/**
	 * Never reassigned here, so every query passes this same value.
	 */
	private String kmh = "";

	protected static final String TYPE = "type";
	public static final String TITLE = "title";

	private IntentFilter filter = new IntentFilter();
	private TsFinishReceiver finishReceiver = new TsFinishReceiver();
	/**
	 * Reloads with a null context, as the delayed pull-to-refresh does; only the first load passes
	 * the activity.
	 */
	private TsFinishReceiver.TsFinishCallBack callBack = new TsFinishReceiver.TsFinishCallBack() {

		@Override
		public void onFinish() {
			refresh(null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_collection_activity);
		// These two actions must match the ones TsFinishReceiver checks, or the callback never
		// fires.
		filter.addAction("com.txx.tsxxb.uoloadsj");
		filter.addAction("com.txx.tsxxb.uoloadzgtzt");
		finishReceiver.setCallBack(callBack);
		// Registered before the first load so a broadcast during it still triggers a reload;
		// onDestroy unregisters it.
		registerReceiver(finishReceiver, filter);
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		lv = (ListView) findViewById(R.id.lv_xxb);
	}

	private void initViewData() {
		String title = getIntent().getStringExtra(TITLE);
		tvTitle.setText(title);
		myAdapter = new TsListMyAdapter(this);
		lv.setAdapter(myAdapter);
		refresh(this);
	}

	private void refresh(Context context) {
		ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(
				context, R.drawable.progress_bar_loading) {

			@Override
			public List<DataKmZsd> execute() throws Exception {
				String ksh = LoginUser.isStudent() ? LoginUser.getStudent().getId() : LoginUser.getUserid();
				// Resetting to page 1 before the query keeps page and totalPage in step with the
				// list the server returns; the shown list is replaced in doResult.
				page = 1;
				Map<String, Object> map = ClientFactory.createService(
						XsXxbService.class).queryXxbList(ksh, 5, null, kmh,
						null, null, page, pageSize);
				// Unboxing throws if the map has no "totalPage" entry.
				totalPage = (Integer) map.get("totalPage");
				list = (List<Ts_xxb>) map.get("list");
				// The result is null; doResult ignores its argument and reads the list field
				// instead.
				return null;
			}

			@Override
			public void doException(Exception ex) {
				// The failure path reports 1 to the layout and the success path reports 0.
				ptrl.refreshFinish(1);
			}

			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				ptrl.refreshFinish(0);
				myAdapter.notifyDate(list);
			}
		};
		xxb.start();
	}

	private void loadMore() {
		ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(
				null, R.drawable.progress_bar_loading) {

			@Override
			public List<DataKmZsd> execute() throws Exception {
				String ksh = LoginUser.isStudent() ? LoginUser.getStudent().getId() : LoginUser.getUserid();
				// Example: with page 3 and totalPage 3, page becomes 4, is set back to 3 and no
				// request is made; doResult still runs, so the load-more indicator finishes with
				// the list unchanged.
				page++;
				if (page > totalPage) {
					page = totalPage;
				} else {
					Map<String, Object> map;
					try {
						map = ClientFactory.createService(
								XsXxbService.class).queryXxbList(ksh, 5, null, kmh,
								null, null, page, pageSize);
						// Updated on every page, so a result set that grew on the server raises
						// the limit.
						totalPage = (Integer) map.get("totalPage");
					} catch (Exception e) {
						// Undoes the increment so the next pull retries the same page instead of
						// skipping it.
						page--;
						throw e;
					}
					List<Ts_xxb> moreList = (List<Ts_xxb>) map.get("list");
					// Appends without checking for items already in the list.
					for (Ts_xxb more : moreList) {
						list.add(more);
					}
				}
				return null;
			}

			@Override
			public void doException(Exception ex) {
				ptrl.loadmoreFinish(1);
			}

			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				ptrl.loadmoreFinish(0);
				myAdapter.notifyDate(list);
			}

		};
		xxb.start();
	}

	/**
	 * Both pull gestures post here; the message's what field chooses a reload or a next-page
	 * fetch.
	 */
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REFRESH) {
				refresh(null);
			} else if (msg.what == LOAD_MORE) {
				loadMore();
			}
		}
	};
	final int REFRESH = 1;
	final int LOAD_MORE = 2;

	private void initListener() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				Message msg = new Message();
				msg.what = REFRESH;
				// The reload runs one second after the gesture.
				loadHandler.sendMessageDelayed(msg, 1000);
			}

			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				Message msg = new Message();
				msg.what = LOAD_MORE;
				loadHandler.sendMessageDelayed(msg, 1000);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores this activity under its class name before opening the detail view for the
				// tapped item.
				TsUtils.jxxxContexts.put("TsCollectionActivity",
						TsCollectionActivity.this);
				// The position indexes directly into list, so the adapter must show the same items
				// in the same order.
				TsUtils.gotoTsDetail(TsCollectionActivity.this, list.get(position),false);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Any error from unregistering, such as IllegalArgumentException for a receiver not
		// registered, is swallowed so super.onDestroy always runs.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Error e) {
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
