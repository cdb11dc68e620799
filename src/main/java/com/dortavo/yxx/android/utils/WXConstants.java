/*
 * Holds the WeChat app id that ShareUntils registers with the WeChat SDK.
 */
package com.dortavo.yxx.android.utils;

public class WXConstants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
