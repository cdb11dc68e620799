package com.dortavo.jsxx.imc.msg;

/**
 * A video: href = object id. Part id "VIDEO".
 */
public class NrVideo extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "VIDEO";

	public NrVideo() {
		super(ID);
	}

	public NrVideo(String href) {
		super(ID, href);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
