package com.dortavo.yxx.android.cache;

import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.cache.android.AndroidCache;

/**
 * Client cache of the subjects (Tkmbase) keyed by subject code kmh, bound to the server cache
 * "KmServerCache"; sequenceValues() keeps the server's order.
 */
public class KmClientCache extends AndroidCache<String, Tkmbase> {
	private static final long serialVersionUID = 1L;
	public static KmClientCache cache = getCache(KmClientCache.class);

	@Override
	protected String getImplClassName() {
		return "com.dortavo.zntk.jbzl.server.cache.KmCacheImpl";
	}

	public KmClientCache() {
		super("KmServerCache");
	}
}
