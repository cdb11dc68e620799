package com.dortavo.jsxx.imc;

import org.json.JSONObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A push notice. Its body (what the server stores and sends) is a JSON object
 * {"ty","ver","title","nr","target","url","pushTime","params"}, params last as "k=v;k=v". ty 0 is an IM system
 * notice ({@link com.dortavo.jsxx.imc.msg.SysMsg}, param msgtype); target "activity" opens a screen of
 * the app, "web" the url. status: 6 received, 7 read; opertatus: 1 once acted on.
 */
public class PushMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TARGET_ACTIVITY = "activity";
	public static final String TARGET_WEB = "web";
	public static final short STATUS_RECEIVED = 6;
	public static final short STATUS_READ = 7;

	private String id;
	private int ty;
	private int ver;
	private String title;
	private String nr;
	private String target;
	private String url;
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private short status;
	private short opertatus;
	private Timestamp pushTime;
	private Timestamp readTime;
	private Timestamp sj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	/** The text shown for the notice in lists: its content, else its title. */
	public String getDes() {
		return nr != null && nr.length() > 0 ? nr : title;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/** The address a web notice opens (field url, else param url). */
	public String getUrl() {
		return url != null ? url : getParam("url");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public void addParam(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	public Map<String, String> getParams() {
		return params;
	}

	public boolean isTargetActivity() {
		return TARGET_ACTIVITY.equalsIgnoreCase(target);
	}

	public boolean isTargetWeb() {
		return TARGET_WEB.equalsIgnoreCase(target);
	}

	/** An IM system notice (ty 0). */
	public boolean isSysMessage() {
		return ty == 0;
	}

	public boolean isRead() {
		return status == STATUS_READ;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getOpertatus() {
		return opertatus;
	}

	public void setOpertatus(short opertatus) {
		this.opertatus = opertatus;
	}

	public Timestamp getPushTime() {
		return pushTime;
	}

	public void setPushTime(Timestamp pushTime) {
		this.pushTime = pushTime;
	}

	public Timestamp getReadTime() {
		return readTime;
	}

	public void setReadTime(Timestamp readTime) {
		this.readTime = readTime;
	}

	public Timestamp getSj() {
		return sj;
	}

	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	/** The body in its stored form (JSON, params last). */
	public String getBody() {
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"ty\":").append(ty);
		sb.append(",\"ver\":").append(ver);
		appendString(sb, "title", title);
		appendString(sb, "nr", nr);
		appendString(sb, "target", target);
		appendString(sb, "url", url);
		if (getPushTime() != null) {
			sb.append(",\"pushTime\":").append(getPushTime().getTime());
		}
		StringBuilder ps = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (ps.length() > 0) {
				ps.append(';');
			}
			ps.append(e.getKey()).append('=').append(e.getValue().replace(";", ","));
		}
		appendString(sb, "params", ps.toString());
		sb.append('}');
		return sb.toString();
	}

	/** Reads a body; text that is not such a JSON object becomes the content (nr). */
	public void setBody(String body) {
		params.clear();
		if (body == null) {
			return;
		}
		String s = body.trim();
		if (s.startsWith("{") && s.endsWith("}")) {
			try {
				JSONObject o = new JSONObject(s);
				ty = o.optInt("ty", ty);
				ver = o.optInt("ver", ver);
				title = o.has("title") ? o.optString("title") : null;
				nr = o.has("nr") ? o.optString("nr") : null;
				target = o.has("target") ? o.optString("target") : null;
				url = o.has("url") ? o.optString("url") : null;
				if (o.has("pushTime") && getPushTime() == null) {
					setPushTime(new Timestamp(o.optLong("pushTime")));
				}
				String ps = o.optString("params", "");
				for (String kv : ps.split(";")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						params.put(kv.substring(0, i), kv.substring(i + 1));
					}
				}
				return;
			} catch (Exception e) {
				// not a notice body: kept as its text
			}
		}
		nr = body;
	}

	private static void appendString(StringBuilder sb, String key, String value) {
		if (value == null) {
			return;
		}
		sb.append(",\"").append(key).append("\":\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
