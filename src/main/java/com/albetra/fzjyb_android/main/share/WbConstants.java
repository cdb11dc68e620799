package com.albetra.fzjyb_android.main.share;

/**
 * AuthInfo in WeiboShareActivity takes these three values together. SCOPE is a comma-separated
 * list with no spaces.
 */
public interface WbConstants {
    /**
     * 与新浪微博相关常量
     */
    public static final String REDIRECT_URL = "http://sns.whalecloud.com";
    /**
     * 微博 Web Connect 所需的APP KEY
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，多个权限用逗号分隔。
     */
    public static final String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
}
