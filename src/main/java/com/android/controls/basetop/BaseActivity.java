/*
 * Base Activity that looks up the shared title-bar views right after each setContentView and sends
 * both back controls to closeActivity. A subclass overrides closeActivity to change what going
 * back does. Any of the three fields is null when the layout lacks that view.
 */
package com.android.controls.basetop;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.controls.R;

/**
 * 带标题栏的 Activity。setContentView 之后即可使用标题栏控件：{@link #tvTitle}（标题，
 * {@code tv_top_title}）、{@link #btnBack}（返回按钮，{@code ib_top_back}，点击调用
 * {@link #closeActivity()}）与 {@link #tvTxtBack}（返回按钮旁的"返回"文字，{@code tv_txt_back}）。
 */
public class BaseActivity extends Activity {

	protected TextView tvTitle;
	protected View btnBack;
	protected TextView tvTxtBack;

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

	/**
	 * The lookup runs again on each setContentView, so the fields always refer to the current
	 * layout.
	 */
	private void initTopTitle() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = findViewById(R.id.ib_top_back);
		tvTxtBack = (TextView) findViewById(R.id.tv_txt_back);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		};
		if (btnBack != null) {
			btnBack.setOnClickListener(back);
		}
		if (tvTxtBack != null) {
			tvTxtBack.setOnClickListener(back);
		}
	}

	/** 标题栏返回时调用，默认结束当前 Activity */
	public void closeActivity() {
		finish();
	}
}
