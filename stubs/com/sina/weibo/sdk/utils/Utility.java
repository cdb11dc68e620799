package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for the old Weibo share SDK (3.x API, not served by any registry; these machines have no Weibo app): Utility.generateGUID, a fresh identifier for a shared object.
 */
public final class Utility {

	private Utility() {
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
