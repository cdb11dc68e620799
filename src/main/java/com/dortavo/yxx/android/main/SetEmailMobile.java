/*
 * Checks the password and the two contact fields on the device, then sends them with the logged-in
 * user's id to the server's user service. A result above 0 counts as saved. Saving, the title
 * bar's back button and the back key all end in gotoMain, which starts the main screen and closes
 * this one.
 */
package com.dortavo.yxx.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.LoginUser;
import eb.user.UserService;
import eb.client.ClientFactory;

/**
 * Shown right after login when the server asks the user to give a mobile number or e-mail address
 * (YxxIndexService.showSetupMobiEmail). The user confirms with the password and fills at least one
 * of the two; once saved (UserService.changeMobileEmail) or skipped with the back key, the main
 * screen opens.
 */
public class SetEmailMobile extends BaseActivity {
	private EditText etPwd, etEmail, etMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be set
		// after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_email);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		TextView title = (TextView) findViewById(R.id.xsjz_center);
		if (title != null) {
			title.setText("设置手机邮箱");
		}
		View back = findViewById(R.id.xsjz_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoMain();
				}
			});
		}
		etPwd = (EditText) findViewById(R.id.et_modifyemail_pwd);
		etEmail = (EditText) findViewById(R.id.et_modifyemail_email);
		etMobile = (EditText) findViewById(R.id.et_modifyemail_mobilenumber);
		Button ok = (Button) findViewById(R.id.btn_modifyemail_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Only the password keeps its spaces; the e-mail and mobile fields are trimmed, so a field
		// holding only spaces counts as empty.
		final String pwd = etPwd.getText().toString();
		final String email = etEmail.getText().toString().trim();
		final String mobile = etMobile.getText().toString().trim();
		if (pwd.length() == 0) {
			DialogUtils.showShortToast(this, "请先输入密码！");
			return;
		}
		if (email.length() == 0 && mobile.length() == 0) {
			DialogUtils.showShortToast(this, "手机或电子邮箱至少需要填写其中一项！");
			return;
		}
		// The e-mail is format-checked only when one was typed, so giving just a mobile number
		// passes.
		if (email.length() > 0 && !AppMethod.isEmail(email)) {
			DialogUtils.showShortToast(this, "电子邮箱不符合格式！");
			return;
		}
		new ProgressExecutor<Integer>(this, R.drawable.progress_bar_loading) {
			@Override
			public Integer execute() throws Exception {
				return ClientFactory.createService(UserService.class).changeMobileEmail(LoginUser.getUserid(), pwd,
						mobile, email);
			}

			@Override
			public void doResult(Integer result) {
				// A null result or a count of 0 or less means nothing was changed; the screen
				// stays open so the user can correct the input and try again.
				if (result != null && result > 0) {
					DialogUtils.showShortToast(SetEmailMobile.this, "设置成功!");
					gotoMain();
				} else {
					DialogUtils.showShortToast(SetEmailMobile.this, "设置失败!");
				}
			}
		}.start();
	}

	/**
	 * Finishing here means back on the main screen does not return to this setup screen.
	 */
	private void gotoMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key skips the setup and opens the main screen instead of leaving the app.
		gotoMain();
	}
}
