package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;

/**
 * A user's avatar: its id (changes with every upload), the user, the file name and the image bytes.
 */
public class IM_Icon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String iconid;
	private String userid;
	private String mc;
	private byte[] img;

	public String getIconid() {
		return iconid;
	}

	public void setIconid(String iconid) {
		this.iconid = iconid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public byte[] getImg() {
		return img;
	}

	public void setImg(byte[] img) {
		this.img = img;
	}
}
