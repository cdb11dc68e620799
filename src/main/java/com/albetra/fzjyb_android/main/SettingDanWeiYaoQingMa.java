/*
 * Edits a single selected value (selected) and a name, then saves both through ZcyqService. Both
 * start from the "yaoqingma" and "name" intent extras. Tapping tvDanwei opens
 * SettingYaoQingMaList, and whatever that list returns replaces selected. Upload requires both
 * values, hides the keyboard and posts them. On an "rtn" of 1 the screen returns selected to its
 * caller with result code 1.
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

public class SettingDanWeiYaoQingMa extends Activity {
	private TextView tvTitle;
	private TextView tvDanwei;
	private Button btnBack;
	private Button btnUpload;
	private EditText edtName;
	/**
	 * Filled from the "yaoqingma" extra, replaced by the list's result, sent as saveInfo's third
	 * argument and returned to the caller on success.
	 */
	private String selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_danwei_yaoqingma);
		initView();
		initViewDate();
		initListener();
	}

	private final void initView() {
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvDanwei = (TextView) findViewById(R.id.tv_danwei);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnUpload = (Button) findViewById(R.id.btn_upload);
		edtName = (EditText) findViewById(R.id.edt_name);
		selected = getIntent().getStringExtra("yaoqingma");
		String name = getIntent().getStringExtra("name");
		tvTitle.setText(R.string.sz_yqm_dw_title);

		if (name != null) {
			edtName.setText(name);
		}
	}

	private final void initViewDate() {
		selected = getIntent().getStringExtra("yaoqingma");
		tvDanwei.setText(selected);
	}

	private final void initListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvDanwei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingDanWeiYaoQingMa.this,
						SettingYaoQingMaList.class);
				intent.putExtra("yaoqingma", selected);
				// "fromDanWei" tells SettingYaoQingMaList which kind of list to show; the current
				// value goes along under "yaoqingma".
				intent.putExtra("fromWhere", "fromDanWei");
				startActivityForResult(intent, 1);

			}
		});

		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selected is checked before the name. Empty strings are blocked as well as nulls,
				// so the first missing field stops the upload with a toast.
				if (selected == null || selected.isEmpty()) {
					DialogUtils.showShortToast(SettingDanWeiYaoQingMa.this,
							"教育局为必选项，请选择教育局后进行提交");
					return;
				}
				if (edtName.getText().toString() == null
						|| edtName.getText().toString().isEmpty()) {
					DialogUtils.showShortToast(SettingDanWeiYaoQingMa.this,
							"姓名为必填项，请填写姓名后进行提交");
					return;
				}
				saveAndGoBack();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result replaces selected, whatever the request or result code. A cancelled
		// picker that returns no data leaves the old value.
		if (data != null) {
			selected = data.getStringExtra("yaoqingma");
			tvDanwei.setText(selected);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存信息并返回
	 */
	protected final void saveAndGoBack() {
		// 强制隐藏android输入法窗口
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
		// Sends the user id, the typed name and selected, with null for the last two saveInfo
		// fields.
		new ProgressExecutor<String>(this, false, R.drawable.progress_bar_loading) {

			@Override
			public String execute() throws Exception {
				return ClientFactory.createService(ZcyqService.class).saveInfo(
						LoginUser.getUserid(), edtName.getText().toString(),
						selected, null, null);
			}

			@Override
			public void doException(Exception ex) {
				ex.printStackTrace();
				DialogUtils.showShortToast(SettingDanWeiYaoQingMa.this, "保存失败");
			}

			@Override
			public void doResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// An "rtn" of 1 finishes with the value, and 0 shows a failure toast. Any
					// other number gives no feedback. Unparseable JSON or a missing "rtn" lands in
					// the catch, which also shows the failure toast.
					if (jo.getInt("rtn") == 1) {
						DialogUtils
								.showShortToast(SettingDanWeiYaoQingMa.this,
										"保存成功");
						Intent intent = new Intent();
						intent.putExtra("yaoqingma", selected);
						setResult(1, intent);
						finish();
					} else if (jo.getInt("rtn") == 0) {
						DialogUtils.showShortToast(SettingDanWeiYaoQingMa.this,
								"保存失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showShortToast(SettingDanWeiYaoQingMa.this,
							"保存失败");
				}

			}
		}.start();
	}
}
