package com.dortavo.yxx.android.utils;

import android.content.Context;

import com.dortavo.yxx.android.application.ZnpcApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * 离线 H5 包更新：读取服务器上的版本文件并解析成 {@link UpDataHtml}。
 * 服务器地址取自 assets/server.properties 的 html.url，版本文件为 html.url + "/version.txt"，
 * 内容为 JSON {"version","subversion","forceUpdate"}。
 */
public class HtmlUpDataUtil {

	private static final String SETTINGS = "server.properties";
	private static final int TIMEOUT = 15000;

	/** 设置中的 H5 包地址（html.url，不以 "/" 结尾）。 */
	private static String getHtmlUrl(Context context) throws IOException {
		Properties p = new Properties();
		InputStream in = context.getAssets().open(SETTINGS);
		try {
			p.load(new java.io.InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		String url = p.getProperty("html.url");
		if (url == null || url.trim().length() == 0) {
			throw new IOException(SETTINGS + " 中没有 html.url");
		}
		url = url.trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * 取版本文件的文本。版本文件的位置只由设置 html.url 决定（html.url + "/version.txt"），
	 * 参数中代码写死的地址不会被访问，仅在出错信息中提及。
	 */
	public static String getJsonData(String url) throws IOException {
		Context context = ZnpcApplication.context;
		if (context == null) {
			throw new IOException("应用尚未初始化，无法读取 " + SETTINGS + "（" + url + "）");
		}
		String versionUrl = getHtmlUrl(context) + "/version.txt";
		HttpURLConnection conn = (HttpURLConnection) new URL(versionUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("版本文件 " + versionUrl + " 返回 " + code);
			}
			InputStream in = conn.getInputStream();
			try {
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
		JSONObject o = new JSONObject(json == null ? "" : json.trim());
		UpDataHtml bean = new UpDataHtml();
		bean.setVersion(o.optString("version", ""));
		bean.setSubversion(o.optString("subversion", ""));
		Object f = o.opt("forceUpdate");
		boolean force;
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
