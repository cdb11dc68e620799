/*
 * Builds a settings screen with a custom title bar. onCreate requests the custom-title window
 * feature, sets the content and title layouts, and then looks up the title views and fills them.
 * The title reads "设置", the confirm button is hidden, and the back button closes the activity.
 */
package com.dortavo.yxx.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

public abstract class BaseActivity extends Activity {
	private TextView tvTitle;
	private Button btnBack;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, and setFeatureInt
		// then places the title layout into that slot.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_layout);// 主要内容布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);// 标题布局

		// initView has to run before initData, because initData uses the three fields that
		// initView fills.
		initView();
		initData();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
	}
	
	private void initData() {
		tvTitle.setText("设置");
		btnOk.setVisibility(View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
