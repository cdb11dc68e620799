package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): AuthInfo, the app key, redirect URL and scope of an authorisation.
 */
public class AuthInfo {
	private final String appKey;
	private final String redirectUrl;
	private final String scope;
	private final String packageName;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
		this.packageName = context != null ? context.getPackageName() : null;
	}

	@Override
	public String toString() {
		return "AuthInfo[" + appKey + ", " + redirectUrl + ", " + scope + ", " + packageName + "]";
	}
}
