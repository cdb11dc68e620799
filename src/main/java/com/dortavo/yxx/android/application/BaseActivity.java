package com.dortavo.yxx.android.application;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's plain screens. It registers each screen in the application's activity list
 * (so "exit" can finish them all) and drops it again when the screen is destroyed. It sets no
 * content itself: subclasses call requestWindowFeature / setContentView before super.onCreate.
 */
public class BaseActivity extends Activity {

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
