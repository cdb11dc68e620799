package com.sina.weibo.sdk.auth.sso;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): SsoHandler. The app only declares a field of this type and never creates one, since
 * single sign-on needs the Weibo client.
 */
public class SsoHandler {

	private SsoHandler() {
	}
}
