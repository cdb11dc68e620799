/*
 * Shows a pull-to-refresh list of jyhd records fetched through JyhdService, with a title and
 * create button chosen by the "type" extra. onCreate must run initData before initView, because
 * initView switches on mUsertype, and initView before initViewData and initListener, which use the
 * views it finds. initViewData is the single loader: the first load, a pull-down refresh, a result
 * from the create screen and a matching push message all call it, and each successful call
 * replaces the adapter. Tapping a row fetches that record's details and passes them as string
 * extras to JiaoyanXiangqingActivity.
 */
package com.dortavo.yxx.android.jiaoyan.jiaoyanlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.jiaoyan.create.CreateJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.xiangqing.JiaoyanXiangqingActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.zypt2.jyhd.service.JyhdService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class JiaoyanListActvitiy extends ReceiveActivity {

	/**
	 * Value of the "type" extra, 0 when absent; it picks the title and the create button's
	 * visibility and is sent as a string to getJyhdList.
	 */
	private int mUsertype;
	private ListView mListView;
	private JiaoyanListAdapter mAdapter;
	private PullToRefreshLayout mPtrl;
	private Button mBtnCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature is requested before setContentView and its layout is set after
		// it, the order Window needs for FEATURE_CUSTOM_TITLE.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ts_tab_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);

		initData();
		initView();
		initViewData(0);
		initListener();
	}

	private void initData() {
		Bundle mBundle = getIntent().getExtras();
		mUsertype = mBundle.getInt("type", 0);
	}

	@Override
	public void onBackPressed() {
		// Result code 1 is handed back to whoever started this screen for a result, both from the
		// system back key and from the title bar's back button.
		Intent mIntent = new Intent();
		setResult(1, mIntent);
		finish();
	}

	private void initView() {
		Button mBtnBack = (Button) findViewById(R.id.ib_top_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBtnCreate = (Button) findViewById(R.id.btn_top_ok);

		// Types 1 to 3 each set a title, and only type 1 shows the create button; any other value
		// keeps the title and button as the layout defines them.
		switch (mUsertype) {
		case 1:
			((TextView) findViewById(R.id.tv_top_title)).setText("我的教研");
			mBtnCreate.setVisibility(View.VISIBLE);
			mBtnCreate.setText("创建");
			break;
		case 2:
			((TextView) findViewById(R.id.tv_top_title)).setText("邀请我的");
			mBtnCreate.setVisibility(View.GONE);
			break;
		case 3:
			((TextView) findViewById(R.id.tv_top_title)).setText("同行教研");
			mBtnCreate.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		mPtrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		mListView = (ListView) findViewById(R.id.lv_tisheng);
	}

	/**
	 * A loadType of 0 hands this activity to ProgressExecutor as its context and any other value
	 * hands it null; onCreate passes 0 and every reload path passes 1. An exception, or a missing
	 * or "-1" code, ends the refresh with 1, and a non-empty list ends it with 0.
	 */
	private void initViewData(int loadType) {
		Context context = loadType == 0 ? this : null;
		new ProgressExecutor<Map<String, Object>>(context, R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(JyhdService.class).getJyhdList(mUsertype + "",
						"1", Integer.MAX_VALUE);
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(JiaoyanListActvitiy.this, ex.getMessage());
				mPtrl.refreshFinish(1);
			}

			@Override
			public void doResult(Map<String, Object> result) {
				// A result without a "code" entry is handled like "-1": the server's "msg", or an
				// empty string when it is absent, is shown as a toast.
				String code = "-1";
				if (result.get("code") != null) {
					code = String.valueOf(result.get("code"));
				}
				if ("-1".equals(code)) {
					mPtrl.refreshFinish(1);
					String msg = "";
					if (result.get("msg") != null) {
						msg = String.valueOf(result.get("msg"));
					}
					DialogUtils.showShortToast(JiaoyanListActvitiy.this, msg);
					return;
				} else {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> jyhdList = (List<Map<String, Object>>) result.get("jyhdList");
					// On an empty or missing list the adapter is cleared, so no rows from an
					// earlier load stay visible.
					if (jyhdList != null && !jyhdList.isEmpty()) {
						// A fresh adapter is built on every successful load rather than updating
						// the old one, so the list shows exactly the rows of the last response.
						mAdapter = new JiaoyanListAdapter(JiaoyanListActvitiy.this, jyhdList);
						mListView.setAdapter(mAdapter);
						mPtrl.refreshFinish(0);
					} else {
						mAdapter = null;
						mListView.setAdapter(null);
						mPtrl.refreshFinish(1);
						DialogUtils.showShortToast(JiaoyanListActvitiy.this, "找不到教研活动");
						return;
					}
				}

			}

		}.start();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
				// Rows are the raw maps from jyhdList, so their "id" key is what the detail
				// request sends; a missing id is sent as the text "null".
				final Map<String, Object> map = (Map<String, Object>) (parent.getItemAtPosition(position));
				new ProgressExecutor<Map<String, Object>>(JiaoyanListActvitiy.this, R.drawable.progress_bar_loading) {
					@Override
					public Map<String, Object> execute() throws Exception {
						String hdId = map.get("id") + "";
						return ClientFactory.createService(JyhdService.class).getJyhdInfo(hdId, LoginUser.getUserid());
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(JiaoyanListActvitiy.this, ex.getMessage());
					}

					@Override
					public void doResult(Map<String, Object> result) {

						// A missing code or "-1" stops with a fixed toast; any other code counts
						// as success, and "result" is read as the detail map.
						if (result.get("code") == null || "-1".equals(result.get("code").toString())) {
							DialogUtils.showShortToast(JiaoyanListActvitiy.this, "无法获取教研活动详情信息");
						} else {

							// Each value is turned into a string by concatenation, so an absent
							// key reaches the detail screen as the text "null"; njkm joins njhmc
							// and kmmc inside parentheses.
							Map<String, Object> map = (Map<String, Object>) result.get("result");
							String topic = "" + map.get("topic");
							String id = "" + map.get("id");
							String fmUrl = "" + map.get("fmUrl");
							String kmh = "" + map.get("kmh");
							String zjr = "" + map.get("zjr");
							String njkm = "(" + map.get("njhmc") + map.get("kmmc") + ")";
							String url = "" + map.get("url");
							String role = "" + map.get("role");
							String qrzt = "" + map.get("qrzt");
							String kssj = "";
							String jssj = "";
							// Both times must be present for either to be formatted, otherwise
							// time is just "~". Timestamp.valueOf expects the JDBC form yyyy-mm-dd
							// hh:mm:ss[.f...] and throws IllegalArgumentException for anything
							// else. The start keeps its date and the end keeps only hour and
							// minute.
							if (map.get("kssj") != null && map.get("jssj") != null) {
								Timestamp kssjTimestamp = Timestamp.valueOf(String.valueOf(map.get("kssj")));
								kssj = AppMethod.timestamValueOf(kssjTimestamp, "yyyy-MM-dd HH:mm");
								Timestamp jssjTimestamp = Timestamp.valueOf(String.valueOf(map.get("jssj")));
								jssj = AppMethod.timestamValueOf(jssjTimestamp, "HH:mm");
							}
							String time = kssj + "~" + jssj;
							String jj = "" + map.get("ms");
							String zt = "" + map.get("zt");
							String ztmc = "" + map.get("ztmc");

							Intent intent = new Intent(JiaoyanListActvitiy.this, JiaoyanXiangqingActivity.class);
							intent.putExtra("topic", topic);
							intent.putExtra("id", id);
							intent.putExtra("fmUrl", fmUrl);
							intent.putExtra("kmh", kmh);
							intent.putExtra("url", url);
							intent.putExtra("zjr", zjr);
							intent.putExtra("njkm", njkm);
							intent.putExtra("time", time);
							intent.putExtra("zt", zt);
							intent.putExtra("role", role);
							intent.putExtra("qrzt", qrzt);
							intent.putExtra("ztmc", ztmc);
							intent.putExtra("jj", jj);
							startActivity(intent);
						}
					}
				}.start();
			}
		});

		mBtnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JiaoyanListActvitiy.this, CreateJiaoyanActivity.class);
				// Request code 1 is the one onActivityResult checks before reloading.
				startActivityForResult(intent, 1);
			}
		});

		mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				initViewData(1);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more is closed at once with 0 and nothing further is fetched.
				mPtrl.loadmoreFinish(0);
				return;

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 combined with result code 1 triggers a reload, using loadType 1.
		if (requestCode == 1 && resultCode == 1) {
			// 刷新界面
			initViewData(1);
		}
	}

	/**
	 * 接受到推送信息之后的回调方法
	 */
	@Override
	public boolean onMessageReceive(IMMsg msg) {
		// Returns true only when the push body's type is TY_JYHD, after starting a reload; every
		// other type returns false and changes nothing.
		boolean result = true;
		PushMsg pm = new PushMsg();
		pm.setBody(msg.getBody());
		switch (pm.getTy()) {
		case YXXPushMessage.TY_JYHD:
			initViewData(1);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
