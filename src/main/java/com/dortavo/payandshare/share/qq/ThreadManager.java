package com.dortavo.payandshare.share.qq;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives the handler of the main (UI) thread, which QQ share calls are posted to so that they run
 * on the UI thread whatever thread starts them.
 */
public final class ThreadManager {
	private static Handler mainHandler;

	private ThreadManager() {
	}

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
