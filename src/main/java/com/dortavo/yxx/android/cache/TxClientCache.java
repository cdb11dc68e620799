/*
 * Client-side cache of B_Tx entries keyed by Short, bound to TxServerCache and the implementation
 * class named in getImplClassName. getEnv adds the login user's kmh and xd to the map from
 * super.getEnv, each only when it is not null.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;

import eb.cache.android.AndroidCache;
import eb.client.LoginUser;

import java.util.Map;

public class TxClientCache extends AndroidCache<Short, B_Tx> {
	private static final long serialVersionUID = 1L;
	public static TxClientCache cache = getCache(TxClientCache.class);

	@Override
	protected String getImplClassName() {
		return "com.dortavo.zntk.jbzl.server.cache.TxCacheImpl";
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

	public TxClientCache() {
		super("TxServerCache");
	}
}
