package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory (package com.tencent.mm.sdk, not served by any
 * registry). These machines have no WeChat client, so the API it makes registers nothing and
 * refuses every share request (returns false); nothing is ever reported as shared.
 */
public final class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NoClientApi(appId);
	}

	/** The API when no WeChat client is installed. */
	private static final class NoClientApi implements IWXAPI {
		private final String appId;

		NoClientApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			Log.i(TAG, "registerApp(" + id + "): no WeChat client on this machine");
			return false;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			Log.i(TAG, "sendReq (appId " + appId + ", scene " + (req != null ? req.scene : -1)
					+ ") not sent: no WeChat client on this machine");
			return false;
		}
	}
}
