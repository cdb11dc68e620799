package com.dortavo.znfx.xscx.client.cache;

/**
 * 学段缓存 under the name the login code imports. It is the app's client cache
 * {@link com.dortavo.yxx.android.cache.XdcodeCache} (same static {@code cache}), so both names are one cache.
 */
public class XdcodeCache extends com.dortavo.yxx.android.cache.XdcodeCache {
	private static final long serialVersionUID = 1L;
}
