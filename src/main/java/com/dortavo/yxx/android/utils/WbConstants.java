/*
 * Holds the Weibo app key, redirect URL and permission scope that WeiboShareActivity passes to the
 * Weibo SDK.
 */
package com.dortavo.yxx.android.utils;

public interface WbConstants {
	String APP_KEY = "YOUR_WEIBO_APP_KEY";
	String REDIRECT_URL = "http://sns.whalecloud.com";
	String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
}
