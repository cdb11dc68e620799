/*
 * Resets a forgotten password using an SMS code. The code button validates the phone number, asks
 * UserService for a code and starts a 180-second countdown on itself; the id in the reply is kept
 * in mobileId. Submitting, from the reset button or the keyboard's Go/Done action in the
 * new-password field, reads the three fields, validates phone, code and password in that order,
 * and sends phone, mobileId, code and new password to renewPassword. A reply of "0" shows a
 * success toast and closes the screen. Any other reply is shown as a toast, and a failure in
 * either server call shows a dialog whose confirm action exits the application.
 */
package com.albetra.fzjyb_android.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.utils.BaseActivity;
import com.albetra.fzjyb_android.main.utils.TimeCount;
import com.dortavo.gktbzy.service.UserService;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.application.ZnpcApplication;

import eb.android.AndroidUtils;
import eb.android.DeviceInfo;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.Map;

/**
 * 找回密码activity
 * 
 */
public class FindPwdActivity extends BaseActivity {

    private EditText etSjh;
    private EditText etYzm;
    private EditText etXmm;
    private Button btnYzm;
    private Button btnZhMm;
    private RelativeLayout rlTitleBg;
    private TextView tvTitle;
    /**
     * Countdown of 180000 ms in 1000 ms steps bound to btnYzm. It is built in initData, after
     * initView has found the button, which is why onCreate calls them in that order.
     */
    private TimeCount time;
    /**
     * Device id from DeviceInfo, sent as the device token when a code is requested.
     */
    private String deviceId;
    /**
     * telphonenum, etyzm and newPassword hold the trimmed field text, and getData refreshes them
     * before every check.
     */
    private String telphonenum;
    private String etyzm;
    private String newPassword;
    private ZnpcApplication fzjy;
    /**
     * Code id from the last getMobileYzm reply; it stays null until a reply arrives, so a reset
     * submitted before then sends null as the id.
     */
    private String mobileId;
    private String mobileYzm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_pwd);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("找回密码");
        Button topRight = (Button) findViewById(R.id.btn_top_share);
        topRight.setVisibility(View.GONE);

        rlTitleBg = (RelativeLayout) findViewById(R.id.rl_title);
        etSjh = (EditText) findViewById(R.id.findpw_et_sjh);
        etYzm = (EditText) findViewById(R.id.findpw_et_yzm);
        etXmm = (EditText) findViewById(R.id.findpw_et_xmm);
        btnYzm = (Button) findViewById(R.id.findpw_btn_yzm);
        btnZhMm = (Button) findViewById(R.id.btn_findpassword);
    }

    private void initData() {
        fzjy = (ZnpcApplication) getApplication();
        DeviceInfo device = new DeviceInfo(this);
        deviceId = device.getDeviceId();
        time = new TimeCount(this, 180000, 1000, btnYzm);
    }

    // 提取数据
    private void getData() {
        // trim removes only leading and trailing blanks, so inner spaces still count toward the
        // 11-character phone check.
        telphonenum = etSjh.getText().toString().trim();
        newPassword = etXmm.getText().toString().trim();
        etyzm = etYzm.getText().toString().trim();
    }

    private void initListener() {

        etXmm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isFinsih = false;

                // Only Go and Done are handled; for any other action isFinsih stays false and the
                // editor keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    getData(); // the checks below read what is typed now
                    // The phone must be exactly 11 characters, so "1380013800" (10 characters)
                    // fails here. The first field that fails takes the focus and gets the keyboard
                    // again.
                    if (Utils.isEmpty(telphonenum) || telphonenum.length() != 11) {

                        Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();

                        etSjh.setFocusable(true);
                        etSjh.setFocusableInTouchMode(true);
                        etSjh.requestFocus();
                        imm.showSoftInput(etSjh, 0);
                        isFinsih = true;
                    } else if (Utils.isEmpty(etyzm)) {
                        Toast.makeText(getBaseContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                        etYzm.setFocusable(true);
                        etYzm.setFocusableInTouchMode(true);
                        etYzm.requestFocus();
                        imm.showSoftInput(etYzm, 0);
                        isFinsih = true;
                    } else if (Utils.isEmpty(newPassword)) {
                        Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                        etXmm.setFocusable(true);
                        etXmm.setFocusableInTouchMode(true);
                        etXmm.requestFocus();
                        imm.showSoftInput(etXmm, 0);
                        isFinsih = true;
                    } else {
                        // 获取信息
                        getData();
                        findPassword(telphonenum, mobileId, etyzm, newPassword);
                        isFinsih = true;
                    }

                }
                // Returning true tells the editor the action was consumed, including when
                // validation failed.
                return isFinsih;
            }
        });

        btnYzm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getData();
                // Only the phone is checked before a code is requested; the code and password
                // fields may still be empty.
                if (Utils.isEmpty(telphonenum) || telphonenum.length() != 11) {
                    Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    getMobileYzm(telphonenum, deviceId);
                    // The countdown starts as soon as the request is launched, without waiting for
                    // the reply, so it also runs when the request fails.
                    time.start();
                }
            }
        });

        btnZhMm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getData();
                // This path checks the network first; the keyboard path above goes straight to
                // validation.
                if (!AndroidUtils.isNetworkConnect(getBaseContext())) {
                    Toast.makeText(getBaseContext(), "网络不给力", Toast.LENGTH_SHORT).show();

                } else {

                    if (Utils.isEmpty(telphonenum) || telphonenum.length() != 11) {

                        Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else if (Utils.isEmpty(etyzm)) {
                        Toast.makeText(getBaseContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    } else if (Utils.isEmpty(newPassword)) {
                        Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT).show();

                    } else {
                        findPassword(telphonenum, mobileId, etyzm, newPassword);
                    }
                }
            }
        });

    }

    /**
     * 重新密码
     * 
     * @param userTel
     *            用户手机号
     * @param id
     *            验证码ID
     * @param userYzm
     *            手机验证码
     * @param userNewPsw
     *            新密码
     */
    private void findPassword(final String userTel, final String id, final String userYzm, final String userNewPsw) {

        // The server call runs in execute, and its reply is handled in doResult or doException.
        ProgressExecutor<String> register = new ProgressExecutor<String>(null, R.drawable.progress_bar_loading) {

            @Override
            public String execute() throws Exception {
                UserService service = ClientFactory.createService(UserService.class);
                return service.renewPassword(userTel, id, userYzm, userNewPsw);
            }

            @Override
            public void doResult(String result) {

                // TextUtils.equals accepts a null reply, which falls to the else branch; any reply
                // other than "0" is shown to the user as the message.
                if (TextUtils.equals(result, "0")) {
                    Toast.makeText(getBaseContext(), "操作成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void doException(Exception ex) {
                // The confirm action stops the IM service and calls exit on both application
                // references; super.doException still runs its own handling of ex afterwards.
                DialogUtils.showConfirmDialog(FindPwdActivity.this, "异常", "请退出重新登录", new DialogAction() {
                    @Override
                    public boolean action() {
                        IMManager.stopService();
                        fzjy.exit();
                        ZnpcApplication.getInstance().exit();
                        return false;
                    }
                });
                super.doException(ex);
            }

        };
        register.start();

    }

    /**
     * 获取手机验证码
     * 
     * @param userTel
     *            用户手机号
     * @param device_token
     *            设备token
     */
    private void getMobileYzm(final String userTel, final String device_token) {

        ProgressExecutor<Map<String, Object>> yzm = new ProgressExecutor<Map<String, Object>>(null, R.drawable.progress_bar_loading) {

            @Override
            public Map<String, Object> execute() throws Exception {
                UserService service = ClientFactory.createService(UserService.class);
                return service.getMobileYzm(userTel, device_token);
            }

            @Override
            public void doResult(Map<String, Object> maps) {

                // Both "yzm" and "id" must be in the reply, because a missing key makes toString
                // throw NullPointerException. The id kept here is what findPassword later sends.
                mobileYzm = maps.get("yzm").toString();
                mobileId = maps.get("id").toString();

            }

            @Override
            public void doException(Exception ex) {
                DialogUtils.showConfirmDialog(FindPwdActivity.this, "异常", "请退出重新登录", new DialogAction() {
                    @Override
                    public boolean action() {
                        IMManager.stopService();
                        fzjy.exit();
                        ZnpcApplication.getInstance().exit();
                        return false;
                    }
                });
                super.doException(ex);
            }

        };
        yzm.start();

    }
}
