package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;

/**
 * A member of a group: user id, name and rank (jb: 9 creator, 2 admin, 0 member, as the members screen reads them).
 */
public class IM_Qun_Member implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final short JB_CREATOR = 9;
	public static final short JB_ADMIN = 2;
	public static final short JB_MEMBER = 0;

	private String qid;
	private String userid;
	private String xm;
	private short jb;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public short getJb() {
		return jb;
	}

	public void setJb(short jb) {
		this.jb = jb;
	}

	@Override
	public String toString() {
		return xm;
	}
}
