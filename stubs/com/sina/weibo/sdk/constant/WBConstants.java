package com.sina.weibo.sdk.constant;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): WBConstants with the response codes of a share.
 */
public final class WBConstants {

	private WBConstants() {
	}

	/** errCode values of a share response. */
	public static final class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;

		private ErrorCode() {
		}
	}
}
