package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): WeiboShareSDK. The API it makes knows that no Weibo client is installed (registerApp
 * false, support level 0). A share request cannot be delivered: the sending activity, when it is
 * an {@link IWeiboHandler.Response}, gets an ERR_FAIL response on the main thread, and with the
 * web-authorisation form the auth listener first hears a {@link WeiboException}. A share is never
 * reported as done. {@link IWeiboShareAPI#handleWeiboResponse} reads a response carried by an
 * intent in the extras named below.
 */
public final class WeiboShareSDK {
	private static final String TAG = "WeiboShareSDK";
	/** Intent extras of a response: error code, message and transaction. */
	private static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";
	private static final String EXTRA_RESP_ERRSTR = "_weibo_resp_errstr";
	private static final String EXTRA_RESP_TRANSACTION = "_weibo_transaction";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new NoClientShareApi(appKey);
	}

	/** The share API when no Weibo client is installed. */
	private static final class NoClientShareApi implements IWeiboShareAPI {
		private static final String NO_CLIENT = "未安装微博客户端，无法分享";
		private final String appKey;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		NoClientShareApi(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			Log.i(TAG, "registerApp(" + appKey + "): no Weibo client on this machine");
			return false;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
			resp.errMsg = intent.getStringExtra(EXTRA_RESP_ERRSTR);
			resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
			handler.onResponse(resp);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			Log.i(TAG, "sendRequest not delivered: no Weibo client on this machine");
			answerFailure(activity, request);
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
				String token, final WeiboAuthListener authListener) {
			Log.i(TAG, "sendRequest (web authorisation) not delivered: no Weibo client on this machine");
			if (authListener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						authListener.onWeiboException(new WeiboException(NO_CLIENT));
					}
				});
			}
			answerFailure(activity, request);
			return false;
		}

		private void answerFailure(Activity activity, SendMultiMessageToWeiboRequest request) {
			if (!(activity instanceof IWeiboHandler.Response)) {
				return;
			}
			final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
			final BaseResponse resp = new BaseResponse();
			resp.errCode = WBConstants.ErrorCode.ERR_FAIL;
			resp.errMsg = NO_CLIENT;
			resp.transaction = request != null ? request.transaction : null;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.onResponse(resp);
				}
			});
		}
	}
}
