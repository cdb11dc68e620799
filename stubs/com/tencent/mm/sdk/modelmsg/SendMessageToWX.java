package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's SendMessageToWX (package com.tencent.mm.sdk, not served by any
 * registry): the request that sends a message to a chat or to the timeline.
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** One share request. */
	public static class Req {
		/** 发给微信好友 */
		public static final int WXSceneSession = 0;
		/** 发到朋友圈 */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		public Req() {
		}
	}
}
