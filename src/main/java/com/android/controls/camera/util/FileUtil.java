/*
 * Filename helper that returns the text after the last dot, e.g. "gz" for "a.tar.gz".
 */
package com.android.controls.camera.util;

/**
 * 文件名工具。
 */
public class FileUtil {

	/** 文件扩展名（不含点）；没有扩展名时返回原文字 */
	public static String getExtensionName(String filename) {
		if (filename != null && filename.length() > 0) {
			int dot = filename.lastIndexOf('.');
			// A trailing dot ("name.") falls through and the input is returned unchanged.
			if (dot > -1 && dot < filename.length() - 1) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}
}
