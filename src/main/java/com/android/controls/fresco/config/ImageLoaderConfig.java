/*
 * Builds the Fresco pipeline config once and caches it in a static field, so every later call
 * returns the first config whatever context it receives. The disk cache sits in a "fresco" folder
 * under the chosen base directory and is capped at 50 MB.
 */
package com.android.controls.fresco.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.android.controls.allutils.FileUtils;
import com.android.controls.allutils.SDCardUtils;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;

/**
 * Fresco 的图片管道配置：磁盘缓存放在 {@code FileUtils.getSavePath(应用名, "imageloader")}
 * （"清理缓存"删的就是这个目录；没有 SD 卡时用应用缓存目录），位图用 RGB_565，
 * 图片数据放在 Java 堆内存、缩放旋转用 Java 转码（都不需要本地库）。
 */
public class ImageLoaderConfig {

	/** 磁盘缓存上限 */
	private static final long MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024;
	private static final String IMAGE_CACHE_DIR = "imageloader";

	private static ImagePipelineConfig sConfig;

	/**
	 * synchronized makes the null check and the assignment atomic, so concurrent first calls build
	 * only one config.
	 */
	public static synchronized ImagePipelineConfig getImagePipelineConfig(Context context) {
		if (sConfig == null) {
			// The application context is preferred, so the long-lived static config is built from
			// it rather than from a possibly short-lived caller context.
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			File cacheBase;
			if (SDCardUtils.checkSDCardAvailable()) {
				cacheBase = new File(FileUtils.getSavePath(getAppName(app), IMAGE_CACHE_DIR));
			} else {
				cacheBase = new File(app.getCacheDir(), IMAGE_CACHE_DIR);
			}
			// Fresco stores its files under cacheBase/fresco, e.g. <cacheDir>/imageloader/fresco
			// when there is no SD card.
			DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(app)
					.setBaseDirectoryPath(cacheBase)
					.setBaseDirectoryName("fresco")
					.setMaxCacheSize(MAX_DISK_CACHE_SIZE)
					.build();
			sConfig = ImagePipelineConfig.newBuilder(app)
					.setBitmapsConfig(Bitmap.Config.RGB_565)
					.setDownsampleEnabled(true)
					.setMainDiskCacheConfig(diskCacheConfig)
					.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
					.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
					.build();
		}
		return sConfig;
	}

	private static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			CharSequence label = pm.getApplicationLabel(info);
			// An empty or missing label, or any lookup exception, falls back to the package name.
			if (label != null && label.length() > 0) {
				return label.toString();
			}
		} catch (Exception e) {
			// 用包名
		}
		return context.getPackageName();
	}
}
