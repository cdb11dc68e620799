package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QQ SDK's ThreadManager: these machines have no QQ app and the SDK is not
 * served by any registry. Gives the handler of the main (UI) thread that QQ calls are posted to.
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
