package com.dortavo.yxx.android.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.user.UserService;

/**
 * "修改密码" (change password) of the logged-in user: old password, new password twice. The server
 * checks the old password (UserService.changePassword returns a count above 0 on success); after a
 * change the remembered password used for the automatic login is replaced too.
 */
public class UserMsg extends BaseTopActivity {
	/** Shortest password accepted. */
	public static final int MIN_PWD_LENGTH = 6;
	private EditText etOld, etNew, etNew2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msg);
		if (tvTitle != null) {
			tvTitle.setText("修改密码");
		}
		TextView tvUser = (TextView) findViewById(R.id.tv_usermsg_userid);
		if (LoginUser.user != null) {
			tvUser.setText("账号：" + LoginUser.user.getUserName());
		}
		etOld = (EditText) findViewById(R.id.et_usermsg_oldpwd);
		etNew = (EditText) findViewById(R.id.et_usermsg_newpwd);
		etNew2 = (EditText) findViewById(R.id.et_usermsg_newpwd2);
		findViewById(R.id.btn_usermsg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * The reason the input cannot be sent, or null when it can.
	 */
	static String check(String oldPwd, String newPwd, String newPwd2) {
		if (oldPwd.length() == 0) {
			return "请输入原密码";
		}
		if (newPwd.length() < MIN_PWD_LENGTH) {
			return "新密码至少" + MIN_PWD_LENGTH + "位";
		}
		if (!newPwd.equals(newPwd2)) {
			return "两次输入的新密码不一致";
		}
		if (newPwd.equals(oldPwd)) {
			return "新密码不能与原密码相同";
		}
		return null;
	}

	private void save() {
		final String oldPwd = etOld.getText().toString();
		final String newPwd = etNew.getText().toString();
		String msg = check(oldPwd, newPwd, etNew2.getText().toString());
		if (msg != null) {
			DialogUtils.showShortToast(this, msg);
			return;
		}
		new ProgressExecutor<Integer>(this, R.drawable.progress_bar_loading) {
			@Override
			public Integer execute() throws Exception {
				return ClientFactory.createService(UserService.class).changePassword(LoginUser.getUserid(), oldPwd,
						newPwd);
			}

			@Override
			public void doResult(Integer result) {
				if (result != null && result > 0) {
					AppParam.getInstance().setRememberPassword(newPwd);
					try {
						AppParam.getInstance().save();
					} catch (Exception e) {
						e.printStackTrace();
					}
					DialogUtils.showShortToast(UserMsg.this, "密码修改成功");
					finish();
				} else {
					DialogUtils.showShortToast(UserMsg.this, "原密码不正确，修改失败");
				}
			}
		}.start();
	}
}
