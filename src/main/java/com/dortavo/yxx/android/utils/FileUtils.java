/*
 * Small static file helpers: an existence check, an overwriting write that creates parent folders,
 * and a delete of a single file.
 */
package com.dortavo.yxx.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件的判断、写入与删除。
 */
public class FileUtils {

	public FileUtils() {
	}

	/** 文件是否存在。 */
	public static boolean isFileExist(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** 把 data 写入 path（覆盖），需要时先建立上级目录。 */
	public static void writeFile(String path, byte[] data) throws IOException {
		File f = new File(path);
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(f);
		try {
			// With null data the file is still created, or truncated to zero length.
			if (data != null) {
				out.write(data);
			}
		} finally {
			out.close();
		}
	}

	/** 删除目录 path 下的文件 fileName（不存在时什么也不做）。 */
	public static void delFile(String path, String fileName) {
		File f = new File(path, fileName);
		// isFile skips missing paths and directories, so a directory with that name is left alone.
		if (f.isFile()) {
			f.delete();
		}
	}
}
