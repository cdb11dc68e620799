/*
 * Adds instant-message receiving to SwipeBackActivity. It registers with IMManager on every
 * onResume and unregisters in onDestroy. Its state is reported through isStop and isDestroy:
 * onResume clears both, onStop sets isStop, and onDestroy sets isDestroy. Subclasses override
 * onMessageReceive to handle messages.
 */
package com.android.controls.view.swipebackactivity;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveListener;

/**
 * 可右滑返回、并接收即时消息的 Activity：从 onResume 到 onDestroy 登记为 IM 的
 * {@link ReceiveListener}，收到的消息交给 {@link #onMessageReceive(IMMsg)}（界面线程）。
 */
public class SwipeBackReceiveActivity extends SwipeBackActivity implements ReceiveListener {

	private boolean isStop;
	private boolean isDestroy;

	@Override
	protected void onResume() {
		// Cleared before registering, so the listener already reads as active when registration
		// takes effect.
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
		// Set before unregistering, so isDestroy is already true for anything that still checks it
		// during the call.
		isDestroy = true;
		IMManager.unregisterListener(this, this);
		super.onDestroy();
	}

	/** 收到一条消息；返回 true 表示本界面已显示/处理了它。默认不处理 */
	@Override
	public boolean onMessageReceive(IMMsg msg) {
		return false;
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
