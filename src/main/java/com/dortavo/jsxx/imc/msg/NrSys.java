package com.dortavo.jsxx.imc.msg;

/**
 * A system line shown in the chat (param jsz = whom it is shown to: a user id, "~all" or "yxx_all").
 * Part id "SYS"; the file receipt {@link NrSysFile} ("SYSF") is one of them.
 */
public class NrSys extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "SYS";
	public static final String PARAM_JSZ = "jsz";

	public NrSys() {
		super(ID);
	}

	protected NrSys(String id) {
		super(id);
	}

	public void setJsz(String jsz) {
		addParam(PARAM_JSZ, jsz);
	}

	public String getJsz() {
		return getParam(PARAM_JSZ);
	}

	public void setText(String text) {
		setDesc(text);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id) || NrSysFile.ID.equalsIgnoreCase(id);
	}

	/** True when the line is meant for this user (jsz = the user, "~all" or "yxx_all"). */
	public static boolean isFor(String jsz, String userId) {
		if (jsz == null) {
			return false;
		}
		return jsz.equalsIgnoreCase("~all") || jsz.equalsIgnoreCase("yxx_all")
				|| (userId != null && jsz.equalsIgnoreCase(userId));
	}
}
