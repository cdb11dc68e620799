package com.dortavo.jsxx.imc.msg;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One part of a message body: {@code <ID H="href" P="k=v;k=v">desc</ID>} (self-closing when it has
 * no desc). A body ({@link MsgParse}) is "{" + its parts + "}". Attribute values escape the quote,
 * desc escapes the angle brackets, param values escape ';' and '=' (all as XML character references).
 */
public class NrObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Param holding a length in bytes. */
	public static final String PARAM_LENGTH = "l";
	/** Param holding a size (for voice: the seconds). */
	public static final String PARAM_SIZE = "s";

	protected String id;
	protected String href;
	protected String desc;
	protected Map<String, String> param = new LinkedHashMap<String, String>();

	public NrObject() {
	}

	public NrObject(String id) {
		this.id = id;
	}

	public NrObject(String id, String href) {
		this.id = id;
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getParam(String key) {
		return param.get(key);
	}

	public void addParam(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			param.remove(key);
		} else {
			param.put(key, value);
		}
	}

	public Map<String, String> getParams() {
		return param;
	}

	/** The param as a number; 0 when it is absent or not a number. */
	public Integer getInt(String key) {
		String v = param.get(key);
		if (v == null) {
			return 0;
		}
		try {
			return Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setLength(int length) {
		addParam(PARAM_LENGTH, String.valueOf(length));
	}

	public int getLength() {
		return getInt(PARAM_LENGTH);
	}

	public void setSize(int size) {
		addParam(PARAM_SIZE, String.valueOf(size));
	}

	public int getSize() {
		return getInt(PARAM_SIZE);
	}

	/** Copies id, href, desc and params of another part. */
	protected void copy(NrObject o) {
		this.id = o.id;
		this.href = o.href;
		this.desc = o.desc;
		this.param = new LinkedHashMap<String, String>(o.param);
	}

	/** The params as "k=v;k=v". */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : param.entrySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(escapeParam(e.getKey())).append('=').append(escapeParam(e.getValue()));
		}
		return sb.toString();
	}

	/** Reads "k=v;k=v" into the params (replacing them). */
	public void setParamString(String s) {
		param.clear();
		if (s == null || s.length() == 0) {
			return;
		}
		for (String kv : s.split(";")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				param.put(unescape(kv.substring(0, i)), unescape(kv.substring(i + 1)));
			}
		}
	}

	/** This part in body form. */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(id == null ? "T" : id);
		sb.append(" H=\"").append(escapeAttr(href == null ? "" : href)).append('"');
		sb.append(" P=\"").append(escapeAttr(getParamString())).append('"');
		if (desc == null) {
			sb.append("/>");
		} else {
			sb.append('>').append(escapeText(desc)).append("</").append(id == null ? "T" : id).append('>');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return encode();
	}

	static String escapeText(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String escapeAttr(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String escapeParam(String s) {
		return s.replace("&", "&amp;").replace(";", "&#59;").replace("=", "&#61;");
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#59;", ";")
				.replace("&#61;", "=").replace("&amp;", "&");
	}
}
