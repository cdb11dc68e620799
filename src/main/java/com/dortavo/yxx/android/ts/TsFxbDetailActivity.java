/*
 * Shows a study package's detail screen from two Serializable extras, "xxb" and "ts_xxb_detail",
 * and lets the user pay for it, rate it, collect or uncollect it, and open its test. onCreate
 * inflates the layout and then runs initView, initListener and initData in that order, because the
 * listeners and the data filling both use the view fields that initView binds. ts_xxb supplies the
 * ids sent to the remote services, while ts_xxb_detail feeds the display. ts_xxb_detail is updated
 * in place after each successful rating or collection call, so later clicks branch on the new
 * state without reloading. Remote calls run through ProgressExecutor subclasses whose execute step
 * stores its outcome in a field that doResult then reads.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortavo.payandshare.share.ShareEntity;
import com.dortavo.payandshare.share.ShareUntils;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.paydy.PayDyOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.pay.YxxPayConstants;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_pj;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;
import com.dortavo.znpc2.student.ts.service.XsXxbService;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.example.widget.media.MediaController;

public class TsFxbDetailActivity extends BaseActivity implements View.OnClickListener,
        MediaController.onClickIsFullScreenListener {
    /**
     * Last value picked on rbPf2; it stays 0 until the user moves that bar, and 0 is read at
     * confirm time as nothing chosen.
     */
    private float chosenRating = 0;
    private View mContainerView;
    private LinearLayout llPay, llNotPay, llPayOff, llStars, llPf;
    private TextView tvZaixueRenshu, tvMoney, tvBaifenbi, tvShowWord;
    /**
     * rbPf1 displays the package's rounded average, and rbPf2 is the bar the user rates with.
     */
    private RatingBar rbPf1, rbPf2;
    private ImageView ivCollection;
    /**
     * leftToRight slides the star panel out and then hides it; rightToLeft slides it back in after
     * it has been made visible.
     */
    private TranslateAnimation leftToRight, rightToLeft;
    private ShareEntity shareEntity = null;
    private WebView webView;
    private ShareUntils shareutils;
    /**
     * ts_xxb comes from the "xxb" extra and provides the ids for service calls and the test
     * launch; ts_xxb_detail comes from "ts_xxb_detail" and holds the rating, collection and
     * purchase state shown here.
     */
    private Ts_xxb ts_xxb, ts_xxb_detail;
    private View parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both casts need the caller to put Ts_xxb objects under these keys, and initData reads
        // ts_xxb_detail directly, so the caller must supply it.
        ts_xxb = (Ts_xxb) intent.getSerializableExtra("xxb");
        ts_xxb_detail = (Ts_xxb) intent.getSerializableExtra("ts_xxb_detail");
        parent = View.inflate(this, R.layout.ts_fxb_detail_activity, null);
        setContentView(parent);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        tvZaixueRenshu.setText(ts_xxb_detail.getXxrs() + "人在学");
        // The average is turned into text so that its first digit after the point can be cut out
        // below; for example, 3.5 gives "3.5" and a tenths digit of 5.
        String strPingjia = "" + ts_xxb_detail.getAvgPj();
        Double avgPj = ts_xxb_detail.getAvgPj();
        // The first decimal digit decides between a whole star, a half star or rounding up
        if (strPingjia.indexOf(".") == -1) {
            buildStar(avgPj.intValue(), false);
        } else {
            // Takes the single character after the point: 3.93 gives "9", which falls into the
            // last branch and shows 4 full stars; 3.15 gives "1" and 3 stars; 3.5 gives "5" and
            // 3.5 stars.
            String tenthsText = strPingjia.substring(strPingjia.indexOf(".") + 1, strPingjia.indexOf(".") + 2);
            int tenths = Integer.valueOf(tenthsText);
            if (tenths >= 2 && tenths <= 8) {
                buildStar(avgPj.intValue(), true);
            } else if (tenths < 2) {
                buildStar(avgPj.intValue(), false);
            } else {
                buildStar(avgPj.intValue() + 1, false);
            }
        }
        // The WebView shows the page at getZsslPath, with the JavaScript and DOM storage that
        // initView turned on.
        webView.loadUrl(ts_xxb_detail.getZsslPath());
        tvMoney.setText(ts_xxb_detail.getPrice() + "");
        // A non-null collection record means the user has already collected this package; the
        // collection icon's click handler checks the same record to choose its branch.
        if (ts_xxb_detail.getXxbSc() != null) {
            ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
        }
        // A non-null getXxbXs record counts as bought, so the paid panel is shown and the unpaid
        // one hidden; testonclick applies the same test before opening the test.
        if (ts_xxb_detail.getXxbXs() != null) {
            llPayOff.setVisibility(View.VISIBLE);
            llNotPay.setVisibility(View.GONE);
        } else {
            llPayOff.setVisibility(View.GONE);
            llNotPay.setVisibility(View.VISIBLE);
        }
        // The share entity and the ShareUntils helper are created only when an icon URL exists;
        // otherwise shareutils stays null. The platform app ids come from YxxPayConstants.
        if (ts_xxb_detail.getIconUrl() != null && !ts_xxb_detail.getIconUrl().isEmpty()) {
            shareEntity = new ShareEntity();
            shareEntity.setContent_id("test");
            shareEntity.setTitle(ts_xxb_detail.getName());
            shareEntity.setType_img(ts_xxb_detail.getIconUrl());
            shareEntity.setUrl(ts_xxb_detail.getShareUrl());
            shareEntity.setQqAppId(YxxPayConstants.QQ_APP_ID);
            shareEntity.setWxAppId(YxxPayConstants.WX_APP_ID);
            shareEntity.setWbAppId(YxxPayConstants.WB_APP_ID);
            shareutils = new ShareUntils(TsFxbDetailActivity.this, mContainerView, shareEntity);
        }


    }

    /**
     * Sets rbPf1 to whole stars plus an optional half star. The percentage always comes from
     * ts_xxb_detail's stored average, not from the star count: an average of 3.7 gives 3.7 * 100 /
     * 5 = 74, shown as "74%".
     */
    private void buildStar(int zhengshuwei, boolean isHalf) {
        if (isHalf) {
            rbPf1.setRating(zhengshuwei + 0.5f);
        } else {
            rbPf1.setRating(zhengshuwei);
        }
        // The int cast truncates: 4.99 gives 99.8, which is shown as "99%".
        int baifenbi = (int) (ts_xxb_detail.getAvgPj() * 100 / 5);
        tvBaifenbi.setText(baifenbi + "%");
    }

    /**
     * Binds every view field, configures the WebView and builds the star-panel animations;
     * initListener and initData rely on these fields being set first. The SuppressLint annotation
     * silences the lint warning about enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mContainerView = findViewById(R.id.ts_fxb_detail_container);
        llPay = (LinearLayout) findViewById(R.id.ll_ts_fxb_by);
        llNotPay = (LinearLayout) findViewById(R.id.ll_ts_fxb_notpay);
        llPayOff = (LinearLayout) findViewById(R.id.ll_ts_fxb_payoff);
        llStars = (LinearLayout) findViewById(R.id.ll_ts_fxb_stars);
        llPf = (LinearLayout) findViewById(R.id.ll_ts_fxb_detail_pf);
        tvZaixueRenshu = (TextView) findViewById(R.id.tv_ts_fxb_detail_zaizuerenshu);
        tvMoney = (TextView) findViewById(R.id.tv_ts_fxb_detail_money);
        tvBaifenbi = (TextView) findViewById(R.id.tv_ts_fxb_detail_baifenbi);
        tvShowWord = (TextView) findViewById(R.id.tv_ts_fxb_detail_payoff_showword);
        webView = (WebView) findViewById(R.id.wv);
        // JavaScript, DOM storage and the database are enabled for the loaded page, zoom is off,
        // and form data is saved.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);// 水平滚动条
        webView.setVerticalScrollBarEnabled(false); // 垂直滚动条
        rbPf1 = (RatingBar) findViewById(R.id.rb_tx_xxb_detail_pf1);
        rbPf2 = (RatingBar) findViewById(R.id.rb_tx_xxb_detail_pf2);
        ivCollection = (ImageView) findViewById(R.id.iv_collection);
        // The first element of the returned array is used as the window width. Both animations
        // move the panel by three quarters of it over 200 ms; a 1080 px wide window gives an
        // offset of 810 px.
        int windowWidth = AppMethod.getWidthandHeight(this)[0];
        leftToRight = new TranslateAnimation(0, windowWidth * 3 / 4, 0, 0);
        leftToRight.setDuration(200);
        rightToLeft = new TranslateAnimation(windowWidth * 3 / 4, 0, 0, 0);
        rightToLeft.setDuration(200);
        // leftToRight only moves how the panel is drawn, so the panel is set GONE when the slide
        // ends. rightToLeft needs no listener, because the panel is made visible before that
        // animation starts.
        leftToRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llStars.setVisibility(View.GONE);

            }
        });
        // The star panel starts hidden, and the llPf listener reads that GONE state to know that
        // the next tap should open it.
        llStars.setVisibility(View.GONE);
    }


    /**
     * Wires every click and rating listener; the llPf handler branches on the state of llStars,
     * and the ivCollection handler on the state of ts_xxb_detail.
     */
    private void initListener() {
        llPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a one-off package order for PayDyOrderActivity from ts_xxb_detail's price
                // and the current user, then finishes this screen, so returning from payment does
                // not land back here.
                Intent intent = new Intent(TsFxbDetailActivity.this, PayDyOrderActivity.class);
                Bundle b = new Bundle();
                PayListViewSelected payListViewSelected = new PayListViewSelected();
                Dy_tc tc = new Dy_tc();
                tc.setId("");
                tc.setSxh(0);
                // The price passes through a string so that Double.valueOf can read it whatever
                // numeric type getPrice returns; 19.9 becomes "19.9" and then 19.9.
                tc.setJg(Double.valueOf(ts_xxb_detail.getPrice() + ""));
                tc.setZt((short) 1);
                tc.setCjsj(new Timestamp(new Date().getTime()));
                // Students are identified by their student record id and any other login by its
                // user id; that id is set as the package's creator.
                String userId = "";
                if (LoginUser.isStudent()) {
                    userId = LoginUser.getStudent().getId();
                } else {
                    userId = LoginUser.getUserid();
                }
                tc.setCrj(userId);
                payListViewSelected.setDytc(tc);
                payListViewSelected.setOrderId("13700000000");
                // The order travels under "tc", "money" repeats the price as text, and "mc" and
                // "ms" carry the same label.
                b.putSerializable("tc", payListViewSelected);
                b.putString("money", ts_xxb_detail.getPrice() + "");
                b.putString("mc", "提升包");
                b.putString("ms", "提升包");
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        });
        llPf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap opens the star panel and turns the label into a confirm button;
                // the second tap restores the label and either closes the panel or submits the
                // rating.
                if (llStars.getVisibility() == View.GONE) {
                    llStars.setVisibility(View.VISIBLE);
                    llStars.startAnimation(rightToLeft);
                    tvShowWord.setText("确定");
                } else {
                    tvShowWord.setText("评分");
                    double mypingjia = 0;
                    if (ts_xxb_detail.getXxbPj() != null) {
                        // The stored rating is compared as it is, half stars included.
                        mypingjia = ts_xxb_detail.getXxbPj().getPj();
                    }
                    // Nothing is sent when no rating was picked or when the pick equals the stored
                    // rating. With a stored 4.0, picking 4.0 just slides the panel out, while
                    // picking 3.5 calls uploadMyPingJia, which closes the panel itself once it
                    // gets a result.
                    if (chosenRating == 0 || mypingjia == chosenRating) {
                        llStars.startAnimation(leftToRight);
                    } else {
                        uploadMyPingJia();
                    }
                }
            }
        });
        findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Download is not offered from this screen; the tap only shows a toast asking the
                // user to buy first.
                DialogUtils.showShortToast(TsFxbDetailActivity.this, "请先购买");

            }
        });
        ivCollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ts_xxb_detail decides the branch: null gives an error toast, an existing
                // collection record asks for confirmation before calling unCollection, and no
                // record calls collection directly.
                if (ts_xxb_detail == null) {
                    DialogUtils.showShortToast(TsFxbDetailActivity.this, "数据获取失败，请等待或重新进入");
                } else if (ts_xxb_detail.getXxbSc() != null) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(TsFxbDetailActivity.this, R.drawable.icon_warning, "学习包已收藏",
                            "确定要取消收藏吗?", "确定", "取消");
                    confirmDialog.show();
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            unCollection();
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                } else {
                    collection();
                }
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
        // The empty listener makes the panel clickable, so the panel consumes taps on it and they
        // do not reach the views underneath.
        llStars.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Only records the latest rating; nothing is sent until the user confirms through llPf.
        rbPf2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                chosenRating = rating;
            }
        });
    }

    /**
     * Sends chosenRating with ts_xxb's id and the logged-in student's id, and expects the
     * package's new average back, where -1 means the rating was refused.
     */
    private void uploadMyPingJia() {

        new ProgressExecutor<Void>(TsFxbDetailActivity.this, R.drawable.progress_bar_loading) {
            // execute returns Void, so the new average reaches doResult through this field; ksh is
            // read when the executor object is created, before start is called.
            Double result = 0.0;
            String ksh = LoginUser.getStudent().getId();

            @Override
            public Void execute() throws Exception {
                result = ClientFactory.createService(XsXxbService.class)
                        .pjXxb(ksh, ts_xxb.getId(), chosenRating, null);
                return null;
            }

            // Exceptions show "评价失败", and the panel stays open.
            @Override
            public void doException(Exception ex) {
                DialogUtils.showShortToast(TsFxbDetailActivity.this, "评价失败");
            }

            @Override
            public void doResult(Void lxiaotiList) {

                // Comparing a Double with an int unboxes it, so a returned -1.0 matches here.
                if (result == -1) {
                    DialogUtils.showShortToast(TsFxbDetailActivity.this, "评价失败");
                } else {
                    DialogUtils.showShortToast(TsFxbDetailActivity.this, "评价成功");
                    // Applies the same star rule as initData to the new average; 4.25 gives a
                    // tenths digit of 2 and 4.5 stars.
                    String strPingjia = "" + result;
                    String tenthsText = strPingjia.substring(strPingjia.indexOf(".") + 1, strPingjia.indexOf(".") + 2);
                    int tenths = Integer.valueOf(tenthsText);
                    if (tenths >= 2 && tenths <= 8) {
                        buildStar(result.intValue(), true);
                    } else if (tenths < 2) {
                        buildStar(result.intValue(), false);
                    } else {
                        buildStar(result.intValue() + 1, false);
                    }
                    // Overwrites the percentage that buildStar just wrote, because buildStar
                    // computes it from the old average stored on ts_xxb_detail; a result of 4.25
                    // gives 85%.
                    tvBaifenbi.setText((int) (result * 100 / 5) + "%");
                    // The local rating record is updated only on success, so the next confirm
                    // compares against this value.
                    if (ts_xxb_detail.getXxbPj() != null) {
                        ts_xxb_detail.getXxbPj().setPj(chosenRating + 0.0);
                    } else {
                        // When no record exists, a new one is built with the rater, the time and
                        // the package id, so a later confirm with the same value sends nothing.
                        Ts_xxb_pj pj = new Ts_xxb_pj();
                        pj.setPj(chosenRating + 0.0);
                        pj.setPjr(ksh);
                        pj.setPjsj(new Timestamp(new Date().getTime()));
                        pj.setXxbId(ts_xxb_detail.getId());
                        ts_xxb_detail.setXxbPj(pj);
                    }
                }
                // Runs after a success and after a -1 result alike, sliding the panel out.
                llStars.startAnimation(leftToRight);
            }
        }.start();
    }

    /**
     * Asks the server to collect ts_xxb for the student. A result of 1 means success; any other
     * value, or an exception, shows a failure toast and leaves the local state unchanged.
     */
    private void collection() {
        new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading) {
            int result = 0;
            String ksh = LoginUser.getStudent().getId();

            @Override
            public Void execute() throws Exception {
                result = ClientFactory.createService(XsXxbService.class)
                        .scXxb(ksh, ts_xxb.getId());
                return null;
            }

            @Override
            public void doException(Exception ex) {
                DialogUtils.showShortToast(TsFxbDetailActivity.this, "收藏失败");
            }

            @Override
            public void doResult(Void lxiaotiList) {
                if (result == 1) {
                    DialogUtils.showShortToast(TsFxbDetailActivity.this, "收藏成功");
                    // A local collection record is attached, so the next icon tap offers to
                    // uncollect instead of calling collection again.
                    Ts_xxb_sc sc = new Ts_xxb_sc();
                    sc.setScr(ksh);
                    sc.setScsj(new Timestamp(new Date().getTime()));
                    sc.setXxbId(ts_xxb_detail.getId());
                    ts_xxb_detail.setXxbSc(sc);
                    ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
                } else {
                    DialogUtils.showShortToast(TsFxbDetailActivity.this, "收藏失败");
                }

            }
        }.start();
    }

    /**
     * Reverses collection: on a result of 1 the local record is cleared and the icon reset, so the
     * next tap collects again.
     */
    private void unCollection() {
        new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading) {
            int result = 0;
            String ksh = LoginUser.getStudent().getId();

            @Override
            public Void execute() throws Exception {
                result = ClientFactory.createService(XsXxbService.class)
                        .qxscXxb(ksh, ts_xxb.getId());
                return null;
            }

            @Override
            public void doException(Exception ex) {
                DialogUtils.showShortToast(TsFxbDetailActivity.this, "取消收藏失败");
            }

            @Override
            public void doResult(Void lxiaotiList) {
                if (result == 1) {
                    DialogUtils.showShortToast(TsFxbDetailActivity.this, "取消收藏成功");
                    ts_xxb_detail.setXxbSc(null);
                    ivCollection.setImageResource(R.drawable.ts_xxb_collection);
                } else {
                    DialogUtils.showShortToast(TsFxbDetailActivity.this, "取消收藏失败");
                }

            }
        }.start();
    }

    @Override
    public void onClick(View v) {
    }

    private void share() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Opens the package's test. A package with no purchase record and a non-zero price is refused,
     * while a free package with price 0 opens without buying.
     */
    public void testonclick(View v) {
        if (ts_xxb_detail.getXxbXs() == null && ts_xxb_detail.getPrice() != 0) {
            DialogUtils.showShortToast(this, "请先购买");
        } else {
            ProgressExecutor<PagingRowSet> peZxlxData = new ProgressExecutor<PagingRowSet>(this, R.drawable.progress_bar_loading) {
                @Override
                public PagingRowSet execute() throws Exception {
                    // The query takes its paper id from ts_xxb and sends an empty name and a type
                    // of 0.
                    Zj_Sj sj = new Zj_Sj();
                    sj.setSjid(ts_xxb.getSjId());
                    sj.setMc("");
                    short sjlb = 0;
                    // A student sends their own user id, a parent sends the id of the student
                    // returned by AppMethod.getStudent, and any other login sends an empty id.
                    String studentId = "";
                    if (LoginUser.isStudent()) {
                        studentId = LoginUser.user.getUserid();
                    } else if (LoginUser.isParent()) {
                        studentId = AppMethod.getStudent(TsFxbDetailActivity.this).getId();
                    }
                    LxlxViewModel lxModel = ClientFactory.createService(Ts_ZxlxService.class).querySjsts1(sj, sjlb, studentId);
                    return lxModel.getPrs();
                }

                @Override
                public void doException(Exception ex) {
                    // Shows the exception text in a dialog before the base handling runs.
                    DialogUtils.showMessageDialog(TsFxbDetailActivity.this, ex.getMessage());
                    super.doException(ex);
                }

                @Override
                public void doResult(PagingRowSet rsZxlx0) {
                    List<Map<String, Object>> lxdata = new ArrayList<Map<String, Object>>();
                    BaseRowSet rs0 = rsZxlx0.getData();
                    // The first next() both checks for an empty result and moves onto the first
                    // row, which is why the loop is do-while: a plain while loop would skip that
                    // row.
                    if (!rs0.next()) {
                        DialogUtils.showShortToast(TsFxbDetailActivity.this, "该学习包没有评测题目");
                    } else {
                        do {
                            Map<String, Object> row = new HashMap<String, Object>();
                            // Each row is copied into a plain map with only the columns the test
                            // screen reads, under its keys and types (fs Double, tx/sfzmt/kgtkxs
                            // Short), so the list can be passed as a Serializable extra.
                            row.put("sth", rs0.getString("STH"));
                            // FS is read as text and parsed, so "2.5" becomes 2.5.
                            row.put("fs", Double.valueOf(rs0.getString("FS")));
                            row.put("sfzmt", rs0.getShort("SFZMT"));
                            row.put("tx", rs0.getShort("TX"));
                            row.put("kgtkxs", rs0.getShort("KGTKXS"));
                            row.put("zdda", rs0.getString("ZDDA"));
                            String kgtda = rs0.getString("KGTDA");
                            row.put("kgtda", kgtda);
                            lxdata.add(row);
                        } while (rs0.next());
                        if (lxdata != null && !lxdata.isEmpty()) {
                            // This activity is stored in TsUtils.jxxxContexts under the key
                            // "TsXxbDetailPayOffActivity", so code that reads that key can reach
                            // it while the test screen runs.
                            TsUtils.jxxxContexts.put("TsXxbDetailPayOffActivity", TsFxbDetailActivity.this);
                            Intent intent = new Intent(TsFxbDetailActivity.this, TsXxbCePingActivity.class);
                            // The test screen receives the detail record, the question rows, and
                            // the paper id, end time and time limit from ts_xxb.
                            intent.putExtra("xxb", ts_xxb_detail);
                            intent.putExtra("lxdata", (Serializable) lxdata);
                            intent.putExtra("lxjcjId", ts_xxb.getSjId());
                            intent.putExtra("endoftime", ts_xxb.getEndTime());
                            intent.putExtra("time", ts_xxb.getTimeLimitString());
                            startActivity(intent);
                        } else {
                            DialogUtils.showShortToast(TsFxbDetailActivity.this, "该学习包没有评测题目");
                        }
                    }
                }
            };
            peZxlxData.start();
        }
    }

    /**
     * Called by the media controller's full-screen button; it flips between portrait and
     * landscape, and any orientation other than portrait requests portrait.
     */
    @Override
    public void setOnClickIsFullScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
