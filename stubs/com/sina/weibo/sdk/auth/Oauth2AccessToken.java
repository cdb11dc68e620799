package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): Oauth2AccessToken, an access token read from the values of an authorisation answer
 * ("uid", "access_token", "refresh_token", "expires_in" seconds).
 */
public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private String refreshToken = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads a token from the values; missing values leave it empty (not valid). */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (bundle != null) {
			t.uid = nonNull(bundle.getString("uid"));
			t.token = nonNull(bundle.getString("access_token"));
			t.refreshToken = nonNull(bundle.getString("refresh_token"));
			String expiresIn = bundle.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					long seconds = Long.parseLong(expiresIn.trim());
					t.expiresTime = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
				} catch (NumberFormatException e) {
					t.expiresTime = 0;
				}
			}
		}
		return t;
	}

	/** A session is valid while it has a token that has not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}



	private static String nonNull(String s) {
		return s != null ? s : "";
	}
}
