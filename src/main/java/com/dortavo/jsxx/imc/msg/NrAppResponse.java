package com.dortavo.jsxx.imc.msg;

/**
 * The answer to an app command. Part id "RSP".
 */
public class NrAppResponse extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "RSP";

	public NrAppResponse() {
		super(ID);
	}

	public NrAppResponse(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
