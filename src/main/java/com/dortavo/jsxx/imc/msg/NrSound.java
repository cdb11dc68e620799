package com.dortavo.jsxx.imc.msg;

/**
 * A voice note: href = object id, param s = seconds, l = bytes, desc = local path of the sender. Part id "SND".
 */
public class NrSound extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "SND";

	public NrSound() {
		super(ID);
	}

	public NrSound(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
