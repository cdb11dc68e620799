/*
 * Shows the ts_xxb_dj_main layout as a BaseTopActivity screen, which XxbDetailAdatper opens when a
 * group's first child is tapped.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.BaseTopActivity;

public class XxbDjActivity extends BaseTopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxb_dj_main);
	}
}
