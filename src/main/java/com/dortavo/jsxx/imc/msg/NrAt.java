package com.dortavo.jsxx.imc.msg;

/**
 * A mention: href = the user id mentioned (or "all"), desc = "@name". Part id "AT".
 */
public class NrAt extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "AT";

	public NrAt() {
		super(ID);
	}

	public NrAt(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
