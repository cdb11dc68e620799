package eb.client;

import android.content.Context;

import eb.android.AppParam;
import eb.android.EBApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * 运行参数：服务器地址（所选区域的地址，记在 AppParam 中；未选时取设置文件 server.properties 中的第一个区域），
 * 即时通讯的应用号与域。
 */
public class ParamProvider {
	private String imAppID;
	private String imDomain;

	/** 服务器应用地址，例 "http://127.0.0.1:18080/app" */
	public String getAppURL() {
		String url = AppParam.getInstance().getSpecAppUrl();
		if (isSet(url)) {
			return url;
		}
		String[] region = firstRegion();
		return region != null ? region[1] : null;
	}

	public String getImAppID() {
		if (isSet(imAppID)) {
			return imAppID;
		}
		String id = AppParam.getInstance().getSpecImAppID();
		if (isSet(id)) {
			return id;
		}
		String[] region = firstRegion();
		return region != null && region.length > 2 ? region[2] : null;
	}

	public void setImAppID(String imAppID) {
		this.imAppID = imAppID;
	}

	/** IM 域：设置过的值，否则为服务器地址的主机名 */
	public String getImDomain() {
		if (isSet(imDomain)) {
			return imDomain;
		}
		try {
			String u = getAppURL();
			return u != null ? new URL(u).getHost() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public void setImDomain(String imDomain) {
		this.imDomain = imDomain;
	}

	private static boolean isSet(String s) {
		return s != null && s.trim().length() > 0 && !"null".equals(s);
	}

	/** 设置文件中的第一个区域：{名称, 地址, IM 应用号} */
	static String[] firstRegion() {
		Context ctx = EBApplication.app;
		if (ctx == null) {
			return null;
		}
		try {
			InputStream in = ctx.getAssets().open("server.properties");
			Properties p = new Properties();
			try {
				p.load(new java.io.InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
			String v = p.getProperty("region.1");
			if (v == null) {
				return null;
			}
			String[] parts = v.split("\\|", -1);
			return parts.length >= 2 ? parts : null;
		} catch (Exception e) {
			return null;
		}
	}
}
