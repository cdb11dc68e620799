/*
 * Holds one group or discussion as a serializable bean of plain getters and setters. Its member
 * list is never null: the field starts empty, and setMember turns a null into a new empty list.
 */
package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A group (lx 0) or discussion (lx 1): id, name (mc), creator and creation time, description (qms),
 * join mode (jrfs: 0 open, 1 verify, 2 by the creator only), its members and the unread count.
 */
public class IM_Qun implements Serializable {
	private static final long serialVersionUID = 1L;

	private String qid;
	private String mc;
	private short lx;
	private String cjr;
	private Timestamp cjsj;
	private String qms;
	private short jrfs;
	/**
	 * getMember returns this same list and addMember appends to it, so edits through either show
	 * up in the other.
	 */
	private List<IM_Qun_Member> member = new ArrayList<IM_Qun_Member>();
	private int newMsgNum;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public short getLx() {
		return lx;
	}

	public void setLx(short lx) {
		this.lx = lx;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}

	public String getQms() {
		return qms;
	}

	public void setQms(String qms) {
		this.qms = qms;
	}

	public short getJrfs() {
		return jrfs;
	}

	public void setJrfs(short jrfs) {
		this.jrfs = jrfs;
	}

	public List<IM_Qun_Member> getMember() {
		return member;
	}

	public void setMember(List<IM_Qun_Member> member) {
		// A non-null list is kept as given rather than copied, so later changes to the caller's
		// list change this group's members.
		this.member = member == null ? new ArrayList<IM_Qun_Member>() : member;
	}

	public void addMember(IM_Qun_Member m) {
		member.add(m);
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	@Override
	public String toString() {
		// Returns the name mc, so it is null until setMc is called.
		return mc;
	}
}
