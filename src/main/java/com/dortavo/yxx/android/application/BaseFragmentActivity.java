package com.dortavo.yxx.android.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that hold support fragments; like BaseActivity it keeps the screen in
 * the application's activity list while it lives.
 */
public class BaseFragmentActivity extends FragmentActivity {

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
