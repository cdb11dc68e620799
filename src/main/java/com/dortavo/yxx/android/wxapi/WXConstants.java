/*
 * Holds a WeChat app id in a public static field, which the static getter reads and the static
 * setter replaces for the whole process.
 */
package com.dortavo.yxx.android.wxapi;

public class WXConstants {
	public static String APP_ID = "YOUR_WECHAT_APP_ID";

	public static String getAPP_ID() {
		return APP_ID;
	}

	public static void setAPP_ID(String appId) {
		APP_ID = appId;
	}

}
