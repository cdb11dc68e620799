/*
 * Lets the user change how one stored wrong-answer record is classified, then saves it. onCreate
 * reads the record, the list of Ts_Cwlx choices and the current cwjb, zwzt and cwlxId values from
 * the launching Intent. It builds one radio button per Ts_Cwlx, pre-checks the buttons that match
 * the incoming values, and attaches listeners that keep the fields cwjb, zwzt and cwlx in step
 * with the checked buttons. Pressing btnOk writes those fields into the Ts_Ctj and sends it
 * through XsCtjService.doSaveCtzp; on a positive count the updated record goes back to the caller
 * with RESULT_OK.
 */
package com.dortavo.yxx.android.ctb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.view.FlowRadioGroup;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

/**
 * 修改错误归类标识
 */

public class CuotibenXgGlbsActivity extends BaseActivity {

    private FlowRadioGroup rgCwlx;//错误类型
    private FlowRadioGroup rgCwjb;//错误级别
    private RadioGroup rgZwqk;//掌握情况
    /**
     * The record being edited; it is changed in place on save and handed back as the "ts_ct"
     * result extra.
     */
    private Ts_Ctj ts_ct;
    /**
     * Currently chosen type; null means no type was picked, and then the save leaves the record's
     * existing cwlx value as it was.
     */
    private Ts_Cwlx cwlx;
    private Button btnOk;
    private List<Ts_Cwlx> cwlxs;
    /**
     * Both start from the Intent extras and are then rewritten by the rgCwjb and rgZwqk listeners;
     * they are cast to short when saved.
     */
    private int cwjb,zwzt;
    private String cwlxId;

    private RadioButton rbBx;
    private RadioButton rbQw;
    private RadioButton rbYb;
    private RadioButton rbYz;
    private RadioButton rbZero;

