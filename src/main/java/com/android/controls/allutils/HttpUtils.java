/*
 * Downloads a URL to a local file in one blocking call and skips the work when a non-empty file is
 * already there. Data goes to a sibling .tmp file that is renamed into place only after the whole
 * body is read. A failed or interrupted download therefore never leaves a partial file under the
 * target name.
 */
package com.android.controls.allutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 下载。
 */
public class HttpUtils {

	/** 下载成功 */
	public static final int DOWNLOAD_OK = 0;
	/** 文件已存在，未重新下载 */
	public static final int DOWNLOAD_EXISTS = 1;
	/** 下载失败 */
	public static final int DOWNLOAD_FAILED = 2;

	/**
	 * 把网址的内容下载到本地文件（在后台线程调用）。
	 * @param savePath 保存到的本地文件路径
	 * @param url 文件网址
	 * @return {@link #DOWNLOAD_OK}、{@link #DOWNLOAD_EXISTS} 或 {@link #DOWNLOAD_FAILED}
	 */
	public static int downloadFile(String savePath, String url) {
		if (savePath == null || url == null || url.length() == 0) {
			return DOWNLOAD_FAILED;
		}
		File file = new File(savePath);
		// A zero-length file counts as missing and is downloaded again.
		if (file.isFile() && file.length() > 0) {
			return DOWNLOAD_EXISTS;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File tmp = new File(savePath + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is reported as failure, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return DOWNLOAD_FAILED;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Closing before the rename makes all bytes reach the file. Setting out to null stops
			// the finally block from closing it a second time.
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				return DOWNLOAD_FAILED;
			}
			return DOWNLOAD_OK;
		} catch (IOException e) {
			return DOWNLOAD_FAILED;
		} finally {
			close(in);
			close(out);
			// This runs on every path. After a successful rename no .tmp file remains; otherwise
			// the partial content is removed here.
			if (tmp.exists()) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
