package com.dortavo.jsxx.imc.msg;

/**
 * A withdraw: href = packet id of the withdrawn message, param jsz, desc "xx撤回了一条消息". Part id "XD".
 */
public class NrWithdraw extends NrObject {
	private static final long serialVersionUID = 1L;
	public static final String ID = "XD";

	public NrWithdraw() {
		super(ID);
	}

	public NrWithdraw(String packetId) {
		super(ID, packetId);
	}

	public static boolean isMe(String id) {
		return ID.equalsIgnoreCase(id);
	}
}
