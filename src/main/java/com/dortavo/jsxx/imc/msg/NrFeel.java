package com.dortavo.jsxx.imc.msg;

/**
 * An expression (smiley): href = its name. Part id "FEEL".
 */
public class NrFeel extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "FEEL";

	public NrFeel() {
		super(ID);
	}

	public NrFeel(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
