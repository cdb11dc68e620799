/*
 * Edits one Ts_Ctj record: its Ts_Cwlx type, cwjb level, zwzt state and memo, under the title
 * 错题归类. initData reads the starting values and the list of types from the launching intent's
 * extras. initViewData builds one radio button per type and checks the starting choices, and the
 * change listeners map the checked button's label back to cwjb, zwzt and cwlx. The OK button
 * writes these into ts_ct and returns it with result code 33. onCreate must call initView before
 * initData, since initData writes into edtBeizhu.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.view.FlowRadioGroup;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.List;

public class TsCtGlActivity extends BaseActivity {
	private FlowRadioGroup rgCwlx;
	private FlowRadioGroup rgCwjb;
	private RadioButton rbBx;
	private RadioButton rbQw;
	private RadioButton rbYb;
	private RadioButton rbYz;
	private RadioButton rbZero;
	private RadioGroup rgZwqk;
	private RadioButton rbWzw;
	private RadioButton rbYzw;
	private RadioButton rbDjq;
	private Button btnOk;
	private LinearLayout llBeizhi;
	private EditText edtBeizhu;

	/**
	 * Level 0 to 4, mapped from the labels 不限, 轻微, 一般, 严重 and 0分; initCwjbCheck maps it back to a
	 * button.
	 */
	private int cwjb;
	/**
	 * State 0 to 2, mapped from 未掌握, 已掌握 and 待加强.
	 */
	private int zwzt;// 掌握状态
	/**
	 * Null means no type chosen; OK then leaves ts_ct's existing type unchanged.
	 */
	private Ts_Cwlx cwlx;
	private String cwlxId;
	private List<Ts_Cwlx> cwlxs;
	private Ts_Ctj ts_ct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and set afterwards, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_xgbs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.cuotiben_title);
		initView();
		initTitle();
		initData();
		initViewData();
		initListener();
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
		// getInt yields 0 when the key is absent, which shows the hidden 不限 level and the 未掌握
		// state.
		cwjb = this.getIntent().getExtras().getInt("cwjbPop");
		zwzt = this.getIntent().getExtras().getInt("zwztPop");
		cwlxId = this.getIntent().getExtras().getString("cwlxIdPop");
		// Must be present, since initViewData iterates it without a null check.
		cwlxs = (List<Ts_Cwlx>) this.getIntent().getExtras().get("cwlxDatas");
		ts_ct = (Ts_Ctj) this.getIntent().getExtras().get("ts_ct");
		String bz = getIntent().getStringExtra("bz");
		// The memo set here is overwritten in initViewData whenever ts_ct has a non-null memo.
		edtBeizhu.setText(bz);
	}

	private void initView() {
		rgCwlx = (FlowRadioGroup) findViewById(R.id.rg_ctb_alert_dialog_cwlx);
		rgCwjb = (FlowRadioGroup) findViewById(R.id.rg_ctb_alert_dialog_cwjb);
		rbBx = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_bx);
		// Hidden, yet initCwjbCheck still checks it for level 0, so no visible level appears
		// selected.
		rbBx.setVisibility(View.GONE);
		rbQw = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_qw);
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

		llBeizhi = (LinearLayout) findViewById(R.id.ll_bz);
		edtBeizhu = (EditText) findViewById(R.id.edt_beizhu);
		llBeizhi.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	private void initViewData() {
		for (Ts_Cwlx lx : cwlxs) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setButtonDrawable(android.R.color.transparent);
			// setBackground exists only from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				radioButton.setBackground(getResources().getDrawable(
						R.drawable.radiobutton_hollow_bg));
			} else {
				radioButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radiobutton_hollow_bg));
			}
			radioButton.setText(lx.getMc());
			radioButton.setTextColor(Color.BLACK);
			radioButton.setPadding(40, 20, 40, 20);
			rgCwlx.addView(radioButton);
			// Example: if cwlxId is "A", the button for the type whose id is "A" is checked and
			// that type becomes cwlx.
			if (cwlxId != null && !"".equals(cwlxId)) {
				if (cwlxId.equals(lx.getId())) {
					rgCwlx.check(radioButton.getId());
					cwlx = lx;
				}
			}
		}
		// A null, empty or "无" id starts with no type chosen.
		if (cwlxId == null || "无".equals(cwlxId) || "".equals(cwlxId)) {
			if (rgCwlx.getChildCount() > 0) {
				rgCwlx.getChildAt(0).setClickable(true);
				cwlx = null;
			}
		}
		if (ts_ct.getMemo() != null) {
			edtBeizhu.setText(ts_ct.getMemo() + "");
		}
		// Listeners are attached only later, in initListener, so these initial checks leave cwjb
		// and zwzt as read from the extras.
		initCwjbCheck();
		initZwztCheck();
	}

	private void initListener() {
		rgCwjb
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String checkStr = "";
						// The label of the last checked child decides the value; a label outside
						// the five below leaves cwjb unchanged.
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
						} else if ("0分".equals(checkStr)) {
							cwjb = 4;
						}
						Log.i("TAG", "cwjb=" + cwjb);
					}
				});
		rgZwqk
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
		rgCwlx
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String checkStr = "";
						for (int i = 0; i < group.getChildCount(); i++) {
							RadioButton rb = (RadioButton) group.getChildAt(i);
							if (rb.isChecked()) {
								checkStr = rb.getText().toString();
							}
						}
						// Matches by display name, so two types with the same name resolve to the
						// first; a name that matches nothing leaves cwlx unchanged.
						for (Ts_Cwlx lx : cwlxs) {
							if (checkStr.equals(lx.getMc())) {
								cwlx = lx;
								break;
							} else if ("不限".equals(checkStr)) {
								cwlx = null;
								break;
							}
						}
					}
				});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ts_ct.setZwzt((short) zwzt);
				ts_ct.setCwjb((short) cwjb);
				ts_ct.setMemo(edtBeizhu.getText().toString());
				// Without a chosen type the record keeps whatever type it arrived with.
				if (cwlx != null) {
					ts_ct.setCwlx(cwlx.getId());
					ts_ct.setCwlxmc(cwlx.getMc());
				}
				Intent intent = new Intent();
				intent.putExtra("ts_ct", ts_ct);
				intent.putExtra("bz", edtBeizhu.getText().toString());
				// The calling screen must look for result code 33 to read the edited record and
				// memo.
				setResult(33, intent);
				finish();
				// Hides the keyboard using the OK button's window token.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Any value outside 0 to 2 falls back to the 未掌握 button.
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
	 * Level 0 and any value outside 1 to 4 check the hidden 不限 button.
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
