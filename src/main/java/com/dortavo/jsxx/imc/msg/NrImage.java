package com.dortavo.jsxx.imc.msg;

/**
 * An image: href = object id of the picture (or its local path before upload), param l = bytes. Part id "IMG".
 */
public class NrImage extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "IMG";

	public NrImage() {
		super(ID);
	}

	public NrImage(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
