/*
 * Carries one homework with the class it targets (xdh, njh, bjh), its title, text, picture,
 * publish time and the short flags xyqr and zt. kmh and xxh can be set but have no getter here,
 * and bjmc, fbsj, id and picUrl can only be read.
 */
package com.dortavo.znpc2.teacher.xxt.model;

import java.sql.Timestamp;

/**
 * A homework (家校通作业) a teacher set for a class.
 */
public class Xxt_zy implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String kmh;
	private int xxh;

	/**
	 * Boxed, unlike xyqr and zt, so an unset class key is null.
	 */
	private Short bjh;
	private String bjmc;
	private String bt;
	private Timestamp fbsj;
	private String id;
	private Short njh;
	private String nr;
	private String picUrl;
	private Short xdh;
	/**
	 * Primitive shorts read 0 when unset; the student-side service uses xyqr 1 for a receipt being
	 * asked.
	 */
	private short xyqr;
	private short zt;

	public Xxt_zy() {
	}

	public Short getBjh() {
		return bjh;
	}

	public String getBjmc() {
		return bjmc;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public Timestamp getFbsj() {
		return fbsj;
	}

	public String getId() {
		return id;
	}

	public Short getNjh() {
		return njh;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public Short getXdh() {
		return xdh;
	}

	public short getXyqr() {
		return xyqr;
	}

	public void setXyqr(short xyqr) {
		this.xyqr = xyqr;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public void setBjh(Short bjh) {
		this.bjh = bjh;
	}
	public void setKmh(String kmh) {
		this.kmh = kmh;
	}
	public void setNjh(Short njh) {
		this.njh = njh;
	}
	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
}
