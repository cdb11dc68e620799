/*
 * Keeps bitmaps in an LruCache whose size is counted in pixel bytes; get and put ignore null keys,
 * and putting a null bitmap removes the entry.
 */
package com.dortavo.yxx.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的图片缓存（按地址或文件名存取），最多占用可用内存的八分之一，超出时淘汰最久未用的图片。
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> cache;

	public MemoryCache() {
		// The budget is one eighth of the heap limit, floored at 1 MB, so a 256 MB heap gives 32
		// MB.
		int max = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(Math.max(1024 * 1024, max)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height, so a 100x100 ARGB_8888 bitmap counts 400 × 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/** 取缓存的图片，没有时为 null。 */
	public Bitmap get(String id) {
		if (id == null) {
			return null;
		}
		return cache.get(id);
	}

	/** 存入图片；bitmap 为 null 时移除该项。 */
	public void put(String id, Bitmap bitmap) {
		if (id == null) {
			return;
		}
		if (bitmap == null) {
			cache.remove(id);
		} else {
			cache.put(id, bitmap);
		}
	}
}
