package com.dortavo.jsxx.imc.msg;

/**
 * A command to the app (param cmd, e.g. dm = roll call). Part id "CMD".
 */
public class NrAppCommand extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "CMD";

	public NrAppCommand() {
		super(ID);
	}

	public NrAppCommand(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
