package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the QQ SDK's Tencent class: these machines have no QQ app and the SDK is not served
 * by any registry. A share request can never reach QQ here, so each one is answered through its
 * listener with an error ("QQ is not installed"), posted to the main thread as the real answer
 * would arrive; a share never reports success. {@link #onActivityResult} answers a request that
 * is still waiting with a cancel.
 */
public class Tencent {
	private static final String TAG = "Tencent";
	/** Error code handed to onError when no QQ client can take the request. */
	public static final int ERROR_QQ_NOT_INSTALLED = -6;

	private final String appId;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IUiListener pending;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context != null ? context.getApplicationContext() : null;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerNotInstalled("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerNotInstalled("shareToQzone", params, listener);
	}

	/**
	 * Hands an activity result to the request that is still waiting for one. Returns true when a
	 * waiting request took it (it is then cancelled, since no QQ screen was ever shown).
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = pending;
		pending = null;
		if (listener != null) {
			listener.onCancel();
			return true;
		}
		return false;
	}

	private void answerNotInstalled(String what, Bundle params, final IUiListener listener) {
		Log.i(TAG, what + " (appId " + appId + ") cannot be sent: no QQ client on this machine; params=" + params);
		if (listener == null) {
			return;
		}
		pending = listener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pending == listener) {
					pending = null;
					listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装", "no QQ client on this machine"));
				}
			}
		});
	}
}
