/*
 * Downloads a URL, or stores bytes already in memory, to a local file and reports the outcome as
 * an int code. The URL variant streams into a ".part" file beside the target and renames it only
 * after the whole body has arrived, so the target name appears only when complete. input2byte
 * reads a whole stream into memory and is used by HtmlUpDataUtil for response bodies.
 */
package com.dortavo.yxx.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到本地。downfile 的结果：0 已下载，1 文件已存在（不再下载），-1 失败。
 * fileName 为空时 path 就是目标文件的完整路径，否则目标为 path 目录下的 fileName。
 */
public class HttpDownloader {

	private static final int TIMEOUT = 30000;

	public HttpDownloader() {
	}

	/**
	 * An empty fileName means path already names the file itself.
	 */
	private static File target(String path, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return new File(path);
		}
		return new File(path, fileName);
	}

	/** 通过 HTTP GET 下载 urlStr 到本地；先写临时文件，成功后再改名，失败时不留半个文件。 */
	public int downfile(String urlStr, String path, String fileName) {
		File file = target(path, fileName);
		// An existing non-empty file counts as done and is not refreshed; an empty file is
		// downloaded again.
		if (file.exists() && file.length() > 0) {
			return 1;
		}
		HttpURLConnection conn = null;
		// Example: target "/sd/a.png" downloads into "/sd/a.png.part" first.
		File tmp = new File(file.getPath() + ".part");
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Returns before any temporary file is created, so nothing needs deleting.
				return -1;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				// The output is closed before the rename so all bytes are flushed to the temporary
				// file.
				out.close();
				in.close();
			}
			// If renaming fails, the temporary file is removed and the call reports failure.
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return -1;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, timeouts included, deletes a partial temporary file and returns -1;
			// the finally block still disconnects.
			tmp.delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 把已取得的数据 data 存为本地文件；data 为空时算失败。 */
	public int downfile(byte[] data, String path, String fileName) {
		File file = target(path, fileName);
		if (file.exists() && file.length() > 0) {
			return 1;
		}
		// Null or empty data is a failure and writes nothing.
		if (data == null || data.length == 0) {
			return -1;
		}
		try {
			FileUtils.writeFile(file.getPath(), data);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is deleted so the exists check above does not treat it as
			// complete next time.
			file.delete();
			return -1;
		}
	}

	/** 读完输入流，返回全部字节（不关闭流）。 */
	public static byte[] input2byte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads in 8 KB chunks until read returns -1, writing only the count read each time.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
