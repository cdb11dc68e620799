package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): SendMultiMessageToWeiboRequest, one share request.
 */
public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;

	public SendMultiMessageToWeiboRequest() {
	}
}
