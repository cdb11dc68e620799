package com.dortavo.jsxx.imc.service;

import android.app.Activity;

import com.dortavo.jsxx.imc.PushMsg;

import java.util.Map;

/**
 * What the app tells the IM library: its RPC services and what a push notice opens. Set on
 * {@code IMManager.imAppProvider} at application start.
 */
public abstract class DefaultAppProvider {

	/** The app's message/notice service. */
	public abstract IMCService createIMCService();

	/** The app's group service. */
	public abstract IMCQunService createIMCQunService();

	/**
	 * What a notice opens: key "intent" (an Intent or null) and key "bundle" (its extras).
	 */
	public abstract Map<String, Object> getPushAction(Activity con, PushMsg pushMsg);

	/** Carries out a system notice (friend request, group invitation...) at once. */
	public abstract void getPushSysAction(Activity con, PushMsg pushMsg) throws Exception;

	/** {@link #getPushSysAction} on a worker thread; the result reaches callBack on the caller's thread. */
	public void operratSysAction(final Activity con, final PushMsg pushMsg, DataSourceCallBack<Integer> callBack) {
		final DataSourceHandler<Integer> handler = new DataSourceHandler<Integer>(callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					getPushSysAction(con, pushMsg);
					handler.postSuccessRunnable(0);
				} catch (Exception e) {
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}

	/** Whether the app has the OA system (OA notices and OA sessions). */
	public boolean supportOA() {
		return false;
	}
}
