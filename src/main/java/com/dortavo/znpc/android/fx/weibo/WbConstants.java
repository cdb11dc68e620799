/*
 * Holds constant settings for a sharing login: a redirect address and one scope string of
 * requested permissions joined by commas without spaces.
 */
package com.dortavo.znpc.android.fx.weibo;

public interface WbConstants {
	/**
	 * 应用重定向地址
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * 应用申请的高级权限
	 */
	public static final String SCOPE = "email,"
			+ "direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,follow_app_official_microblog,"
			+ "invitation_write";

}
