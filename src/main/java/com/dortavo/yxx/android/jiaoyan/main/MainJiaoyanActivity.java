package com.dortavo.yxx.android.jiaoyan.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.jiaoyan.create.CreateJiaoyanActivity;
import com.dortavo.yxx.android.jiaoyan.jiaoyanlist.JiaoyanListActvitiy;
import com.dortavo.yxx.android.jiaoyan.jiaoyanlist.JiaoyanListAdapter;
import com.dortavo.yxx.android.jiaoyan.xiangqing.JiaoyanXiangqingActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.BadgeView;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.zypt2.jyhd.service.JyhdService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Home screen for jiaoyan activities. It shows the latest list and a badge counting type-17 push
 * messages. The count is kept in SharedPreferences, so it survives the activity being recreated.
 */
public class MainJiaoyanActivity extends ReceiveActivity {
    private static final String JIAOYANNEWMSG = "JiaoYanNewMsg";
    private static final String JIAOYANNEWMSGNUM = "JiaoyanNewMsgNum";
    private JiaoyanListAdapter mAdapter;
    private BadgeView mBgNewMsg;
    private Button mBtnCreate;
    private SharedPreferences.Editor mEditor;
    private LinearLayout mLayoutInviteMe;
    private LinearLayout mLayoutMyJy;
    private LinearLayout mLayoutPeer;
    private ListView mListView;
    private PullToRefreshLayout mPtrl;
    private SharedPreferences mSp;
    private int newMsgNum;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView. The matching setFeatureInt,
        // which fills it with the top layout, only works after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_jiaoyan);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
        // This must come before initView, which reads the stored badge count from mSp.
        this.mSp = getSharedPreferences(JIAOYANNEWMSG, MODE_PRIVATE);
        initView();
        initViewData(0);
        // This runs after initView because every listener attaches to a field that initView
        // assigns.
        initListener();
    }

    private void initView() {
        ((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MainJiaoyanActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_top_title)).setText("教研活动");
        this.mBtnCreate = (Button) findViewById(R.id.btn_top_ok);
        this.mBtnCreate.setText("创建");
        this.mLayoutMyJy = (LinearLayout) findViewById(R.id.ll_jiaoyan_myjiaoyan);
        this.mLayoutInviteMe = (LinearLayout) findViewById(R.id.ll_jiaoyan_inviteme);
        ImageView imgInviteme = (ImageView) findViewById(R.id.img_jiaoyan_inviteme);
        // The badge is created at most once per activity instance, so repeated calls do not wrap
        // the image twice.
        if (this.mBgNewMsg == null) {
            this.mBgNewMsg = new BadgeView(this, imgInviteme);
        }
        this.newMsgNum = this.mSp.getInt(JIAOYANNEWMSGNUM, 0);
        setNewMsgNumText();
        this.mLayoutPeer = (LinearLayout) findViewById(R.id.ll_jiaoyan_otherjiaoyan);
        this.mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        this.mListView = (ListView) findViewById(R.id.lv_jiaoyan);
    }

    /**
     * loadType 0 passes the activity, so the executor shows a progress indicator for the first
     * load. Any other value, as used by pull-to-refresh and returning from a child screen, passes
     * null. refreshFinish(1) marks a failed refresh and refreshFinish(0) a successful one.
     */
    private void initViewData(int loadType) {
        new ProgressExecutor<Map<String, Object>>(loadType == 0 ? this : null, R.drawable.progress_bar_loading) {
            @Override // eb.android.ProgressExecutor
            public Map<String, Object> execute() throws Exception {
                // This asks the service for the 4 most recent activities.
                return ClientFactory.createService(JyhdService.class).getLastJyhdList(4);
            }

            @Override // eb.android.ProgressExecutor
            public void doException(Exception ex) {
                DialogUtils.showShortToast(MainJiaoyanActivity.this, ex.getMessage());
                MainJiaoyanActivity.this.mPtrl.refreshFinish(1);
            }

            @Override // eb.android.ProgressExecutor
            public void doResult(Map<String, Object> resultMap) {
                // String.valueOf turns a missing code into "null", so only an explicit "-1" counts
                // as an error here.
                String code = String.valueOf(resultMap.get("code"));
                if ("-1".equals(code)) {
                    DialogUtils.showShortToast(MainJiaoyanActivity.this, String.valueOf(resultMap.get("msg")));
                    MainJiaoyanActivity.this.mPtrl.refreshFinish(1);
                    return;
                }
                List<Map<String, Object>> list = (List) resultMap.get("lastJyhdList");
                // On an empty or missing list the previous adapter is kept, so any rows already
                // shown stay on screen.
                if (list == null || list.isEmpty()) {
                    DialogUtils.showShortToast(MainJiaoyanActivity.this, "找不到教研活动");
                    MainJiaoyanActivity.this.mPtrl.refreshFinish(1);
                    return;
                }
                MainJiaoyanActivity.this.mAdapter = new JiaoyanListAdapter(MainJiaoyanActivity.this, list);
                MainJiaoyanActivity.this.mListView.setAdapter(MainJiaoyanActivity.this.mAdapter);
                MainJiaoyanActivity.this.mPtrl.refreshFinish(0);
            }
        }.start();
    }

    private void initListener() {
        this.mBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(MainJiaoyanActivity.this, CreateJiaoyanActivity.class);
                // Request code 1 is shared with the "my" list. onActivityResult reloads the list
                // when either returns result code 1.
                MainJiaoyanActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.mLayoutMyJy.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(MainJiaoyanActivity.this, JiaoyanListActvitiy.class);
                intent.putExtra("type", 1);
                MainJiaoyanActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.mLayoutInviteMe.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(MainJiaoyanActivity.this, JiaoyanListActvitiy.class);
                intent.putExtra("type", 2);
                MainJiaoyanActivity.this.startActivity(intent);
                // Opening the invite list clears the badge and writes the zero back at once, so
                // the cleared state persists.
                MainJiaoyanActivity.this.newMsgNum = 0;
                MainJiaoyanActivity.this.mEditor = MainJiaoyanActivity.this.mSp.edit();
                MainJiaoyanActivity.this.mEditor.putInt(MainJiaoyanActivity.JIAOYANNEWMSGNUM, MainJiaoyanActivity.this.newMsgNum);
                MainJiaoyanActivity.this.mEditor.commit();
                MainJiaoyanActivity.this.setNewMsgNumText();
            }
        });
        this.mLayoutPeer.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(MainJiaoyanActivity.this, JiaoyanListActvitiy.class);
                intent.putExtra("type", 3);
                MainJiaoyanActivity.this.startActivity(intent);
            }
        });
        this.mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override // com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                MainJiaoyanActivity.this.initViewData(1);
            }

            @Override // com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging. Load-more finishes immediately as a success.
                MainJiaoyanActivity.this.mPtrl.loadmoreFinish(0);
            }
        });
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a map from the adapter, and its "id" identifies the activity whose
                // details are fetched.
                final Map<String, Object> map = (Map) parent.getItemAtPosition(position);
                new ProgressExecutor<Map<String, Object>>(MainJiaoyanActivity.this, R.drawable.progress_bar_loading) {
                    @Override // eb.android.ProgressExecutor
                    public Map<String, Object> execute() throws Exception {
                        String hdId = "" + String.valueOf(map.get("id"));
                        return ClientFactory.createService(JyhdService.class).getJyhdInfo(hdId, LoginUser.getUserid());
                    }

                    @Override // eb.android.ProgressExecutor
                    public void doResult(Map<String, Object> resultMap) {
                        String code = resultMap.get("code").toString();
                        if ("-1".equals(code)) {
                            DialogUtils.showShortToast(MainJiaoyanActivity.this, "无法获取教研活动详情信息");
                            return;
                        }
                        Map<String, Object> jyhd = (Map) resultMap.get("result");
                        // Every detail value is flattened to a String by concatenation, so a
                        // missing key arrives as the text "null" rather than as null.
                        String hdid = "" + jyhd.get("id");
                        String topic = "" + jyhd.get("topic");
                        String fmUrl = "" + jyhd.get("fmUrl");
                        String kmh = "" + jyhd.get("kmh");
                        String zjr = "" + jyhd.get("zjr");
                        // The two name parts are joined inside parentheses, e.g. "A" and "B" give
                        // "(AB)".
                        String njkm = "(" + jyhd.get("njhmc") + jyhd.get("kmmc") + ")";
                        String url = "" + jyhd.get("url");
                        String role = "" + jyhd.get("role");
                        String qrzt = "" + jyhd.get("qrzt");
                        String kssj = "";
                        String jssj = "";
                        // Times are formatted only when both start and end are present. Otherwise
                        // time is just "~". Timestamp.valueOf expects "yyyy-[m]m-[d]d
                        // hh:mm:ss[.f…]" and throws IllegalArgumentException on other text.
                        if (!(jyhd.get("kssj") == null || jyhd.get("jssj") == null)) {
                            Timestamp kssjTimestamp = Timestamp.valueOf(String.valueOf(jyhd.get("kssj")));
                            kssj = AppMethod.timestamValueOf(kssjTimestamp, "yyyy-MM-dd HH:mm");
                            Timestamp jssjTimestamp = Timestamp.valueOf(String.valueOf(jyhd.get("jssj")));
                            jssj = AppMethod.timestamValueOf(jssjTimestamp, "HH:mm");
                        }
                        // The result looks like "yyyy-MM-dd HH:mm~HH:mm": the start has a date and
                        // the end shows only its clock time.
                        String time = String.valueOf(kssj) + "~" + jssj;
                        String jj = "" + jyhd.get("ms");
                        String zt = "" + jyhd.get("zt");
                        String ztmc = "" + jyhd.get("ztmc");
                        Intent intent = new Intent(MainJiaoyanActivity.this, JiaoyanXiangqingActivity.class);
                        intent.putExtra("topic", topic);
                        intent.putExtra("id", hdid);
                        intent.putExtra("fmUrl", fmUrl);
                        intent.putExtra("kmh", kmh);
                        intent.putExtra("zjr", zjr);
                        intent.putExtra("njkm", njkm);
                        intent.putExtra("url", url);
                        intent.putExtra("time", time);
                        intent.putExtra("zt", zt);
                        intent.putExtra("role", role);
                        intent.putExtra("qrzt", qrzt);
                        intent.putExtra("ztmc", ztmc);
                        intent.putExtra("jj", jj);
                        MainJiaoyanActivity.this.startActivity(intent);
                    }
                }.start();
            }
        });
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 triggers a silent reload, with no progress
        // indicator.
        if (requestCode == 1 && resultCode == 1) {
            initViewData(1);
        }
    }

    @Override // com.dortavo.jsxx.imc.android.ReceiveActivity
    public boolean onMessageReceive(IMMsg msg) {
        boolean ret = false;
        Log.i("TAG", "msg=" + msg.getBody());
        PushMsg pm = new PushMsg();
        pm.setBody(msg.getBody());
        // Only type-17 messages bump the badge, and only for them does this method return true.
        if (pm.getTy() == YXXPushMessage.TY_JYHD) {
            ret = true;
            this.newMsgNum++;
            this.mEditor = this.mSp.edit();
            this.mEditor.putInt(JIAOYANNEWMSGNUM, this.newMsgNum);
            // commit writes synchronously, so the stored count matches newMsgNum before the badge
            // updates.
            this.mEditor.commit();
            setNewMsgNumText();
        }
        return ret;
    }

    /**
     * Counts above 99 show "…", e.g. 100 gives "…" and 5 gives "5". A count of zero or less hides
     * the badge.
     */
    private void setNewMsgNumText() {
        if (this.mBgNewMsg != null) {
            if (this.newMsgNum > 99) {
                this.mBgNewMsg.setText("…");
            } else {
                this.mBgNewMsg.setText(String.valueOf(this.newMsgNum));
            }
            if (this.newMsgNum > 0) {
                this.mBgNewMsg.show();
            } else {
                this.mBgNewMsg.hide();
            }
        }
    }
}
