/*
 * Turns an IM account string back into a user id by dropping the domain part, then the resource
 * part, then the prefix.
 */
package eb.user;

import eb.client.ParamProviderFactory;

/**
 * 用户号与即时通讯账号之间的转换。IM 账号形如 "前缀_用户号@域/资源"（前缀即 IM 应用号）。
 */
public class LoginUser {

	/** 例："yxxeb_u123@im.local/android" 得 "u123" */
	public static String getUseridFromImUser(String imUser) {
		if (imUser == null) {
			return null;
		}
		String s = imUser;
		int at = s.indexOf('@');
		if (at >= 0) {
			s = s.substring(0, at);
		}
		int slash = s.indexOf('/');
		if (slash >= 0) {
			s = s.substring(0, slash);
		}
		String appId = null;
		try {
			// Errors from the parameter provider are swallowed so the fallback rule below still
			// applies.
			appId = ParamProviderFactory.getParamProvider().getImAppID();
		} catch (Exception e) {
			appId = null;
		}
		// With app id "abc", "abc_u1@h/r" gives "u1"; when the id is unset or does not match, the
		// text after the first underscore is used, so "x_y_z" gives "y_z".
		if (appId != null && appId.length() > 0 && s.startsWith(appId + "_")) {
			return s.substring(appId.length() + 1);
		}
		int us = s.indexOf('_');
		return us >= 0 ? s.substring(us + 1) : s;
	}
}
