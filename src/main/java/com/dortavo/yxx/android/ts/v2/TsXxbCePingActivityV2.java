/*
 * Runs a test over a list of question maps passed in the Intent. It reads the questions and timing
 * settings, builds a numbered radio-button strip plus one fragment per supported question for a
 * ViewPager, and ticks a clock once a second. The clock counts up from startTime, and when a
 * "time" extra is given it also counts down and submits the paper on reaching zero. Submitting
 * goes through the presenter: on success goDatika works out the time used and opens the answer
 * report, and on failure sendHandler restarts the tick loop.
 */
package com.dortavo.yxx.android.ts.v2;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ts.TsUtils;
import com.dortavo.yxx.android.ts.TsXxbCpDaBean;
import com.dortavo.yxx.android.ts.TsXxbDaTiBaoGaoActivity;
import com.dortavo.yxx.android.ts.XztFragment;
import com.dortavo.yxx.android.ts.ZgtFragment;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.zntk.stgl.shared.model.Tk_St;

import eb.android.DialogUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsXxbCePingActivityV2 extends FragmentActivity implements TsXxbCePingActivityV2Contract.View {

    private boolean fromHtml;
    private Ts_xxb ts_xxb_detail;
    /**
     * One map per question; initViewData reads its "tx" type code and its "sfzmt" flag.
     */
    private List<Map<String, Object>> lxdata;
    private String lxjcjId, lxjcjh;
    private String ztTime;//测试时间
    private String kmh;
    private short module;
    private String pk;
    private boolean isTask;
    /**
     * Answers keyed by Integer, passed to the presenter on submit and to the report page.
     */
    private Map<Integer, TsXxbCpDaBean> mapDas;
    private TsXxbCePingActivityV2Contract.Presenter presenter;

    private Button btnBack,btnJiaoJuan;
    private TextView tvTime,tvTitle;
    private HorizontalScrollView hsvTm;
    private RadioGroup rgTmh;
    private ViewPager vpTm;
    public Timestamp endTime;//任务结束时间
    private ArrayList<Fragment> mFragments;
    private TscpAdapterV2 mAdapter;
    /**
     * Set when the paper is submitted, so goDatika can measure the time taken from startTime.
     */
    private Date endTimeOfTimeUp;//限时做题结束时间
    //倒计时变量
    private boolean isSetTimeUp = false;     //是否设定了时间
    /**
     * Remaining countdown time, parsed from the "time" extra and decremented once per tick.
     */
    private int ztHour, ztMinutes, ztSecond;//倒计时时，时、分、秒
    private int tmCount = 0;    //题目个数
    private boolean isDaojishi = false;     //是否倒计时，默认为正计时
    //开始做题时间
    public Date startTime;
    //计时变量
    private String minStr = "00", secondStr = "00", hoursStr = "00";
    /**
     * Each message with what 1 redraws the clock and queues the next tick a second later, so one
     * message keeps the loop running until removeMessages(1) is called. Hours come from the
     * wall-clock hour fields and are reduced by one when the current minute and second have not
     * yet passed the start's. Example: start 10:50:30, now 11:10:00 gives hours 1-1=0, and
     * 1,170,000 ms elapsed gives 19 minutes 30 seconds, shown as "19:30".
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Minutes and seconds are computed from the elapsed milliseconds.
            long elapsed = new Date().getTime() - startTime.getTime();
            Date d = new Date(elapsed);
            int hours = new Date().getHours() - startTime.getHours();
            if (new Date().getMinutes() < startTime.getMinutes()) {
                hours--;
            } else if (new Date().getMinutes() == startTime.getMinutes()) {
                if (new Date().getSeconds() <= startTime.getSeconds()) {
                    hours--;
                }
            }
            int min = (int) (elapsed / 1000 / 60 % 60);
            int second = (int) (elapsed / 1000 % 60);
            if (hours < 1) {
                hoursStr = "";
            } else {
                if (hours < 10) {
                    hoursStr = "0" + hours + ":";
                } else {
                    hoursStr = hours + ":";
                }
            }
            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = "" + second;
            }
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = "" + min;
            }
            tvTime.setText(hoursStr + minStr + ":" + secondStr);
            // The next tick is queued before the countdown check, so the removeMessages call below
            // can cancel it when time runs out.
            Message msg1 = new Message();
            msg1.what = 1;
            myHandler.sendMessageDelayed(msg1, 1000);
            if (isDaojishi) {
                // Borrowing sets ztSecond to 60 because it is decremented right after. Example:
                // 0:1:0 becomes 0:0:60 and then 0:0:59.
                if (ztSecond == 0) {
                    if (ztMinutes > 0) {
                        ztMinutes--;
                        ztSecond = 60;
                    } else if (ztMinutes == 0) {
                        if (ztHour > 0) {
                            ztHour--;
                            ztMinutes = 59;
                            ztSecond = 60;
                        }
                    }
                }
                ztSecond--;
                // A countdown that starts at 0:0:0 drops to -1 seconds on its first tick and is
                // submitted at once.
                if (ztHour <= 0 && ztMinutes <= 0 && ztSecond <= 0) {
                    // 时间到,直接交卷 无论答案有无答完
                    uploadShiJuan(true);
                    myHandler.removeMessages(1);
                }
                // When counting down, this text replaces the elapsed time written above, and its
                // parts are not zero-padded.
                tvTime.setText(ztHour + ":" + ztMinutes + ":" + ztSecond);// 重新赋值给倒计时
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_cp_activity);
        // The presenter is created and started first because start creates the repository that
        // uploadShiJuan needs. initData must run before initView and initViewData, which read
        // lxdata, tmCount and the timing fields.
        setPresenter(new TsXxbCePingActivityV2Presenter(this));
        presenter.start();
        initData();
        initView();
        initViewData();
        initListener();
        //任务结束后隐藏交卷按钮
        if (endTime != null) {
            if (endTime.getTime() < new Date().getTime()) {
                btnJiaoJuan.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        if (getIntent().hasExtra("xxb")) {
            ts_xxb_detail = (Ts_xxb) getIntent().getSerializableExtra("xxb");
        }
        if (getIntent().hasExtra("kmh")) {
            kmh = getIntent().getStringExtra("kmh");
        }
        if (getIntent().hasExtra("fromHtml")) {
            fromHtml = getIntent().getBooleanExtra("fromHtml", false);
        }
        if (getIntent().hasExtra("module")) {
            module = getIntent().getShortExtra("module", (short) 0);
        }
        if (getIntent().hasExtra("pk")) {
            pk = getIntent().getExtras().getString("pk");
        }
        if (getIntent().hasExtra("isTask")) {
            isTask = getIntent().getBooleanExtra("isTask", false);
        }
        if (getIntent().hasExtra("lxjcjh")) {
            lxjcjh = getIntent().getStringExtra("lxjcjh");
        }
        if (getIntent().hasExtra("endoftime")) {
            endTime = (Timestamp) getIntent().getSerializableExtra("endoftime");
        }
        // 时间管理
        if (getIntent().hasExtra("time")) {
            ztTime = getIntent().getStringExtra("time");
            if (ztTime != null && ztTime.indexOf(":") != -1) {
                isDaojishi = true;
                ztHour = Integer.valueOf(ztTime.split(":")[0]);
                ztMinutes = Integer.valueOf(ztTime.split(":")[1]);
                ztSecond = Integer.valueOf(ztTime.split(":")[2]);
            } else {
                isDaojishi = false;
            }
        } else {
            isDaojishi = false;
        }
        //试卷数据
        lxdata = (List<Map<String, Object>>) getIntent().getExtras().get("lxdata");
        lxjcjId = getIntent().getExtras().getString("lxjcjId");
        if (lxdata != null) {
            tmCount = lxdata.size();
        }
        mapDas = new HashMap<Integer, TsXxbCpDaBean>();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.ib_top_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnJiaoJuan = (Button) findViewById(R.id.btn_top_jiaojuan);
        tvTime = (TextView) findViewById(R.id.tv_top_time);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        if (lxdata != null && !lxdata.isEmpty()) {
            tvTitle.setText("1/"+lxdata.size());
        }else{
            tvTitle.setText("0/0");
            showToast("该学习包没有评测题目");
        }
        // startTime must be set before the first tick, since the handler reads it on every
        // message.
        startTime = new Date();
        Message msg = new Message();
        msg.what = 1;
        myHandler.sendMessageDelayed(msg, 1000);
        hsvTm = (HorizontalScrollView) findViewById(R.id.hsv_ts_cp);
        rgTmh = (RadioGroup) findViewById(R.id.rg_ts_cp_tmh);
        vpTm = (ViewPager) findViewById(R.id.vp_ts_cp);
        // This first text holds until the first tick; without a countdown it shows 0:0:0.
        tvTime.setText(ztHour+":"+ztMinutes+":"+ztSecond);
    }

    private void initViewData() {
        int width = AppMethod.getWidthandHeight(this)[0];
        mFragments = new ArrayList<Fragment>();
        // The strip height and each button's square size are one ninth of the screen width.
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, width / 9);
        params0.setMargins(0, 20, 0, 20);
        hsvTm.setLayoutParams(params0);
        RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(width / 9, width / 9);
        rbParams.setMargins(40, 0, 0, 0);
        int i;
        for (i = 0; i < tmCount; i++) {
            RadioButton radioButton = new RadioButton(this);
            // Each button's id is the question's zero-based index, and its label is one-based and
            // padded to two digits, so index 0 shows "01" and index 9 shows "10".
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_select_style));
            radioButton.setPadding(20, 20, 20, 20);
            radioButton.setLayoutParams(rbParams);
            radioButton.setGravity(Gravity.CENTER);
            if (i < 9) {
                radioButton.setText("0" + (i + 1));
            } else {
                radioButton.setText("" + (i + 1));
            }
            XmlResourceParser xrp = this.getResources().getXml(R.drawable.rb_textcolor_style);
            ColorStateList csl;
            try {
                // If the colour state list cannot be built from the resource, the label falls back
                // to plain black.
                csl = ColorStateList.createFromXml(this.getResources(), xrp);
                radioButton.setTextColor(csl);
            } catch (Exception e) {
                radioButton.setTextColor(Color.BLACK);
            }
            rgTmh.addView(radioButton);
        }
        try {
            // A null lxdata throws here, and the exception's message is shown as a toast. Among
            // objective questions only single-choice ones get a fragment, so the fragment list can
            // hold fewer items than there are buttons.
            for (i = 0; i < lxdata.size(); i++) {
                Map<String, Object> lxMap = lxdata.get(i);
                String txh = lxMap.get("tx") + "";
                short sfzmt = Short.parseShort(lxMap.get("sfzmt") + "");
                boolean iszmt;
                // Any nonzero sfzmt marks the question as a zmt question.
                if (sfzmt == 0) {
                    iszmt = false;
                } else {
                    iszmt = true;
                }
                if (Tk_St.isKgt(txh)) {
                    if (Tk_St.isKgtSingle(txh)) {
                        XztFragment xztFragment = XztFragment.newInstance(i, lxMap, lxjcjId, iszmt);
                        mFragments.add(xztFragment);
                    }
                } else {
                    ZgtFragment zgtFragment = ZgtFragment.newInstance(i);
                    zgtFragment.lxMap = lxMap;
                    if (ts_xxb_detail != null) {
                        // The course code comes from the study package when one was passed,
                        // otherwise from the "kmh" extra.
                        zgtFragment.kmh = ts_xxb_detail.getKmh();
                    } else {
                        zgtFragment.kmh = kmh;
                    }
                    zgtFragment.lxjcjId = lxjcjId;
                    zgtFragment.isZmt = iszmt;
                    mFragments.add(zgtFragment);
                }
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
        if (rgTmh.getChildCount() > 0) {
            ((RadioButton) rgTmh.getChildAt(0)).setChecked(true);
        }
        mAdapter = new TscpAdapterV2(getSupportFragmentManager(), this);
        vpTm.setAdapter(mAdapter);
        // When returning after answering, the pager reopens at the question index passed as
        // "position".
        if (getIntent().getBooleanExtra("isFinish", false)) {
            // 做题后返回时
            vpTm.setCurrentItem(getIntent().getIntExtra("position", 0));
        }
    }

    private void initListener() {

    }

    @Override
    public void setPresenter(TsXxbCePingActivityV2Contract.Presenter presenter) {
        this.presenter=presenter;
    }

    //===============================================业务方法开始===========================================

    protected void uploadShiJuan(boolean timeUp) {
        if (timeUp) {
            showToast("做题时间到");
        }
        // The lxjcjh stored in the study package takes precedence over the one read from the
        // Intent.
        if (ts_xxb_detail != null) {
            lxjcjh = ts_xxb_detail.getXxbXs().getLxjcjh();
        }
        // 记录交卷时间，用于计算做题耗时
        endTimeOfTimeUp = new Date();
        presenter.uploadShiJuan(this, ts_xxb_detail, startTime, timeUp, lxdata, mapDas, lxjcjh, kmh, ztTime, module, pk);
    }
    /**
     * Recycles the bitmap behind an ImageView's BitmapDrawable, if it is not recycled already, and
     * then requests garbage collection.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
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
    //===============================================业务方法结束===========================================

    //=============================================TsXxbCePingActivityV2Contract.View 接口方法开始==========================================
    @Override
    public ArrayList<Fragment> getFragments() {
        return mFragments;
    }

    @Override
    public void showToast(String str) {
        DialogUtils.showShortToast(this,str);
    }

    @Override
    public void goDatika(Integer result) {
        // A result of 1 opens nothing. Any other value computes the time used and opens the
        // report.
        if (result.intValue() != 1) {
            // 计算耗时并进入答题报告页面
            Timestamp start = new Timestamp(startTime.getTime());
            Timestamp end = new Timestamp(endTimeOfTimeUp.getTime());
            String xhTime = "";
            if (start == null || end == null || end.getTime() < start.getTime()) {
                xhTime = "00:00";
            } else {
                // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
                // Under an hour the hour part is left out, as in "02:05".
                long elapsed = end.getTime() - start.getTime();
                long hours = elapsed / 1000 / 60 / 60;
                long minutes = elapsed / 1000 / 60 % 60;
                long second = elapsed / 1000 % 60;
                xhTime = (hours > 0 ? (hours + ":") : "")
                        + ((minutes < 10) ? "0" : "") + minutes + ":"
                        + ((second < 10) ? "0" : "") + second;
            }
            // Registers this activity in the shared TsUtils.cxxxContexts map under the key
            // "TsXxbDaTiKaActivity".
            TsUtils.cxxxContexts.put("TsXxbDaTiKaActivity", TsXxbCePingActivityV2.this);
            Intent intent = new Intent(TsXxbCePingActivityV2.this, TsXxbDaTiBaoGaoActivity.class);
            intent.putExtra("mapDas", (Serializable) mapDas);
            intent.putExtra("list", (Serializable) lxdata);
            intent.putExtra("lxjcjId", lxjcjId);
            intent.putExtra("lxjcjh", lxjcjh);
            intent.putExtra("xhTime", xhTime);
            intent.putExtra("kmh", kmh);
            intent.putExtra("fromHtml", fromHtml);
            intent.putExtra("isTask", isTask);
            intent.putExtra("module", module);
            intent.putExtra("pk", pk);
            intent.putExtra("datika", true);
            startActivity(intent);
            // Unless the test was opened from HTML, a broadcast with the uoloadsj action is sent
            // after the report opens.
            if(!fromHtml){
                Intent intent1 = new Intent();
                intent1.setAction("com.txx.tsxxb.uoloadsj");
                sendBroadcast(intent1);
            }
        }
    }

    @Override
    public void sendHandler(int what) {
        // The message goes out with no delay. With what 1 it restarts the tick loop, which the
        // presenter relies on after a failed upload.
        myHandler.sendEmptyMessage(what);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the handler stops rescheduling itself and stops writing to
        // this activity's views after it is destroyed.
        myHandler.removeMessages(1);
        super.onDestroy();
    }
    //===============================================TsXxbCePingActivityV2Contract.View 接口方法结束==========================================

}