    private RadioButton rbWzw;
    private RadioButton rbYzw;
    private RadioButton rbDjq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView and setFeatureInt after it, or the
        // custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.cuotiben_xgbs);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout
                .cuotiben_title);
        // Order matters: initData fills cwlxs and the incoming values before initViewData reads
        // them, and initView looks up the views before initViewData checks them and initListener
        // attaches to them.
        initTitle();
        initData();
        initView();
        initViewData();
        initListener();
        // Uses btnOk's window token, so it relies on initView having already run.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnOk.getWindowToken(), 0);
    }

    private void initTitle() {
        Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
        tvTitle.setText("错题归类");
        Button btnRight = (Button) findViewById(R.id.btn_ctbxq_right);
        btnRight.setVisibility(View.GONE);
    }

    private void initData() {
        // getExtras() must be non-null and "cwlxDatas" must hold a List of Ts_Cwlx; a missing int
        // extra reads as 0.
        cwjb = getIntent().getExtras().getInt("cwjbPop");
        zwzt = getIntent().getExtras().getInt("zwztPop");
        cwlxId = getIntent().getExtras().getString("cwlxIdPop");
        cwlxs = (List<Ts_Cwlx>) getIntent().getExtras().get("cwlxDatas");
        ts_ct = (Ts_Ctj) getIntent().getExtras().get("ts_ct");
    }

    private void initView() {
        rgCwlx = (FlowRadioGroup) findViewById(R.id.rg_ctb_alert_dialog_cwlx);
        rgCwjb = (FlowRadioGroup) findViewById(R.id.rg_ctb_alert_dialog_cwjb);
        rbBx = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_bx);
        rbBx.setVisibility(View.GONE);
        rbQw = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_qw);
        // Each visible button in these two groups gets the same 40/20 pixel padding that
        // initViewData gives the generated type buttons.
        rbQw.setPadding(40, 20, 40, 20);
        rbYb = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_yb);
        rbYb.setPadding(40, 20, 40, 20);
        rbYz = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_yz);
        rbYz.setPadding(40, 20, 40, 20);
        rbZero = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_zero);
        rbZero.setPadding(40, 20, 40, 20);
        rgZwqk = (RadioGroup) findViewById(R.id.rg_ctb_alert_dialog_zwyf);
        rbWzw = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_zwyf_wzw);
        rbWzw.setPadding(40, 20, 40, 20);
        rbYzw = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_zwyf_yzw);
        rbYzw.setPadding(40, 20, 40, 20);
        rbDjq = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_zwyf_djq);
        rbDjq.setPadding(40, 20, 40, 20);
        btnOk = (Button) findViewById(R.id.btn_cuotiben_xgbs);
    }

    @SuppressLint("NewApi")
    private void initViewData() {
        // Each Ts_Cwlx becomes a RadioButton with a transparent indicator, labelled with getMc().
        // The button whose item id equals cwlxId is checked and remembered in cwlx, so if several
        // ids match, the last one wins.
        for (Ts_Cwlx cwlx : cwlxs) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setButtonDrawable(android.R.color.transparent);
            // setBackground exists from API 16; older devices use setBackgroundDrawable instead,
            // which is why the method suppresses the NewApi lint check.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                radioButton.setBackground(getResources().getDrawable(R.drawable.radiobutton_hollow_bg));
            } else {
                radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_hollow_bg));
            }
            radioButton.setText(cwlx.getMc());
            radioButton.setTextColor(Color.BLACK);
            radioButton.setPadding(40, 20, 40, 20);
            rgCwlx.addView(radioButton);

            if (cwlxId != null && !"".equals(cwlxId) && cwlxId.equals(cwlx.getId())) {
                rgCwlx.check(radioButton.getId());
                this.cwlx = cwlx;
            }
        }

        // With no usable cwlxId (null, empty or "无"), no type is chosen: cwlx is cleared and the
        // first button is made clickable, but nothing is checked.
        if (cwlxId == null || "无".equals(cwlxId) || "".equals(cwlxId)) {
            if (rgCwlx.getChildCount() > 0) {
                rgCwlx.getChildAt(0).setClickable(true);
                cwlx = null;
            }
        }

        //初始化错误级别
        initCwjbCheck();
        //初始化掌握情况
        initZwztCheck();
    }

    private void initListener() {
        // This listener is attached after initCwjbCheck has run, so the initial check does not
        // fire it; cwjb already holds the Intent value. Mapping goes by button text, not id:
        // checking the button labelled "一般" sets cwjb to 2, and text matching none of the five
        // labels leaves cwjb unchanged.
        rgCwjb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String checkStr = "";
                // Scans every child for the checked one; the last checked child's text wins, and
                // with none checked checkStr stays empty.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.isChecked()) {
                        checkStr = rb.getText().toString();
                    }
                }
                if ("不限".equals(checkStr)) {
                    cwjb = 0;
                } else if ("轻微".equals(checkStr)) {
                    cwjb = 1;
                } else if ("一般".equals(checkStr)) {
                    cwjb = 2;
                } else if ("严重".equals(checkStr)) {
                    cwjb = 3;
                }else if ("0分".equals(checkStr)) {
                    cwjb = 4;
                }
                Log.i("TAG", "cwjb=" + CuotibenXgGlbsActivity.this.cwjb);
            }
        });

        // Same text-based scan: "未掌握", "已掌握" and "待加强" map to 0, 1 and 2, and any other text
        // leaves zwzt unchanged.
        rgZwqk.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String checkStr = "";
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.isChecked()) {
                        checkStr = rb.getText().toString();
                    }
                }
                if ("未掌握".equals(checkStr)) {
                    zwzt = 0;
                } else if ("已掌握".equals(checkStr)) {
                    zwzt = 1;
                } else if ("待加强".equals(checkStr)) {
                    zwzt = 2;
                }
            }
        });

        // Looks up the Ts_Cwlx whose getMc() equals the checked text. The loop stops at the first
        // item that matches by name; if the text is "不限", it stops on the very first item with
        // cwlx set to null. An unmatched label leaves cwlx unchanged, and an empty cwlxs changes
        // nothing. Two types sharing a name resolve to the first.
        rgCwlx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String checkStr = "";
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.isChecked()) {
                        checkStr = rb.getText().toString();
                    }
                }
                for (Ts_Cwlx cwlx : cwlxs) {
                    if (checkStr.equals(cwlx.getMc())) {
                        CuotibenXgGlbsActivity.this.cwlx = cwlx;
                        break;
                    } else if ("不限".equals(checkStr)) {
                        CuotibenXgGlbsActivity.this.cwlx = null;
                        break;
                    }
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressExecutor<Integer> doSaveCtzp = new ProgressExecutor<Integer>(CuotibenXgGlbsActivity.this, false, R.drawable.progress_bar_loading) {
                    @Override
                    public Integer execute() throws Exception {
                        // Stays null when there is no record, and doResult reports null as a
                        // failure.
                        Integer integer = null;
                        if (ts_ct != null) {
                            ts_ct.setZwzt((short) zwzt);
                            ts_ct.setCwjb((short) cwjb);
                            // A null cwlx keeps whatever type the record already had instead of
                            // clearing it.
                            if (cwlx != null) {
                                ts_ct.setCwlx(cwlx.getId());
                            }
                            integer = ClientFactory.createService(XsCtjService.class).doSaveCtzp(ts_ct);
                        }
                        return integer;
                    }

                    @Override
                    public void doResult(Integer t) {
                        // Only a positive count counts as saved: the changed record then goes back
                        // to the caller under "ts_ct" and the activity closes. A null or
                        // non-positive count shows the failure toast and keeps the screen open for
                        // another try.
                        if (t != null) {
                            if (t > 0) {
                                DialogUtils.showShortToast(CuotibenXgGlbsActivity.this, "已更改该题的归类标识");
                                Intent mIntent = new Intent();
                                mIntent.putExtra("ts_ct", ts_ct);
                                setResult(RESULT_OK, mIntent);
                                finish();
                            } else {
                                DialogUtils.showShortToast(CuotibenXgGlbsActivity.this, "更改错题归类标识失败");
                            }
                        } else {
                            DialogUtils.showShortToast(CuotibenXgGlbsActivity.this, "更改错题归类标识失败");
                        }
                    }
                };
                doSaveCtzp.start();
            }
        });
    }

    /**
     * Maps zwzt 0, 1 and 2 to rbWzw, rbYzw and rbDjq; any other value falls back to rbWzw. When
     * called from initViewData, before the listeners exist, this only updates the view, so an
     * out-of-range zwzt keeps its value until the user changes rgZwqk.
     */
    public void initZwztCheck() {
        switch (zwzt) {
            case 0:
                rbWzw.setChecked(true);
                break;
            case 1:
                rbYzw.setChecked(true);
                break;
            case 2:
                rbDjq.setChecked(true);
                break;
            default:
                rbWzw.setChecked(true);
                break;
        }
    }

    /**
     * Maps cwjb 1 to 4 to rbQw, rbYb, rbYz and rbZero; 0 and any other value fall to rbBx. When
     * run before initListener, cwjb keeps its incoming value even if it was out of range.
     */
    public void initCwjbCheck() {
        switch (cwjb) {
            case 1:
                rbQw.setChecked(true);
                break;
            case 2:
                rbYb.setChecked(true);
                break;
            case 3:
                rbYz.setChecked(true);
                break;
            case 4:
                rbZero.setChecked(true);
                break;
            default:
                rbBx.setChecked(true);
                break;
        }
    }
}
