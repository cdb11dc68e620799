/*
 * Lists the push messages of one type for the logged-in user, merging rows cached in the local msg
 * table with newer rows fetched from the server. onCreate must run initView before initData,
 * because initData sets the list adapter, and initData before initViewData, because the title and
 * the first server fetch read groupBean and pushTime. Each fetch stores the returned rows locally,
 * appends them to pmList, re-sorts the list with paixu and rebuilds the adapter. A pull-down
 * refresh recomputes pushTime from the local table before fetching again, and tapping a row opens
 * its action and marks it read on the server and in the cache.
 */
package com.dortavo.yxx.android.hd.tz;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.DataAccessException;
import eb.dao.paging.PagingResultSetData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:(通知简单、复杂消息类型列表Activity)
 * @Package com.dortavo.yxx.android.hd.tz
 */
public class HuDongTongZhiChildActivity extends BaseActivity {

	/**
	 * Selection flags handed to every adapter built here; the click handler keys them by list
	 * position minus one.
	 */
	private Map<Integer, Boolean> checkMap;
	/**
	 * Passed to each adapter built here, and decides which branch the row click handler takes.
	 */
	private boolean isShowDel = false;
	private Button btnBack;
	private Button btnOk;
	private ListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView tvTitle;
	private List<YXXPushMessage> pmList;
	private HuDongTongZhiChildAdapter_1 childAdapter;
	private GroupBean groupBean;
	private DBHelper helper;
	/**
	 * Push time passed to the server query; initData sets it from the newest cached row and
	 * refresh sets it from the table's maximum, with 0 when nothing is cached.
	 */
	private long pushTime;
	private String appid;
	private String userId;
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hd_main_tz);
		// 自定义标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		initView();
		initData();
		initViewData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// 获取复杂类型实体
		groupBean = (GroupBean) getIntent().getExtras().get("groupbean");
		checkMap = new HashMap<Integer, Boolean>();
		// 获取当前登陆用户信息
		appid = ParamProviderFactory.getParamProvider().getAppURL();
		userId = LoginUser.getUserid();
		helper = new DBHelper(this);
		pmList = new ArrayList<YXXPushMessage>();
		// The query is limited to the current user, the app URL and the group's message type, the
		// same filter that refresh uses and that rows saved in getServiceData are written with.
		String sql = "select * from msg where userId='" + userId + "' and "
				+ "appid='" + appid + "' and msgtype=" + groupBean.getTy();
		Cursor c = helper.rawQuery(sql);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			String msgcenter = c.getString(c.getColumnIndex("msgcenter"));
			long pushTime = c.getLong(c.getColumnIndex("pushtime"));
			Timestamp timestamp = new Timestamp(pushTime);
			short status = c.getShort(c.getColumnIndex("status"));
			short operstatus = c.getShort(c.getColumnIndex("oper_status"));

			YXXPushMessage pm = new YXXPushMessage();
			pm.setId(id);
			pm.setBody(msgcenter);
			pm.setPushTime(timestamp);
			pm.setStatus(status);
			pm.setOpertatus(operstatus);
			pmList.add(pm);
		}
		c.close();
		// Sorting newest first makes element 0 the latest cached message, whose time becomes
		// pushTime; an empty cache gives 0. Every row read here gets a Timestamp, so get(0) never
		// has a null push time.
		paixu(pmList);
		if(pmList!=null&&!pmList.isEmpty()){
			Timestamp t = pmList.get(0).getPushTime();
			pushTime = t.getTime();
		}else{
			pushTime=0;
		}
		// The adapter shows the cached rows at once, before the server fetch started from
		// initViewData returns.
		childAdapter = new HuDongTongZhiChildAdapter_1(this, pmList, isShowDel,
				checkMap);
		mListView.setAdapter(childAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_main_tz);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main_tz);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		// 隐藏编辑按钮
		btnOk.setVisibility(View.GONE);
	}

	/**
	 * 设置标题并加载数据
	 */
	private void initViewData() {
		String title;
		// The first flag that is set wins, checked in this order; isTishen and isFuxi share
		// titles[7], isWeike and isShijuan share titles[8], and a group with no flag set gets the
		// plain 通知 title.
		if (groupBean.isNotice()) {
			title = HuDongTongZhiChildAdapter.titles[3];
		} else if (groupBean.isSys()) {
			title = HuDongTongZhiChildAdapter.titles[0];
		} else if (groupBean.isGg()) {
			title = HuDongTongZhiChildAdapter.titles[1];
		} else if (groupBean.isNews()) {
			title = HuDongTongZhiChildAdapter.titles[2];
		} else if (groupBean.isCj()) {
			title = HuDongTongZhiChildAdapter.titles[5];
		} else if (groupBean.isZy()) {
			title = HuDongTongZhiChildAdapter.titles[4];
		} else if (groupBean.isDajx()) {
			title = HuDongTongZhiChildAdapter.titles[6];
		} else if (groupBean.isTishen()) {
			title = HuDongTongZhiChildAdapter.titles[7];
		} else if (groupBean.isFuxi()) {
			title = HuDongTongZhiChildAdapter.titles[7];
		} else if (groupBean.isWeike()) {
			title = HuDongTongZhiChildAdapter.titles[8];
		} else if (groupBean.isShijuan()) {
			title = HuDongTongZhiChildAdapter.titles[8];
		} else if (groupBean.isJpbg()) {
			title = HuDongTongZhiChildAdapter.titles[9];
		}else if (groupBean.isQjsp()) {
			title = HuDongTongZhiChildAdapter.titles[10];
		}

		else {
			title = "通知";
		}
		tvTitle.setText("" + title);
		// The first server fetch runs as soon as the title is set, using the pushTime taken from
		// the cache.
		getServiceData();
	}

	/**
	 * 刷新数据
	 */
	private void getServiceData() {
		// execute makes the service call and ProgressExecutor hands its result to doResult or its
		// exception to doException; both handlers stop the refresh spinner.
		new ProgressExecutor<PagingResultSetData>(null) {
			@Override
			public PagingResultSetData execute() throws Exception {
				IMCService service = IMManager.imAppProvider
						.createIMCService();
				PagingResultSetData data = service.queryPushHistoryByTy(
						IMManager.getImUrl(), true, pushTime, Integer.MAX_VALUE,
						groupBean.getTy());
				return data;
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(
						HuDongTongZhiChildActivity.this, ex.getMessage());
				mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void doResult(PagingResultSetData result) {
				try {
					BaseRowSet brs = result.getData().toBaseRowSet();
					List<YXXPushMessage> datas = new ArrayList<YXXPushMessage>();
					while (brs.next()) {
						YXXPushMessage pm = rowToPushMsg(brs);
						datas.add(pm);
						ContentValues values = new ContentValues();
						values.put("id", pm.getId());// id
						// rowToPushMsg leaves the push time unset when the server sends 0 or less,
						// so such rows are stored with 0 here.
						if (pm.getPushTime() == null) {
							values.put("pushtime", 0);// pushTime
						} else {
							values.put("pushtime", pm.getPushTime().getTime());// pushTime
						}
						values.put("msgcenter", pm.getBody());
						values.put("userId", userId);// 用户ID
						values.put("appid", appid);
						
						// The type comes from groupBean rather than the server row, so the saved
						// row matches the msgtype filter that initData and refresh use.
						values.put("msgtype", groupBean.getTy()); // 通知类型
						values.put("status", pm.getStatus());
						values.put("oper_status", pm.getOpertatus());
						
						
						helper.insert(values,
								"msg");
					}
					// The new rows are appended to the rows already in pmList and the whole list is
					// then sorted, so it stays newest first.
					pmList.addAll(datas);
					paixu(pmList);
					// Building a new adapter over pmList makes the list show the merged and
					// re-sorted rows.
					childAdapter = new HuDongTongZhiChildAdapter_1(
							HuDongTongZhiChildActivity.this, pmList,
							isShowDel, checkMap);
					mListView.setAdapter(childAdapter);
					mSwipeLayout.setRefreshing(false);
				} catch (DataAccessException e) {
					e.printStackTrace();
					DialogUtils.showShortToast(
							HuDongTongZhiChildActivity.this, e.getMessage());
					mSwipeLayout.setRefreshing(false);
				}
			}
		}.start();
	}

	/**
	 * 监听
	 */
	private void initListener() {
		// 返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 刷新列表数据
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Normal mode opens the message; delete mode toggles its check mark instead.
				if (!isShowDel) {
					// 非删除状态
					final YXXPushMessage pm = (YXXPushMessage) parent.getItemAtPosition(position);
					Intent intent = IMManager.imAppProvider.getPushAction(HuDongTongZhiChildActivity.this, pm);
					if(intent!=null){
						// When the provider returns no intent nothing is opened, but the read
						// marking below still runs.
						startActivityForResult(intent, 0);
					}
					// The server is told first; only if readPushMsg returns are status 7 set on
					// the object and written to the local row, after which doResult rebuilds the
					// adapter so the row redraws.
					if (!pm.isRead()) {
						new ProgressExecutor<Void>(null) {

							@Override
							public Void execute() throws Exception {
								IMManager.imAppProvider.createIMCService().readPushMsg(pm.getId());
								pm.setStatus((short)7);
								helper.modifyMsgStatus(7, pm.getId());
								return null;
								
							}

							@Override
							public void doException(Exception ex) {
								DialogUtils.showShortToast(HuDongTongZhiChildActivity.this,
										ex.getMessage());
							}

							@Override
							public void doResult(Void t) {
								childAdapter = new HuDongTongZhiChildAdapter_1(
										HuDongTongZhiChildActivity.this, pmList,
										isShowDel, checkMap);
								mListView.setAdapter(childAdapter);

							}
						}.start();
					}
				} else {
					// The check flag is keyed by position minus one, so the row at position 3
					// flips entry 2.
					boolean c = checkMap.get(position-1);
					checkMap.put(position-1, !c);
					childAdapter = new HuDongTongZhiChildAdapter_1(
							HuDongTongZhiChildActivity.this, pmList,
							isShowDel, checkMap);
					mListView.setAdapter(childAdapter);
				}
			}
		});

	}

	/**
	 * 刷新（下拉）
	 */
	private void refresh() {
		// Takes the largest cached push time for this user, app and type, skipping rows whose push
		// time is 1, as the new value sent to the server query.
		String sql = "select max(pushtime) as pushtime from msg where userId='" + userId + "' and " + "appid='" + appid + "' and pushtime != 1 and msgtype=" + groupBean.getTy();
		Cursor c = helper.rawQuery(sql, null);
		// With no row, the value falls back to 0.
		if (c.getCount() == 0) {
			pushTime = 0;
		} else {
			c.moveToPosition(0);
			pushTime = c.getLong(c
					.getColumnIndex("pushtime"));
		}
		c.close();
		getServiceData();
	}

	/**
	 * Sorts the list in place, newest push time first. Elements without a push time go last.
	 */
	public static void paixu(List<YXXPushMessage> pmList) {
		Collections.sort(pmList, new Comparator<YXXPushMessage>() {
			@Override
			public int compare(YXXPushMessage lhs, YXXPushMessage rhs) {
				// If lhs has no push time and rhs does, 1 - 0 = 1 puts lhs after; the reverse
				// gives -1, and two missing times give 0. With both times set, comparing rhs to
				// lhs reverses the natural order, so the later time comes first.
				if (lhs.getPushTime() == null || rhs.getPushTime() == null) {
					return (lhs.getPushTime() == null ? 1 : 0)
							- (rhs.getPushTime() == null ? 1 : 0);
				}
				return rhs.getPushTime().compareTo(lhs.getPushTime());
			}
		});
	}

	/**
	 * Converts one server row into a message; its column names differ from the local table's,
	 * content versus msgcenter and push_time versus pushtime. A time of 0 or less leaves the
	 * matching field unset, so a row with push_time 0 has no push time and paixu sorts it last.
	 */
	public static YXXPushMessage rowToPushMsg(BaseRowSet brs) {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId(brs.getString("id"));
		pm.setBody(brs.getString("content"));
		pm.setStatus(brs.getShort("status"));
		pm.setOpertatus(brs.getShort("oper_status"));
		long readTime = brs.getLong("read_time");
		if (readTime > 0) {
			pm.setReadTime(new Timestamp(readTime));
		}
		long sj = brs.getLong("receive_time");
		if (sj > 0) {
			pm.setSj(new Timestamp(sj));
		}
		long push_time = brs.getLong("push_time");
		if (push_time > 0) {
			pm.setPushTime(new Timestamp(push_time));
		}

		return pm;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every return from the started message activity, whatever its request and result codes,
		// calls notifydata on the adapter before passing on to the superclass.
		childAdapter.notifydata();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
