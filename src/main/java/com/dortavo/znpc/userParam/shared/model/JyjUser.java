package com.dortavo.znpc.userParam.shared.model;

/**
 * An education-bureau user (教育局用户) of a city (地市) or district (区县).
 */
public class JyjUser implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ds;
	private int sxh;
	private String sxmc;
	private String userid;

	public JyjUser() {
	}

	public int getSxh() {
		return sxh;
	}

	public String getSxmc() {
		return sxmc;
	}

	public String getUserid() {
		return userid;
	}

	/** True for a city-level (地市) bureau user, false for a district/county (区县) one. */
	public boolean isDs() {
		return ds;
	}

}
