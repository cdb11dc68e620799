package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): BaseResponse, the answer to a share request; errCode is one of
 * {@link com.sina.weibo.sdk.constant.WBConstants.ErrorCode}.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;

	public BaseResponse() {
	}
}
