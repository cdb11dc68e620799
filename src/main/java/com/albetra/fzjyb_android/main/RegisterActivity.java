/*
 * Runs a sign-up screen that reads a value from etSjh, a code from etYzm and a password from etMm,
 * then sends them with the device id to UserService. The user must first tap btnYzm, which calls
 * getMobileYzm and starts the TimeCount. That call's reply fills mobileId, which register later
 * sends back along with the typed code. A register reply of "0" cancels the timer, stores the
 * account in AppParam and closes the screen. Any other reply is shown as a toast. Either button or
 * the keyboard's GO/DONE action on etMm can submit the form.
 */
package com.albetra.fzjyb_android.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import eb.android.AppParam;
import eb.android.DeviceInfo;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.Map;

public class RegisterActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnRegister, btnYzm;
	private EditText etSjh, etMm, etYzm;
	/**
	 * telphonenum, password and etyzm are refreshed by getData before every check; mobileYzm and
	 * mobileId stay null until a getMobileYzm reply arrives, and mobileId is what register sends
	 * with the code.
	 */
	private String telphonenum, password, etyzm, deviceId, mobileYzm, mobileId;
	private ZnpcApplication gkzy;
	private RelativeLayout rlTitleBg;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("注册");
		((Button) findViewById(R.id.btn_top_share)).setVisibility(View.GONE);
		rlTitleBg = (RelativeLayout) findViewById(R.id.rl_title);
		btnRegister = (Button) findViewById(R.id.btn_register_gkzy);
		btnYzm = (Button) findViewById(R.id.register_btn_yzm);
		etSjh = (EditText) findViewById(R.id.register_et_sjh);
		etYzm = (EditText) findViewById(R.id.register_et_yzm);
		etMm = (EditText) findViewById(R.id.register_et_xmm);
	}

	private void initData() {
		gkzy = (ZnpcApplication) getApplication();
		// The timer is bound to btnYzm with 180000 and 1000; it is started on each code request
		// and cancelled only after a successful register.
		time = new TimeCount(this, 180000, 1000, btnYzm);
		DeviceInfo d = new DeviceInfo(this);
		// Read once here and reused for both the code request and registration.
		deviceId = d.getDeviceId();
	}

	private void getData() {
		// Each field is trimmed, so an input of only spaces counts as empty in the later
		// Utils.isEmpty checks.
		telphonenum = etSjh.getText().toString().trim();
		password = etMm.getText().toString().trim();
		etyzm = etYzm.getText().toString().trim();
	}

	private void initListener() {
		etMm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only GO and DONE are handled and consumed by returning true; any other action
				// returns false so the default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					getData();
					// Checks run in a fixed order: the value must have exactly 11 characters, then
					// a code, then a password. The first field that fails gets focus and the
					// keyboard. For example, a 10-character entry fails here before the other two
					// fields are looked at.
					if (!Utils.isEmpty(telphonenum) && telphonenum.length() == 11) {
						if (Utils.isEmpty(etyzm)) {
							Toast.makeText(getBaseContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
							etYzm.setFocusable(true);
							etYzm.setFocusableInTouchMode(true);
							etYzm.requestFocus();
							imm.showSoftInput(etYzm, 0);
						} else if (Utils.isEmpty(password)) {
							Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT).show();
							etMm.setFocusable(true);
							etMm.setFocusableInTouchMode(true);
							etMm.requestFocus();
							imm.showSoftInput(etMm, 0);
						} else {
							getData();
							register(telphonenum, password, deviceId);
						}
					} else {
						Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						etSjh.setFocusable(true);
						etSjh.setFocusableInTouchMode(true);
						etSjh.requestFocus();
						imm.showSoftInput(etSjh, 0);
					}

					return true;
				}

				return false;
			}
		});
		btnYzm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getData();
				// The timer starts whenever the length check passes, even when getMobileYzm then
				// stops at its own network check without sending anything.
				if (!Utils.isEmpty(telphonenum) && telphonenum.length() == 11) {
					getMobileYzm(telphonenum, deviceId);
					time.start();
				} else {
					Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getData();
				// The network check comes before any field check here, unlike the keyboard path,
				// which relies on register's own check.
				if (!AndroidUtils.isNetworkConnect(getBaseContext())) {
					Toast.makeText(getBaseContext(), "网络不给力", Toast.LENGTH_SHORT).show();
				} else if (!Utils.isEmpty(telphonenum) && telphonenum.length() == 11) {
					if (Utils.isEmpty(etyzm)) {
						Toast.makeText(getBaseContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
					} else if (Utils.isEmpty(password)) {
						Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT).show();
					} else {
						register(telphonenum, password, deviceId);
					}
				} else {
					Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows a toast and returns when there is no network. Otherwise the UserService call runs in
	 * execute, and the returned map is handed to doResult.
	 */
	private void getMobileYzm(final String userTel, final String device_token) {
		if (!AndroidUtils.isNetworkConnect(getBaseContext())) {
			Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			ProgressExecutor<Map<String, Object>> yzm = new ProgressExecutor<Map<String, Object>>(null,
					R.drawable.progress_bar_loading) {

				@Override
				public Map<String, Object> execute() throws Exception {
					UserService us = ClientFactory.createService(UserService.class);

					return us.getMobileYzm(userTel, device_token);
				}

				@Override
				public void doResult(Map<String, Object> maps) {
					// Both keys "yzm" and "id" are read from the reply map; the id becomes
					// mobileId for the later register call.
					mobileYzm = maps.get("yzm").toString();
					mobileId = maps.get("id").toString();
				}

				@Override
				public void doException(Exception ex) {
					// On failure a confirm dialog is shown whose action stops the IM service and
					// exits the application.
					DialogUtils.showConfirmDialog(RegisterActivity.this, "异常", "请退出重新登录", new DialogAction() {

						@Override
						public boolean action() {
							IMManager.stopService();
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

	/**
	 * Sends userTel, the password, the mobileId from the last code request, the typed etyzm and
	 * the device token. Nothing is sent without a network.
	 */
	private void register(final String userTel, final String userPsw, final String device_token) {
		if (!AndroidUtils.isNetworkConnect(getBaseContext())) {
			Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			ProgressExecutor<String> register = new ProgressExecutor<String>(null, R.drawable.progress_bar_loading) {

				@Override
				public String execute() throws Exception {

					UserService us = ClientFactory.createService(UserService.class);
					return us.register(userTel, userPsw, mobileId, etyzm, device_token);
				}

				@Override
				public void doResult(String result) {

					// Only the exact string "0" counts as success; any other reply text is shown
					// to the user as the toast message.
					if (TextUtils.equals(result, "0")) {
						time.cancel();
						Toast.makeText(getBaseContext(), "注册成功", Toast.LENGTH_SHORT).show();
						AppParam.getInstance().setRememberAccount(userTel);
						try {
							// A failed save is only printed, and the screen still finishes.
							AppParam.getInstance().save();
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					} else {
						Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showConfirmDialog(RegisterActivity.this, "异常", "请退出重新登录", new DialogAction() {

						@Override
						public boolean action() {
							IMManager.stopService();
							gkzy.exit();
							ZnpcApplication.getInstance().exit();

							return false;
						}
					});
					super.doException(ex);
				}

			};
			register.start();
		}
	}

}
