/*
 * Lets the logged-in user change their mobile number and email after entering their password.
 * initView sets the title, hides the keyboard on back, and finds the inputs. initListener gives
 * the OK button a handler that validates the fields and, only when they pass, starts a
 * ProgressExecutor. That executor calls UserService.changeMobileEmail and shows a toast with the
 * outcome.
 */
package com.dortavo.yxx.android.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.user.UserService;

/**
 * @description：修改电子邮箱页面
 * 修改手机邮箱
 */

public class ModifyEmail extends BaseActivity {
	private EditText etInputPwd;//输入密码输入框
	private EditText etInputEmail;//输入电子邮箱输入框
	private EditText etInputMobile;//输入手机号码框
	private Button btnOk;//确定按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_email);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);

		initView();
		initListener();
	}
	private void initView(){
		TextView edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("修改手机邮箱");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
        //返回监听
        btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		etInputPwd=(EditText) findViewById(R.id.et_modifyemail_pwd);
        etInputEmail=(EditText) findViewById(R.id.et_modifyemail_email);
        etInputMobile=(EditText) findViewById(R.id.et_modifyemail_mobilenumber);
        btnOk=(Button) findViewById(R.id.btn_modifyemail_ok);
	}
	//button添加确定按钮监听事件
	private void initListener(){
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on every click but started only after the checks below pass; execute reads
				// the fields again when it runs.
				ProgressExecutor<Integer> changeMobileEmail = new ProgressExecutor<Integer>(ModifyEmail.this,
						R.drawable.progress_bar_loading) {

					@Override
					public Integer execute() throws Exception {
						String userid = LoginUser.user.getUserid();
						String pwd = etInputPwd.getText().toString();
						String mobile = etInputMobile.getText().toString();
						String email = etInputEmail.getText().toString();
						return ClientFactory.createService(UserService.class)
								.changeMobileEmail(userid, pwd, mobile, email);
					}

					@Override
					public void doResult(Integer result) {
						// Any positive count counts as success; zero or a negative value shows the
						// failure toast.
						if (result > 0) {
							DialogUtils.showShortToast(ModifyEmail.this, "修改成功!");
						} else {
							DialogUtils.showShortToast(ModifyEmail.this, "修改失败!");
						}
					}
				};
				// Checks run in order: password first, then at least one of email or mobile, then
				// the email format only when email is filled. Example: email empty and mobile
				// filled skips the format check, leaves isE at "", and the request starts.
				if(etInputPwd.getText()==null||"".equals(etInputPwd.getText().toString())){
					DialogUtils.showShortToast(ModifyEmail.this, "请先输入密码！");
				}else{
					if("".equals(etInputEmail.getText().toString())&&"".equals(etInputMobile.getText().toString())){
						DialogUtils.showShortToast(ModifyEmail.this, "手机或电子邮箱至少需要填写其中一项！");
					}else{
						//验证电子邮箱格式是否正确
						String isE="";
						if(!"".equals(etInputEmail.getText().toString())){
							boolean isValid = AppMethod.isEmail(etInputEmail.getText().toString());
							if (isValid) {
								isE = "true";
							} else {
								isE = "flase";
							}
						}
						// Passes when isE is "" (no email given) or "true" (valid email); any
						// other value stops the request.
						if(!"true".equals(isE)&&!"".equals(isE)){
							DialogUtils.showShortToast(ModifyEmail.this, "电子邮箱不符合格式！");
						}else{
							changeMobileEmail.start();
						}
					}
				}
			}
		});
	}
	/*onBackPressed()方法用来处理退出键和返回键的事件的问题，可以在这里实现 
    这里要注意，这个方法执行要在最后*/
	@Override
    public void onBackPressed() {
		InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Uses the password field's window token to close the keyboard before the default back
		// handling runs.
		mInputMethodManager.hideSoftInputFromWindow(etInputPwd.getWindowToken(), 0);
        super.onBackPressed();
    }
}
