package com.dortavo.jsxx.imc.msg;

/**
 * A text part (desc = the text). Part id "T".
 */
public class NrText extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "T";

	public NrText() {
		super(ID);
	}

	public NrText(String text) {
		super(ID);
		setDesc(text);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
