package com.dortavo.payandshare.share;

/**
 * The app ids of the share targets, kept in one shared instance. ShareUntils writes the ids of the
 * entity it shares before it registers with QQ, WeChat and Weibo, so the last ShareUntils built
 * decides them; the Weibo screen and the order payment read them back from here.
 */
public class Constants {
	private static final Constants INSTANCE = new Constants();

	/** QQ 互联 app id */
	public String APP_ID;
	/** 新浪微博 app key */
	public String APP_KEY;
	/** 微信 app id */
	public String WX_APP_ID;

	protected Constants() {
	}

	public static Constants getInstance() {
		return INSTANCE;
	}
}
