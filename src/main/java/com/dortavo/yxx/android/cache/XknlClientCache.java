/*
 * Client-side cache of B_Xknl entries keyed by Short, bound to XknlServerCache and the
 * implementation class named in getImplClassName. getEnv adds the login user's kmh and xd when
 * each is set.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.zntk.jbzl.shared.model.B_Xknl;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;

import eb.cache.android.AndroidCache;
import eb.client.LoginUser;

import java.util.Map;

public class XknlClientCache extends AndroidCache<Short, B_Xknl> {
	private static final long serialVersionUID = 1L;

	public static XknlClientCache cache = getCache(XknlClientCache.class);

	@Override
	protected String getImplClassName() {
		return "com.dortavo.zntk.jbzl.server.cache.XknlCacheImpl";
	}

	@Override
	protected Map<?, ?> getEnv() {

		Map<?, ?> map = super.getEnv();
		TUserProfile up = LoginUser.getUserProfile();
		if (up != null) {
			String kmh = up.getKmh();
			Short xd = up.getXd();
			if (kmh != null) {
				((Map) map).put("kmh", kmh);
			}
			if (xd != null) {
				((Map) map).put("xd", xd);
			}
		}
		return map;
	}

	public XknlClientCache() {
		super("XknlServerCache");
	}

}
