/*
 * Fetches a version file over HTTP and parses it into an UpDataHtml bean; getJsonData supplies the
 * text that JsonToUpDataHtmlBean parses, and both report problems by throwing rather than
 * returning null.
 */
package com.dortavo.yxx.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 离线 H5 包更新：读取服务器上的版本文件并解析成 {@link UpDataHtml}。
 * 版本文件的地址由调用方给出（fz 的 MainActivity 传 MyUtils.getHtmlUpdateJsonUrl()，即设置 html.url +
 * "/htmlUpdate.json"），内容为 JSON {"version","subversion","forceUpdate"}。
 */
public class HtmlUpDataUtil {

	/**
	 * Connect and read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** 取版本文件 url 的文本；HTTP 状态不是 200 时抛 IOException。 */
	public static String getJsonData(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 is thrown as an error, so a 204 or 404 body is never
				// parsed.
				throw new IOException("版本文件 " + url + " 返回 " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				// The whole body is read into memory and decoded as UTF-8 whatever charset the
				// response declares.
				return new String(HttpDownloader.input2byte(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** 把版本文件的 JSON 解析为 {@link UpDataHtml}；forceUpdate 也接受 "true"/"1" 字符串。 */
	public static UpDataHtml JsonToUpDataHtmlBean(String json) throws JSONException {
		// Null input becomes "", which the JSONObject constructor rejects with JSONException.
		JSONObject o = new JSONObject(json == null ? "" : json.trim());
		UpDataHtml bean = new UpDataHtml();
		// Missing version fields become "".
		bean.setVersion(o.optString("version", ""));
		bean.setSubversion(o.optString("subversion", ""));
		Object f = o.opt("forceUpdate");
		boolean force;
		// Examples: true, "TRUE", "1" and numeric 1 give true, since String.valueOf(1) is "1"; a
		// missing field, "yes" or 0 give false.
		if (f instanceof Boolean) {
			force = ((Boolean) f).booleanValue();
		} else {
			String s = f == null ? "" : String.valueOf(f).trim();
			force = "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		bean.setForceUpdate(force);
		return bean;
	}
}
