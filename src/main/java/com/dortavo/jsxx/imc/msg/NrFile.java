package com.dortavo.jsxx.imc.msg;

/**
 * A file: href = object id, desc = "name (size)", param l = bytes. Part id "FILE".
 */
public class NrFile extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "FILE";

	public NrFile() {
		super(ID);
	}

	public NrFile(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
