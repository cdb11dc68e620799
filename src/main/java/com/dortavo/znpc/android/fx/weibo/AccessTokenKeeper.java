package com.dortavo.znpc.android.fx.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token of the last authorisation, for the yxx share screen. The same
 * keeper serves the share module, so both screens store the token in one place.
 */
public final class AccessTokenKeeper {

	private AccessTokenKeeper() {
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		com.dortavo.payandshare.share.weibo.AccessTokenKeeper.writeAccessToken(context, token);
	}
}
