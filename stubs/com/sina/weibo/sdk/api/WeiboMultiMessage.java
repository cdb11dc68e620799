package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): WeiboMultiMessage, the content of one share.
 */
public class WeiboMultiMessage {
	public WebpageObject mediaObject;

	public WeiboMultiMessage() {
	}
}
