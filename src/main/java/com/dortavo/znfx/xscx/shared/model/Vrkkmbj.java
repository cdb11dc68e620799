/*
 * Carries one class of a taught exam subject, as held in Vrkkm.lsKmbj. Each record repeats testh,
 * kmh and xxh on its own, and nothing in this class ties them to the Vrkkm that holds it.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * A class of an exam subject a teacher taught.
 */
public class Vrkkmbj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bjh, njh and xdh are boxed Shorts and may be null; testh and xxh are ints and read 0 when
	 * unfilled.
	 */
	private Short bjh;
	private String bjmc;
	private String kmh;
	private Short njh;
	private int testh;
	private Short xdh;
	private int xxh;

	public Vrkkmbj() {
	}

	public Short getBjh() {
		return bjh;
	}

	public String getBjmc() {
		return bjmc;
	}

	public String getKmh() {
		return kmh;
	}

	public Short getNjh() {
		return njh;
	}

	public int getTesth() {
		return testh;
	}

	public Short getXdh() {
		return xdh;
	}

	public int getXxh() {
		return xxh;
	}
}
