package com.dortavo.jsxx.imp.bean;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrHelper;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.oa.im.entity.OAProcessInst;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A stored message as the IM server lists it (session list, history): the peer (friendid: the other
 * user, or the group id), the sender, the body, the session type (ty: 0 single, 1 discussion, 2 group,
 * 3 notice), the time and the state (zt). An OA message carries its process instance.
 */
public class IMMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Peer id of the OA session. */
	public static final String OA_FRIENDID = "zzjg_199s_oa";
	public static final short TY_TZ = 3;

	private String id;
	private String friendid;
	private String senderid;
	private String content;
	private short ty;
	private Timestamp sj;
	private short zt;
	private boolean isSend = true;
	private OAProcessInst inst;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(CharSequence content) {
		this.content = content == null ? null : content.toString();
	}

	public short getTy() {
		return ty;
	}

	public void setTy(short ty) {
		this.ty = ty;
	}

	public Timestamp getSj() {
		return sj;
	}

	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	public void setSj(java.util.Date sj) {
		this.sj = sj == null ? null : new Timestamp(sj.getTime());
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}

	public OAProcessInst getInst() {
		return inst;
	}

	public void setInst(OAProcessInst inst) {
		this.inst = inst;
	}

	/** A message of the OA system (its session or carrying a process instance). */
	public boolean isOAMessage() {
		return OA_FRIENDID.equals(friendid) || inst != null;
	}

	/** A notice session. */
	public boolean isTz() {
		return ty == TY_TZ;
	}

	/** Whether the system line of this message is meant for the user (jsz = the user or everyone). */
	public boolean isJsz(String userId) {
		if (content == null) {
			return false;
		}
		MsgParse p = new MsgParse();
		p.setBody(content);
		NrObject nr = NrHelper.getNr(p);
		if (!NrSys.isMe(nr.getId())) {
			return false;
		}
		return NrSys.isFor(nr.getParam(NrSys.PARAM_JSZ), userId);
	}
}
