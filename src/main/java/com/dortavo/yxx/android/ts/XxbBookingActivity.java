/*
 * Shows the ts_xxb_booking layout as a BaseTopActivity screen, with no behavior beyond setting its
 * content view.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.BaseTopActivity;

/**
 * 预定学习包
 */
public class XxbBookingActivity extends BaseTopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxb_booking);
	}
}
