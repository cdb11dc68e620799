package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;

/**
 * A contact: friendid (app user id), name (xm), department (zid), mobile, note (bz), online state and
 * the count of unread messages from them. userid is the user whose contact it is.
 */
public class IM_Friend implements Serializable {
	private static final long serialVersionUID = 1L;

	private String friendid;
	private String userid;
	private String zid;
	private String xm;
	private String mobile;
	private String bz;
	private boolean online;
	private int newMsgNum;

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	@Override
	public String toString() {
		return xm;
	}
}
