/*
 * Subclasses get the theme and the list entry by calling through to super.onCreate and
 * super.onDestroy.
 */
package com.dortavo.yxx.android.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.application.ZnpcApplication;

/**
 * 从主界面直接打开的功能界面的基类：按当前主题（蓝/红）设置样式，并登记到应用的界面列表，
 * 退出系统时随之关闭；界面销毁时从列表中移除。
 */
public class MainFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme runs before super.onCreate so the theme is in place before any view is
		// inflated; blueTheme is read only here, so a change affects only screens created
		// afterwards.
		setTheme(ZnpcApplication.blueTheme ? com.dortavo.yxx.android.R.style.blueTheme
				: com.dortavo.yxx.android.R.style.redTheme);
		super.onCreate(savedInstanceState);
		IMApplication.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		IMApplication.activityList.remove(this);
		super.onDestroy();
	}
}
