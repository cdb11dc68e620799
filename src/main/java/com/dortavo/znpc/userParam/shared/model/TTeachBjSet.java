/*
 * Carries one class a teacher teaches. The same type fills TTeacher.teachBjList and
 * Friend_js.lsBj, and every field has a setter.
 */
package com.dortavo.znpc.userParam.shared.model;

/**
 * A class a teacher teaches (教师任课班级): stage, grade, class and subject.
 */
public class TTeachBjSet implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Short bjh;
	private String kmh;
	private String mc;
	private Short njh;
	/**
	 * TTeacher.getBj matches on xdh through shortValue and skips entries whose xdh is null, so a
	 * class set without a stage never appears in that list.
	 */
	private Short xdh;

	public TTeachBjSet() {
	}

	public Short getBjh() {
		return bjh;
	}

	public void setBjh(Short bjh) {
		this.bjh = bjh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public Short getNjh() {
		return njh;
	}

	public void setNjh(Short njh) {
		this.njh = njh;
	}

	public Short getXdh() {
		return xdh;
	}

	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}
}
