package com.dortavo.jsxx.imc.msg;

/**
 * A shared timetable: desc = the timetable xml, params kcb/cjr/cjsj. Part id "KCB".
 */
public class NrKcb extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "KCB";

	public NrKcb() {
		super(ID);
	}

	public NrKcb(String xml) {
		super(ID);
		setDesc(xml);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
