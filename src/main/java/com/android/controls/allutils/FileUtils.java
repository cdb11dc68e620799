/*
 * Works with file names and paths under external storage. It takes the last segment of a path,
 * builds and creates an app save folder, checks whether a file exists, and deletes files or whole
 * directory trees.
 */
package com.android.controls.allutils;

import android.os.Environment;

import java.io.File;

/**
 * 文件名与保存路径的工具。保存路径在 SD 卡根目录下：{@code <SD卡>/<应用名>/<子目录>/}。
 */
public class FileUtils {

	/** 取路径或网址最后一段作为文件名（去掉 ? 之后的参数） */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		String p = path;
		int q = p.indexOf('?');
		if (q >= 0) {
			p = p.substring(0, q);
		}
		// Taking the later of / and \ handles both separators: "a/b\c.png?x=1" gives "c.png".
		int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
		return slash >= 0 ? p.substring(slash + 1) : p;
	}

	/**
	 * 应用在 SD 卡上的保存目录 {@code <SD卡>/<appName>/<subFolder>/}，不存在时创建。
	 */
	public static String getSavePath(String appName, String subFolder) {
		File dir = new File(Environment.getExternalStorageDirectory(), appName + File.separator + subFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static boolean isFileExist(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** 删除文件（目录则连同内容一起删除）；不存在时不做事 */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		if (!f.exists()) {
			return false;
		}
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					// Children go first because File.delete fails on a non-empty directory. A
					// child that cannot be deleted is not reported, but the parent's delete then
					// returns false.
					delete(c);
				}
			}
		}
		return f.delete();
	}
}
