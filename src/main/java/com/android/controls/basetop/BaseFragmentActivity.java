/*
 * Support-library FragmentActivity that wires the title bar after each setContentView. It looks up
 * tvTitle and makes the back button and the back text, when present, call finish directly.
 */
package com.android.controls.basetop;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.controls.R;

/**
 * 带标题栏的 FragmentActivity（support 库）：setContentView 之后 {@link #tvTitle} 指向
 * {@code tv_top_title}，返回按钮 {@code ib_top_back} 与"返回"文字 {@code tv_txt_back} 结束当前 Activity。
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected TextView tvTitle;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTopTitle();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTopTitle();
	}

	private void initTopTitle() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		// There is no closeActivity hook here. A subclass that needs another back action must set
		// its own listener after setContentView, because each call resets these listeners.
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		View btnBack = findViewById(R.id.ib_top_back);
		if (btnBack != null) {
			btnBack.setOnClickListener(back);
		}
		View tvTxtBack = findViewById(R.id.tv_txt_back);
		if (tvTxtBack != null) {
			tvTxtBack.setOnClickListener(back);
		}
	}
}
