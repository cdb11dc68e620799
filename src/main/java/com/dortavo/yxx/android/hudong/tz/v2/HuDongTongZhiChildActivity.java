/*
 * Shows the push notices of one group type as a pull-to-refresh list and keeps that list in step
 * with both the local msg table and the server. initData reads up to 20 local rows for the current
 * user, app and type, sorts them newest first, and records the newest and oldest push times.
 * getServiceData asks IMCService for rows on either side of those times and writes them into the
 * table; serviceFinishHandler then runs initData again so the list is rebuilt from the table. A
 * footer pull pages older local rows and falls back to the server when none are left. A header
 * pull fetches newer rows. A row tap opens the notice, and marks it read on the server and
 * locally.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.dialog.LoadingTextDialog;
import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HtmlOAActivity;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildAdapter;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.DataAccessException;
import eb.dao.paging.PagingResultSetData;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuDongTongZhiChildActivity extends SwipeBackActivity {
    /**
     * Taken from the launch bundle. Its getTy() filters every local query and server fetch and is
     * stored as msgtype, and its is* flags choose the title.
     */
    private GroupBean groupBean;
    public TextView tvTitle;
    public ImageView btnBack;
    public Button btnOk;
    private PullToRefreshListView mListView;
    private LoadingTextDialog mProgressDialog;
    private HuDongTongZhiChildAdapter childAdapter;
    /**
     * When true, a row tap toggles that row's checkMap entry instead of opening the notice. Every
     * adapter built here receives this value.
     */
    private boolean isShowDel = false;
    /**
     * Keyed by the row's index in pmList, which is the tapped list position minus one.
     */
    private Map<Integer, Boolean> checkMap;
    private TongZhiDBHelper helper;
    /**
     * Holds the app URL from the param provider. Together with userId it scopes every local row to
     * the current account and app.
     */
    private String appid;
    private String userId;
    /**
     * Backs the adapter. initData replaces it with a new list each time it runs, and loadMore
     * appends older rows to it and sorts it again.
     */
    private List<YXXPushMessage> pmList;
    /**
     * Newest push time in pmList, or 0 when the list is empty. It is the server cursor for
     * fetching newer notices, and a value of 0 makes getServiceData cap the fetch at 20 rows.
     */
    private long pushTime;
    private long oldPushTime; // 最后一条消息的时间
    private int allNums;// 一共有多少条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_main_tz_list);
        initView();
        initDialog();
        initData();
        initViewData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Cancels the loading dialog in case no server fetch finished before the screen closed.
        if (mProgressDialog != null) {
            mProgressDialog.cancelDialog();
        }
        super.onDestroy();
    }

    private void initDialog() {
        // The dialog stays up until the first server fetch reaches doResult, or until onDestroy
        // runs.
        mProgressDialog = new LoadingTextDialog(this);
        mProgressDialog.showDialog();
    }

    private void initData() {
        Bundle bundle;
        // The extras arrive either wrapped in a "launchBundle" bundle, the same key this class
        // uses when it starts other screens, or directly as the intent extras.
        if (getIntent().hasExtra("launchBundle")) {
            bundle = getIntent().getBundleExtra("launchBundle");
        } else {
            bundle = getIntent().getExtras();
        }
        // The bundle must carry a GroupBean under "groupbean", because every later query calls
        // getTy on it.
        groupBean = (GroupBean) bundle.getSerializable("groupbean");
        allNums = bundle.getInt("allNums");

        // initData also runs from serviceFinishHandler, so each run starts with a fresh checkMap
        // and pmList and binds a new adapter to them.
        checkMap = new HashMap<Integer, Boolean>();

        appid = ParamProviderFactory.getParamProvider().getAppURL();
        userId = LoginUser.getUserid();
        helper = new TongZhiDBHelper(this);
        pmList = new ArrayList<YXXPushMessage>();
        // SQLite reads "limit a,b" as skip a rows and return b. sqlPage is already 0 here because
        // field initializers run when the activity is constructed, so this query returns the
        // newest 20 rows of this type.
        String sql = "select * from msg where userId='" + userId + "' and appid='" + appid + "' and msgtype="
                + groupBean.getTy() + " order by pushtime desc limit " + sqlPage + ",20";
        Cursor c = helper.rawQuery(sql);
        try {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("id"));
                String msgcenter = c.getString(c.getColumnIndex("msgcenter"));
                // The value is stored as epoch milliseconds. Server rows saved without a push time
                // hold 0 and so become the 1970 epoch timestamp.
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
        } catch (Throwable e) {
            e.printStackTrace();
        }
        helper.close();
        // Sorting puts the newest notice at index 0 and the oldest at the last index, and the two
        // bounds below depend on that order.
        paixu(pmList);
        if (pmList == null || pmList.isEmpty()) {
            pushTime = 0;
        } else {
            pushTime = pmList.get(0).getPushTime().getTime();
            // loadMore uses oldPushTime as its strict upper bound. When the list is empty,
            // oldPushTime keeps whatever value it had before, which is 0 on the first run.
            oldPushTime = pmList.get(pmList.size()-1).getPushTime().getTime();
        }
        // The adapter is rebuilt rather than notified, so the list redraws from the new pmList
        // object.
        childAdapter = new HuDongTongZhiChildAdapter(this, pmList, isShowDel, checkMap);
        mListView.setAdapter(childAdapter);
    }
    
    /**
     * Pages older notices on a footer pull. When no local row is older than oldPushTime, it asks
     * the server for 20 older rows. That fetch only reloads the list when pmList is empty, so
     * otherwise the stored rows appear on the next footer pull, which finds them locally.
     */
    private void loadMore(){
        new ProgressExecutor<Void>(null) {
            private int oldListSize;
            private final List<YXXPushMessage> olderList = new ArrayList<YXXPushMessage>();

            @Override
            public Void execute() throws Exception {
                // The size is captured before the query; doResult compares it with pmList's size
                // to decide whether the adapter needs redrawing.
                oldListSize = mListView.getCount();
                String sql = "select * from msg where userId='" + userId + "' and appid='" + appid + "' and msgtype="
                        + groupBean.getTy() + " and pushtime < "+oldPushTime +" order by pushtime desc limit " + sqlPage + ",20";
                Cursor c = helper.rawQuery(sql);
                if (c.getCount() > 0) {
                    try {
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
                            olderList.add(pm);
                        }
                        c.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    helper.close();
                }else{
                    c.close();
                    // needInitData is false here, so this fetch only stores rows locally and does
                    // not rebuild the list unless pmList is empty.
                    getServiceData(false, oldPushTime, 20,false);
                }
                return null;
            }

            @Override
            public void doException(Exception ex) {
                mListView.onRefreshComplete();
                super.doException(ex);
            }
            
            @Override
            public void doResult(Void aVoid) {
                // Older rows are merged and sorted again, and both bounds are recomputed so the
                // next footer pull continues from the new oldest row.
                if (!olderList.isEmpty()) {
                    pmList.addAll(olderList);
                    paixu(pmList);
                    if (pmList == null || pmList.isEmpty()) {
                        pushTime = 0;
                    } else {
                        pushTime = pmList.get(0).getPushTime().getTime();
                        oldPushTime = pmList.get(pmList.size()-1).getPushTime().getTime();
                    }
                }
                // For example, with 20 rows shown and 20 older ones merged, pmList holds 40, which
                // is more than oldListSize, so the adapter is told to redraw.
                if(oldListSize < pmList.size()){
                    childAdapter.notifyDataSetChanged();
                    canLoadMore = true;
                }
                // onRefreshComplete runs whether or not rows were added, so the footer indicator
                // always closes.
                mListView.onRefreshComplete();
            }
        }.start();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(com.android.controls.R.id.tv_top_title);
        btnBack = (ImageView) findViewById(com.android.controls.R.id.ib_top_back);
        btnOk = (Button) findViewById(com.android.controls.R.id.btn_top_ok);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_main_tz);
        // BOTH enables header and footer pulls, which the refresh listener routes to refresh and
        // loadMore.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        btnOk.setVisibility(View.GONE);
    }

    /**
     * Picks the title from the adapter's titles array by the first flag that is true, so the order
     * of the checks decides when more than one flag is set. Tishen and Fuxi share index 7, and
     * Weike and Shijuan share index 8.
     */
    private void initViewData() {
        String title;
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
        } else if (groupBean.isQjsp()) {
            title = HuDongTongZhiChildAdapter.titles[10];
        } else if (groupBean.isOA()) {
            title = HuDongTongZhiChildAdapter.titles[14];
        } else {
            title = "通知";
        }

        tvTitle.setText(title + "");
        // Starts two server fetches at once. The first asks for every notice newer than pushTime,
        // or only 20 when pushTime is 0. The second asks for 20 notices older than oldPushTime and
        // reloads the list when it finishes. The dialog closes when either fetch reaches doResult.
        getServiceData(true, pushTime,Integer.MAX_VALUE,false);
        getServiceData(false,oldPushTime,20,true);
    }

    /**
     * Rebuilds the list from the local table by running initData; the message's what value is
     * ignored. The no-argument Handler binds to the looper of the thread that creates the
     * activity.
     */
    private Handler serviceFinishHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initData();
        };
    };
    /**
     * Row offset for the local page query. refresh sets it back to 0.
     */
    private int sqlPage = 0;// 一页20条
    private boolean canLoadMore = true;
    /**
     * Set when any fetch starts and cleared when any fetch ends, so with two overlapping fetches
     * the first one to finish clears it. Header pulls are ignored while it is true.
     */
    private boolean isGettingServiceData = false;
    /**
     * isUp is the direction sent to the server and pushTime is the cursor. limit is the row count,
     * and needInitData forces the list to be re-read from the table after the fetch.
     */
    private void getServiceData(final boolean isUp,final long pushTime,final int limit,final boolean needInitData ) {
        new ProgressExecutor<PagingResultSetData>(null, R.drawable.progress_bar_loading) {
            // Each fetch stores through its own helper: two fetches run at once, and the close of a shared one (insert
            // closes too) would close the database under the other's insert, which then drops the notice.
            private final TongZhiDBHelper helper = new TongZhiDBHelper(HuDongTongZhiChildActivity.this);

            @Override
            public PagingResultSetData execute() throws Exception {
                isGettingServiceData = true;
                PagingResultSetData data;
                IMCService service = IMManager.imAppProvider.createIMCService();
                // A pushTime of 0 means nothing is stored yet, so the fetch is capped at 20 rows,
                // for example instead of Integer.MAX_VALUE.
                if (pushTime == 0) {
                    data = service.queryPushHistoryByTy(IMManager.getImUrl(), isUp, pushTime, 20,
                            groupBean.getTy());
                } else {
                    data = service.queryPushHistoryByTy(IMManager.getImUrl(), isUp, pushTime, limit,
                            groupBean.getTy());
                }
                // The rows are written to the table before doResult runs; the list picks them up
                // through initData rather than from the returned data.
                initDataToLocal(data);
                return data;
            }

            @Override
            public void doException(Exception ex) {
                isGettingServiceData = false;
                DialogUtils.showShortToast(HuDongTongZhiChildActivity.this, ex.getMessage());
                mListView.onRefreshComplete();
            }

            @Override
            public void doResult(PagingResultSetData t) {
                mListView.onRefreshComplete();
                isGettingServiceData = false;
                if (mProgressDialog != null) {
                    mProgressDialog.cancelDialog();
                }

                // Reloads one second after the fetch when needInitData is set, or when the list is
                // still empty so that the first rows appear. Otherwise the stored rows appear on
                // the next local read.
                if(needInitData){
                    serviceFinishHandler.sendEmptyMessageDelayed(1, 1000);
                }else{
                    if (pmList == null || pmList.size() == 0) {
                        serviceFinishHandler.sendEmptyMessageDelayed(1, 1000);

                    }
                }
            }

            // Runs on the worker thread before execute returns. Every server row is saved with
            // the server's status (6 unread, 7 read), and a missing push time is stored as 0.
            private void initDataToLocal(PagingResultSetData data) {
                try {
                    // rowToPushMsg maps each server row into a message before it is written
                    // locally.
                    BaseRowSet brs = data.getData().toBaseRowSet();
                    List<YXXPushMessage> datas = new ArrayList<YXXPushMessage>();
                    while (brs.next()) {
                        YXXPushMessage pm = rowToPushMsg(brs);
                        datas.add(pm);
                        ContentValues values = new ContentValues();
                        values.put("id", pm.getId());
                        if (pm.getPushTime() != null) {
                            values.put("pushtime", pm.getPushTime().getTime());
                        } else {
                            values.put("pushtime", 0);
                        }
                        values.put("msgcenter", pm.getBody());
                        values.put("userId", userId);
                        values.put("appid", appid);
                        // msgtype comes from the group and not from the server row, so local
                        // queries filtered by getTy find the saved rows.
                        values.put("msgtype", groupBean.getTy());
                        values.put("status", pm.getStatus());
                        values.put("oper_status", pm.getOpertatus());

                        try {
                            // Inserts when existMsg returns false and updates otherwise. On any
                            // failure it still tries the update and drops the row from datas.
                            if (!helper.existMsg(pm.getId())) {
                                helper.insert(values, "msg");
                            } else {
                                // The update receives the status and the push time as strings;
                                // pushtime is the value chosen above, 0 when the server gave none.
                                helper.updateMsg(pm.getId(), pm.getStatus() + "", values.get("pushtime") + "", groupBean.getTy());
                            }
                        } catch (Throwable e) {
                            try {
                                helper.updateMsg(pm.getId(), pm.getStatus() + "", values.get("pushtime") + "", groupBean.getTy());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            datas.remove(pm);
                        }
                    }
                    // Closes only this fetch's own helper.
                    helper.close();
                } catch (DataAccessException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A footer pull pages older rows. A header pull syncs newer ones, but only when no
                // fetch is running.
                if (refreshView.isShownFooter()) {
                   loadMore();
                } else if (refreshView.isShownHeader()) {
                    if (!isGettingServiceData) {
                        refresh();
                    }
                }
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isShowDel) {
                    // List positions are one ahead of pmList indexes. Tapping the first notice
                    // gives position 1, which maps to index 0.
                    int pos = position - 1;
                    final YXXPushMessage pm = childAdapter.getPmag().get(pos);
                    // Tapping an isLjcj notice does nothing.
                    if (!pm.isLjcj()) {
                        // The provider returns a map with "bundle" and "intent". The bundle must
                        // be present, because position is put into it before the intent is
                        // checked.
                        Map<String, Object> map = IMManager.imAppProvider.getPushAction(HuDongTongZhiChildActivity.this, pm);
                        Bundle b = (Bundle) map.get("bundle");
                        b.putInt("position", pos);
                        Intent intent = (Intent) map.get("intent");
                        // With a null intent no screen opens, but read marking and the OA page
                        // still run.
                        if (intent != null) {
                            b.putSerializable("data", ((IMApplication)HuDongTongZhiChildActivity.this.getApplication()).getKmzf());
                            b.putBoolean("fromTz", true);
                            b.putSerializable("pm", (Serializable)pmList.get(pos));
                            intent.putExtra("launchBundle", b);
                            // Request code 0 is the one onActivityResult handles.
                            startActivityForResult(intent, 0);
                        }
                        // Marks the notice read on the server first, then in the message and the
                        // local table, then rebuilds the adapter so the row redraws. If the server
                        // call throws, neither local change happens and a toast shows the error.
                        if (!pm.isRead()) {
                            new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading) {
                                @Override
                                public Void execute() throws Exception {
                                    IMManager.imAppProvider.createIMCService().readPushMsg(pm.getId());
                                    pm.setStatus(YXXPushMessage.STATUS_READ);
                                    helper.modifyMsgStatus(YXXPushMessage.STATUS_READ, pm.getId());
                                    return null;
                                }

                                @Override
                                public void doException(Exception ex) {
                                    DialogUtils.showShortToast(HuDongTongZhiChildActivity.this, ex.getMessage());
                                }

                                @Override
                                public void doResult(Void t) {
                                    childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiChildActivity.this, pmList, isShowDel,
                                            checkMap);
                                    mListView.setAdapter(childAdapter);
                                }
                            }.start();
                        }
                        // OA notices also open HtmlOAActivity with the notice URL and the user's
                        // token and id. Any failure is only printed.
                        if (pm.isOA() ) {
                                try {
                                String webUrl = pm.getUrl();
                                DialogUtils.showELog("webUrl", "oa url:" + webUrl);
                                Intent intentOA = new Intent();
                                intentOA.setClass(HuDongTongZhiChildActivity.this, HtmlOAActivity.class);
                                intentOA.putExtra("url", webUrl);
                                String token = LoginUser.user.getUser().getToken();
                                intentOA.putExtra("token", token);
                                intentOA.putExtra("title", "OA审批");
                                intentOA.putExtra("userId", LoginUser.user.getUserid());
                                startActivity(intentOA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } 
                    }
                } else {
                    // checkMap must hold an entry for this row, because a missing key would unbox
                    // null. The adapter is rebuilt so the checkbox state redraws.
                    boolean checked = checkMap.get(position - 1);
                    checkMap.put(position - 1, !checked);
                    childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiChildActivity.this, pmList, isShowDel,
                            checkMap);
                    mListView.setAdapter(childAdapter);
                }
                
                
            }
        });
    }

    /**
     * Finds the newest stored push time of this type, leaving out rows whose pushtime is 1, then
     * fetches everything newer and reloads the list. A max() query returns one row even when
     * nothing matches. On any exception pushTime falls back to 0, which limits the fetch to 20
     * rows.
     */
    private void refresh() {
        try {
            String sql = "select max(pushtime) as pushtime from msg where userId='" + userId + "' and appid='" + appid
                    + "' and pushtime != 1 and msgtype=" + groupBean.getTy();
            android.database.Cursor c = helper.rawQuery(sql, null);
            if (c.getCount() == 0) {
                pushTime = 0;
            } else {
                c.moveToPosition(0);
                pushTime = c.getLong(c.getColumnIndex("pushtime"));
            }
            c.close();
        } catch (Throwable e) {
            pushTime = 0;
            e.printStackTrace();
        }
        // Resets the offset so the reload reads from the newest row.
        sqlPage = 0;
        getServiceData(true, pushTime,Integer.MAX_VALUE,true);
    }

    /**
     * Sorts the list in place, newest first, and logs both messages on every comparison. A missing
     * push time is filled in on the message itself: Date.setYear adds 1900 to its argument, so the
     * year becomes 3800 and such a message sorts ahead of all others.
     */
    public static void paixu(List<YXXPushMessage> pmList) {
        if (pmList != null) {
            Collections.sort(pmList, new Comparator<YXXPushMessage>() {
                @Override
                public int compare(YXXPushMessage lhs, YXXPushMessage rhs) {
                    DialogUtils.showELog("rhs", "rhs:" + rhs);
                    DialogUtils.showELog("rhs.getPushTime()", "rhs.getPushTime():" + rhs.getPushTime());
                    DialogUtils.showELog("lhs", "lhs:" + lhs);
                    DialogUtils.showELog("lhs.getPushTime()", "lhs.getPushTime():" + lhs.getPushTime());
                    if (rhs.getPushTime() == null) {
                        Date date = new Date(0);
                        date.setYear(1900);
                        rhs.setPushTime(new Timestamp(date.getTime()));
                    }
                    if (lhs.getPushTime() == null) {
                        Date date = new Date(0);
                        date.setYear(1900);
                        lhs.setPushTime(new Timestamp(date.getTime()));
                    }
                    // Comparing rhs to lhs reverses the natural order. For times 5 and 9, the
                    // message at 9 comes first.
                    return rhs.getPushTime().compareTo(lhs.getPushTime());
                }
            });
        }
    }

    /**
     * Maps one server row to a message, reading content into the body and receive_time into sj.
     * Any time that is 0 or negative stays null, and initDataToLocal then stores such a push time
     * as 0.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The opened notice screen returns result 10 with "position" and "operstatus" extras. The
        // new status is applied to that row, and refresh then syncs newer notices. data must be
        // non-null in this case.
        if (requestCode == 0 && resultCode == 10) {
            int pos = data.getExtras().getInt("position");
            Short operStatus = data.getExtras().getShort("operstatus");
            pmList.get(pos).setOpertatus(operStatus);
            this.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
