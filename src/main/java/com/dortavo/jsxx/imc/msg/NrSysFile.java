package com.dortavo.jsxx.imc.msg;

/**
 * A file receipt ("文件 ... 已被接收"): a system line for the sender of the file (jsz). Part id "SYSF".
 */
public class NrSysFile extends NrSys {
	private static final long serialVersionUID = 1L;
	public static final String ID = "SYSF";

	public NrSysFile() {
		super(ID);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
