package com.dortavo.yxx.android.hudong.hh.chat;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;

/**
 * A row of a pick list (friends to invite, members to remove, files to send, knowledge points) with
 * its selected and online marks.
 */
public class ListViewSelected implements java.io.Serializable {
	private static final long serialVersionUID = 1L;


	private IM_Friend friend;
	private IM_Qun_Member member;
	private transient FileChooserAdapter.FileInfo fileInfo;
	private String tszsd;
	private boolean selected;
	private boolean online;

	public IM_Friend getFriend() {
		return friend;
	}

	public void setFriend(IM_Friend friend) {
		this.friend = friend;
	}

	public IM_Qun_Member getMember() {
		return member;
	}

	public void setMember(IM_Qun_Member member) {
		this.member = member;
	}

	public FileChooserAdapter.FileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FileChooserAdapter.FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	/** A knowledge point name (knowledge-point pick lists). */
	public String getTszsd() {
		return tszsd;
	}

	public void setTszsd(String tszsd) {
		this.tszsd = tszsd;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
