package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): IWeiboHandler, the callbacks a share screen implements.
 */
public interface IWeiboHandler {

	/** Receives the answer to a share request. */
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
