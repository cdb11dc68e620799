/*
 * Plain Activity that, after each setContentView, finds tvTitle and makes the back button finish
 * the activity.
 */
package com.android.controls.basetop;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.controls.R;

/**
 * 顶部带标题栏的普通 Activity：setContentView 之后 {@link #tvTitle} 指向布局中的
 * {@code tv_top_title}，返回按钮 {@code ib_top_back} 默认结束当前 Activity（子类可另设监听）。
 */
public class BaseTopActivity extends Activity {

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
		View back = findViewById(R.id.ib_top_back);
		if (back != null) {
			// Only the back button is wired, not tv_txt_back. Each setContentView resets this
			// listener, so a subclass must set its own back listener afterwards.
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
