package com.albetra.fzjyb_android.main.utils;

import com.dortavo.yxx.android.application.IMApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Addresses of the fz flavour's web content, all taken from the setting html.url in
 * assets/server.properties (never from the code): the offline HTML bundle and its update
 * description (htmlUpdate.json, &lt;version&gt;_&lt;subversion&gt;.zip, all.zip), the splash ad
 * description gg.json, and the web site the bundle belongs to.
 */
public class MyUtils {
	public static final String SETTINGS_FILE = "server.properties";
	private static final int TIMEOUT = 6 * 1000;

	private MyUtils() {
	}

	/**
	 * The setting html.url without a trailing slash; IllegalStateException when it cannot be read.
	 */
	static String getHtmlUrl() {
		if (IMApplication.context == null) {
			throw new IllegalStateException("application not started");
		}
		Properties p = new Properties();
		try {
			InputStream in = IMApplication.context.getAssets().open(SETTINGS_FILE);
			try {
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
		}
		String url = p.getProperty("html.url");
		if (url == null || url.trim().length() == 0) {
			throw new IllegalStateException("html.url not set in " + SETTINGS_FILE);
		}
		url = url.trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * Folder of the HTML bundle files, ending in "/": a file name is appended to it.
	 */
	public static String getHTMLNURL() {
		return getHtmlUrl() + "/";
	}

	/**
	 * Address of the bundle's update description (version, subversion, forceUpdate).
	 */
	public static String getHtmlUpdateJsonUrl() {
		return getHTMLNURL() + "htmlUpdate.json";
	}

	/**
	 * Root of the web site that serves the bundle (scheme, host and port of html.url), ending in
	 * "/": site paths such as "r/cms/www/mobile/my-res.html" are appended to it.
	 */
	public static String getURL() {
		try {
			URL u = new URL(getHtmlUrl());
			return u.getProtocol() + "://" + u.getAuthority() + "/";
		} catch (java.net.MalformedURLException e) {
			throw new IllegalStateException("html.url is no address", e);
		}
	}

	/**
	 * Start page of the news (资讯) part of the bundle.
	 */
	public static String getNURL() {
		return getHTMLNURL() + "news/index.html";
	}

	/**
	 * The splash ad description: a JSON object with url (the image), starttime and endtime
	 * ("yyyy-MM-dd HH:mm:ss"). Throws when it cannot be fetched.
	 */
	public static String loadJson() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getHTMLNURL() + "gg.json").openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The HTTP status the address answers with, or 500 when it cannot be reached.
	 */
	public static int getRespStatus(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("HEAD");
			return conn.getResponseCode();
		} catch (IOException e) {
			return 500;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
