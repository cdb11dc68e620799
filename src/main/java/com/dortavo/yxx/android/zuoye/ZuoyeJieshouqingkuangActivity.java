/*
 * Shows a teacher how many recipients have confirmed one homework item, and who they are. The item
 * id and title come from the starting intent. refresh asks JsXxtZyService.queryZyMxList for the
 * item, shows the confirmed-over-total count and hands the rows to the adapter. It runs once at
 * start with type 0 and again with type 1 on each pull-down, and type 1 always ends the pull
 * state. The detail button opens ZuoyeXiangxiActivity for the same item.
 */
package com.dortavo.yxx.android.zuoye;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtZyService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 作业接收情况
 * 
 */
public class ZuoyeJieshouqingkuangActivity extends BaseActivity {

	private TextView mTvZuoyeTitle;// 作业标题
	private TextView mTvZuoyeJieshouqingkuang;// 作业接收情况
	private ListView mLvZyJsqk;// 作业接收情况列表
	private PullToRefreshLayout mPtrl;// 下拉刷新
	private Button mBtnXq;// 详情按钮
	private String mZyId;// 作业Id
	private String mZyBt;// 作业标题
	/**
	 * Replaced on each successful query, and passed to the adapter through dataChanged.
	 */
	private List<Map<String, Object>> mQrqkList;// 接收情况列表
	private ZuoyeJieshouqingkuangAdapter mAdapter;// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoye_querenqingkuang);
		initView();
		initViewData();
		initListener();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mTvZuoyeTitle = (TextView) findViewById(R.id.tv_zuoyetitle);
		mTvZuoyeJieshouqingkuang = (TextView) findViewById(R.id.tv_jieshouqingkuang);
		mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mLvZyJsqk = (ListView) findViewById(R.id.lv_zuoyejieshouqingkuang);
		mBtnXq = (Button) findViewById(R.id.btn_xq);
	}

	/**
	 * 初始化数据
	 */
	private void initViewData() {
		mZyId = getIntent().getExtras().getString("zyId");
		mZyBt = getIntent().getExtras().getString("zyBt");
		mTvZuoyeTitle.setText(mZyBt);
		mQrqkList = new ArrayList<Map<String, Object>>();
		mAdapter = new ZuoyeJieshouqingkuangAdapter(this, mQrqkList);
		mLvZyJsqk.setAdapter(mAdapter);
		refresh(0);
	}

	/**
	 * 刷新
	 */
	private void refresh(final int type) {
		// Type 0 is the first load and gives the executor this activity; type 1 is a pull-down
		// refresh and gives it null.
		Context context;
		if (type == 0) {
			context = this;
		} else {
			context = null;
		}
		ProgressExecutor<Map<String, Object>> queryZyJsqk = new ProgressExecutor<Map<String, Object>>(
				context,R.drawable.loading) {

			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory
						.createService(JsXxtZyService.class).queryZyMxList(
								mZyId);
			}

			@Override
			public void doResult(Map<String, Object> t) {
				if (t == null) {
					DialogUtils.showShortToast(ZuoyeJieshouqingkuangActivity.this,
							"无法查询作业确认情况");
				} else {
					// qrrs and zrs must both be present; for example 12 and 40 show as "12/40".
					String qrqkStr = t.get("qrrs").toString() + "/"
							+ t.get("zrs").toString();
					mTvZuoyeJieshouqingkuang.setText(qrqkStr);
					// The list entry is cast without a check; a missing list becomes an empty one
					// inside the adapter.
					mQrqkList = (List<Map<String, Object>>) t.get("list");
					mAdapter.dataChanged(mQrqkList);
				}
				// For a pull refresh this calls refreshFinish(0) after any result, null included,
				// and doException calls refreshFinish(1), so the pull layout is released either
				// way.
				if (type == 1) {
					mPtrl.refreshFinish(0);
				}
			}

			@Override
			public void doException(Exception ex) {
				if (type == 1) {
					mPtrl.refreshFinish(1);
				}
				DialogUtils.showShortToast(ZuoyeJieshouqingkuangActivity.this, ex.getMessage());
			}
		};
		queryZyJsqk.start();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {

		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBtnXq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZuoyeJieshouqingkuangActivity.this,
						ZuoyeXiangxiActivity.class);
				// The id is passed under the lowercase key "zyid".
				intent.putExtra("zyid", mZyId);
				startActivity(intent);
			}
		});

		mPtrl.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refresh(1);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// There is no paging, so a load-more pull is finished straight away.
				mPtrl.loadmoreFinish(0);
			}
		});

	}
}
