/*
 * Holds the WeChat app id that ShareUntils uses to create and register its API handle.
 */
package com.albetra.fzjyb_android.main.share;

public class WXConstants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
