/*
 * True only when external storage reports the mounted state, which means it can be read and
 * written.
 */
package com.android.controls.allutils;

import android.os.Environment;

/**
 * SD 卡状态。
 */
public class SDCardUtils {

	/** SD 卡已挂载且可读写时为 true */
	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
