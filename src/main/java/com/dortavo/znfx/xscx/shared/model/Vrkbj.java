/*
 * Carries a class a teacher teaches. bjh, njh and xdh are boxed Shorts that may be null, so
 * compare them through shortValue or equals, not ==.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * A class a teacher teaches (任课班级).
 */
public class Vrkbj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Short bjh;
	private String njbjmc;
	private Short njh;
	private Short xdh;
	private int xxh;

	public Vrkbj() {
	}

	public Short getBjh() {
		return bjh;
	}

	public String getNjbjmc() {
		return njbjmc;
	}

	public Short getNjh() {
		return njh;
	}

	public Short getXdh() {
		return xdh;
	}

	public int getXxh() {
		return xxh;
	}
}
