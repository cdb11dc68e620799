/*
 * Carries an exam. xdh is a boxed Short that may be null, while testh is an int that reads 0 until
 * filled.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * An exam (考试).
 */
public class Ttest implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;
	private int testh;
	private Short xdh;

	public Ttest() {
	}

	public String getMc() {
		return mc;
	}

	public int getTesth() {
		return testh;
	}

	public Short getXdh() {
		return xdh;
	}
}
