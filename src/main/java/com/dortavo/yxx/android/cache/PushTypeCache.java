package com.dortavo.yxx.android.cache;

import eb.cache.android.AndroidCache;

/**
 * Client cache of the push message types (type code to its display name), bound to the server
 * cache "PushTypeServerCache". Refreshed after login together with the other caches.
 */
public class PushTypeCache extends AndroidCache<String, String> {
	private static final long serialVersionUID = 1L;
	public static PushTypeCache cache = getCache(PushTypeCache.class);

	@Override
	protected String getImplClassName() {
		return "com.dortavo.yxx.im.server.cache.PushTypeCacheImpl";
	}

	public PushTypeCache() {
		super("PushTypeServerCache");
	}
}
