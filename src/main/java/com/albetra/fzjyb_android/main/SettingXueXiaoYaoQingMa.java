/*
 * Lets the user pick two values, xuexiao and nianji, and enter a name, then saves them through
 * ZcyqService. Initial values come from a "yaoqingma" extra holding both values joined by a comma,
 * plus a "name" extra. Each text view opens SettingYaoQingMaList with its own request code.
 * onActivityResult uses that code to decide which value to replace. Upload checks all three fields
 * and saves them. On an "rtn" of 1 the screen returns nianji to the caller.
 */
package com.albetra.fzjyb_android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;
import com.dortavo.jeecms.service.ZcyqService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingXueXiaoYaoQingMa extends Activity {
	private TextView tvTitle;
	private Button btnBack;
	private TextView tvXueXiao, tvNianji;
	private Button btnUpload;
	private EditText edtName;
	/**
	 * Both start null unless the "yaoqingma" extra supplies them; each is then replaced only by
	 * its own picker result.
	 */
	private String xuexiao, nianji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_xuexiao_yaoqingma);
		initView();
		initListener();
	}

	private final void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvXueXiao = (TextView) findViewById(R.id.tv_xuexiao);
		tvNianji = (TextView) findViewById(R.id.tv_nianji);
		btnUpload = (Button) findViewById(R.id.btn_upload);
		edtName = (EditText) findViewById(R.id.edt_name);
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		tvTitle.setText(R.string.sz_yqm_xx_title);
		if (getIntent().hasExtra("yaoqingma")) {
			// 格式为 "学校,年级"
			String data = getIntent().getStringExtra("yaoqingma");
			String name = getIntent().getStringExtra("name");
			// String.split drops trailing empty parts, so "A,B" gives xuexiao "A" and nianji "B".
			// "A," splits to one part, so both stay unset. "A,B,C" keeps only A and B.
			if (data != null && data.indexOf(",") != -1
					&& data.split(",").length > 1) {
				xuexiao = data.split(",")[0];
				nianji = data.split(",")[1];
				tvXueXiao.setText(xuexiao);
				tvNianji.setText(nianji);
			}

			// The name is read only when a "yaoqingma" extra exists, even if "name" was supplied
			// without it.
			if (name != null) {
				edtName.setText(name);
			}
		}
	}

	private final void initListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvXueXiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingXueXiaoYaoQingMa.this,
						SettingYaoQingMaList.class);
				intent.putExtra("yaoqingma", xuexiao);
				intent.putExtra("fromWhere", "fromXueXiao");
				// Request code 1 marks the reply as the xuexiao choice in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		tvNianji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingXueXiaoYaoQingMa.this,
						SettingYaoQingMaList.class);
				intent.putExtra("yaoqingma", nianji);
				intent.putExtra("fromWhere", "fromNianJi");
				// Request code 2 marks the reply as the nianji choice.
				startActivityForResult(intent, 2);
			}
		});

		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are checked in order xuexiao, nianji, then name. Null and empty
				// strings are both rejected, and the first gap stops the upload with its own
				// toast.
				if (xuexiao == null || xuexiao.isEmpty()) {
					DialogUtils.showShortToast(SettingXueXiaoYaoQingMa.this,
							"学校为必选项，请选择学校后进行提交");
					return;
				}
				if (nianji == null || nianji.isEmpty()) {
					DialogUtils.showShortToast(SettingXueXiaoYaoQingMa.this,
							"年级为必选项，请选择年级后进行提交");
					return;
				}
				if (edtName.getText().toString() == null
						|| edtName.getText().toString().isEmpty()) {
					DialogUtils.showShortToast(SettingXueXiaoYaoQingMa.this,
							"姓名为必填项，请填写姓名后进行提交");
					return;
				}
				saveAndGoBack();
			}
		});
	}

	/**
	 * 保存信息并返回
	 */
	private final void saveAndGoBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
		new ProgressExecutor<String>(this, false, R.drawable.progress_bar_loading) {

			@Override
			public String execute() throws Exception {
				// The third saveInfo argument is null here; xuexiao and nianji fill the fourth and
				// fifth.
				return ClientFactory.createService(ZcyqService.class).saveInfo(
						LoginUser.getUserid(), edtName.getText().toString(),
						null, xuexiao, nianji);
			}

			@Override
			public void doException(Exception ex) {
				ex.printStackTrace();
				DialogUtils.showShortToast(SettingXueXiaoYaoQingMa.this, "保存失败");
			}

			@Override
			public void doResult(String result) {

				try {
					JSONObject jo = new JSONObject(result);
					// An "rtn" of 1 finishes the screen and 0 shows a failure toast. Other numbers
					// give no feedback, while bad JSON shows the failure toast.
					if (jo.getInt("rtn") == 1) {
						DialogUtils.showShortToast(SettingXueXiaoYaoQingMa.this,
								"保存成功");
						Intent intent = new Intent();
						// Only nianji is handed back to the caller under "yaoqingma", not xuexiao.
						intent.putExtra("yaoqingma", nianji);
						setResult(1, intent);
						finish();
					} else if (jo.getInt("rtn") == 0) {
						DialogUtils.showShortToast(SettingXueXiaoYaoQingMa.this,
								"保存失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showShortToast(SettingXueXiaoYaoQingMa.this, "保存失败");
				}
			}
		}.start();
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data with an unknown request code is ignored. A null result leaves both values as they
		// were.
		if (data != null) {
			if (requestCode == 1) {
				xuexiao = data.getStringExtra("yaoqingma");
				tvXueXiao.setText(xuexiao);
			} else if (requestCode == 2) {
				nianji = data.getStringExtra("yaoqingma");
				tvNianji.setText(nianji);
			}
		}
	}
}
