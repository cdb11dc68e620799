package com.dortavo.jsxx.imc.msg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message body: "{" followed by its parts ({@link NrObject}, e.g. {@code <T H="" P="">text</T>}) and
 * "}". Text that is not in this form is read as one {@link NrText}. Quotes escaped with a backslash (as
 * the received packet content carries them) are read like plain quotes. After a send the library sets
 * the packet id ({@link #getId()}).
 */
public class MsgParse implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private List<NrObject> list = new ArrayList<NrObject>();
	private boolean needNotify = true;

	public MsgParse() {
	}

	public MsgParse(String body) {
		setBody(body);
	}

	/** The packet id the message was sent with (set by the sending calls of IMManager). */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void add(NrObject nr) {
		if (nr != null) {
			list.add(nr);
		}
	}

	/** Adds a text part. */
	public void add(String text) {
		if (text != null) {
			list.add(new NrText(text));
		}
	}

	public void addAll(List<? extends NrObject> nrs) {
		if (nrs != null) {
			for (NrObject nr : nrs) {
				add(nr);
			}
		}
	}

	public List<NrObject> list() {
		return list;
	}

	/** Replaces the parts by those of another parsed body (legacy name). */
	public void setNr(MsgParse other) {
		list = new ArrayList<NrObject>();
		if (other != null) {
			list.addAll(other.list());
		}
	}

	/** The text of the message (the descs of its parts). */
	public String getNr() {
		return NrHelper.getText(this);
	}

	public boolean isNeedNotify() {
		return needNotify;
	}

	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}

	public String getBody() {
		StringBuilder sb = new StringBuilder("{");
		for (NrObject nr : list) {
			sb.append(nr.encode());
		}
		sb.append('}');
		return sb.toString();
	}

	public void setBody(CharSequence body) {
		list = new ArrayList<NrObject>();
		if (body == null) {
			return;
		}
		String s = body.toString();
		if (!isNrBody(s)) {
			list.add(new NrText(s));
			return;
		}
		s = s.replace("\\\"", "\"").replace("\\\\", "\\");
		int pos = 1;
		int end = s.length() - 1;
		while (pos < end) {
			int lt = s.indexOf('<', pos);
			if (lt < 0 || lt >= end) {
				break;
			}
			int nameEnd = lt + 1;
			while (nameEnd < end && !Character.isWhitespace(s.charAt(nameEnd)) && s.charAt(nameEnd) != '>'
					&& s.charAt(nameEnd) != '/') {
				nameEnd++;
			}
			String nid = s.substring(lt + 1, nameEnd);
			int tagEnd = findTagEnd(s, nameEnd);
			if (tagEnd < 0) {
				break;
			}
			boolean selfClosing = s.charAt(tagEnd - 1) == '/';
			String attrs = s.substring(nameEnd, selfClosing ? tagEnd - 1 : tagEnd);
			NrObject nr = NrHelper.create(nid);
			nr.setId(nid);
			nr.setHref(attr(attrs, "H"));
			nr.setParamString(attr(attrs, "P"));
			if (selfClosing) {
				nr.setDesc(null);
				pos = tagEnd + 1;
			} else {
				String close = "</" + nid + ">";
				int closeAt = s.indexOf(close, tagEnd + 1);
				if (closeAt < 0) {
					closeAt = end;
					nr.setDesc(NrObject.unescape(s.substring(tagEnd + 1, closeAt)));
					pos = end;
				} else {
					nr.setDesc(NrObject.unescape(s.substring(tagEnd + 1, closeAt)));
					pos = closeAt + close.length();
				}
			}
			list.add(nr);
		}
		if (list.isEmpty()) {
			list.add(new NrText(body.toString()));
		}
	}

	/** True for text of the form "{<...>}". */
	public static boolean isNrBody(String s) {
		return s != null && s.startsWith("{<") && s.endsWith(">}");
	}

	private static int findTagEnd(String s, int from) {
		boolean inQuote = false;
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				inQuote = !inQuote;
			} else if (c == '>' && !inQuote) {
				return i;
			}
		}
		return -1;
	}

	private static String attr(String attrs, String name) {
		String key = name + "=\"";
		int i = 0;
		while (true) {
			i = attrs.indexOf(key, i);
			if (i < 0) {
				return null;
			}
			if (i == 0 || Character.isWhitespace(attrs.charAt(i - 1))) {
				break;
			}
			i += key.length();
		}
		int start = i + key.length();
		int stop = attrs.indexOf('"', start);
		if (stop < 0) {
			stop = attrs.length();
		}
		return NrObject.unescape(attrs.substring(start, stop));
	}
}
