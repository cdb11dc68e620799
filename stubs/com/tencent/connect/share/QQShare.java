package com.tencent.connect.share;

/**
 * Stand-in for the QQ SDK's QQShare constants: these machines have no QQ app and the SDK is not
 * served by any registry. The Bundle keys a QQ share request is built with.
 */
public final class QQShare {
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

	private QQShare() {
	}
}
