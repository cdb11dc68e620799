/*
 * Carries a school's name and its int number xxh, which reads 0 until filled.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * A school (学校).
 */
public class Txx implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;
	private int xxh;

	public Txx() {
	}

	public String getMc() {
		return mc;
	}

	public int getXxh() {
		return xxh;
	}
}
