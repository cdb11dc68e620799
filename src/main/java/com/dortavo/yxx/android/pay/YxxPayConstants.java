package com.dortavo.yxx.android.pay;

import com.dortavo.yxx.android.wxapi.WXConstants;

/**
 * The app's ids at the payment and share platforms. WX_APP_ID starts as the app's WeChat id and is
 * replaced by the app_id of the server's WeChat Pay provider entry once that is loaded.
 */
public class YxxPayConstants {
	private static final YxxPayConstants INSTANCE = new YxxPayConstants();

	/** 微信 app id */
	public static String WX_APP_ID = WXConstants.getAPP_ID();
	/** QQ 互联 app id */
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/** 新浪微博 app key */
	public static String WB_APP_ID = "YOUR_WEIBO_APP_KEY";

	private YxxPayConstants() {
	}

	public static YxxPayConstants getInstance() {
		return INSTANCE;
	}
}
