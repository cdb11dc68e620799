package com.dortavo.cms.shared.model;

/**
 * An organisation (school, class) a notice can be sent to; type 1 = city-level, 2 = district-level parent (see NoticeInfoService#listOrg).
 */
public class OrgObject implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private short bjh;
	private short njh;
	private Short xdh;
	private int xxh;

	private String mc;
	private short sxh;
	private int type;

	public OrgObject() {
	}

	public String getMc() {
		return mc;
	}

	public void setSxh(short sxh) {
		this.sxh = sxh;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBjh(short bjh) {
		this.bjh = bjh;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public void setNjh(short njh) {
		this.njh = njh;
	}
	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
}
