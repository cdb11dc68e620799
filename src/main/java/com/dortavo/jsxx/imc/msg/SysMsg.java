package com.dortavo.jsxx.imc.msg;

import com.dortavo.jsxx.imc.PushMsg;

/**
 * An IM system notice read from a push notice of ty 0: its kind (param msgtype: qun_member_invite,
 * qun_member_join_find, friend_find, friend_introduce, qun_remove, qun_modify, qun_create, discus_join,
 * qun_member_invite_pass, friend_pass), its params (qid, sqid = the request id, ...) and its text.
 */
public class SysMsg {

	private final PushMsg pm;

	private SysMsg(PushMsg pm) {
		this.pm = pm;
	}

	public static boolean isMe(PushMsg pm) {
		return pm != null && pm.isSysMessage();
	}

	public static SysMsg init(PushMsg pm) {
		return new SysMsg(pm);
	}

	/** The kind (param msgtype), or null. */
	public String getType() {
		return pm.getParam("msgtype");
	}

	public String getParam(String key) {
		return pm.getParam(key);
	}

	/** The group the notice is about. */
	public String getQid() {
		return pm.getParam("qid");
	}

	/** The text (the request's note for requests). */
	public String getNr() {
		return pm.getNr();
	}
}
