package com.dortavo.yxx.android.main;

import android.os.Bundle;

import com.dortavo.yxx.android.application.IMApplication;

/**
 * Screens of this app with the common top bar: the shared top-bar screen of the controls module
 * (tvTitle is the layout's tv_top_title after setContentView, ib_top_back closes the screen), kept
 * in the application's activity list while it lives.
 */
public class BaseTopActivity extends com.android.controls.basetop.BaseTopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMApplication.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		IMApplication.activityList.remove(this);
		super.onDestroy();
	}
}
