/*
 * Ties an Activity's lifecycle to packet delivery: onResume registers it with IMManager, onDestroy
 * unregisters it, and isStop and isDestroy report the flags those callbacks set.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Activity;

/**
 * An Activity that receives packets while it is shown (registered from onResume to onDestroy).
 */
public abstract class ReceiveActivity extends Activity implements ReceiveListener {

	private boolean isStop;
	private boolean isDestroy;

	@Override
	protected void onResume() {
		// Clearing both flags here lets a screen that returns after onStop count as live again.
		isStop = false;
		isDestroy = false;
		IMManager.registerListener(this, this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		IMManager.unregisterListener(this, this);
		super.onDestroy();
	}

	@Override
	public boolean isStop() {
		return isStop;
	}

	@Override
	public boolean isDestroy() {
		return isDestroy;
	}
}
