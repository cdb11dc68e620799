/*
 * Carries a subject's kmh and mc as read-only Strings; both read null until filled.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * A subject of an exam.
 */
public class Tkm implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String kmh;
	private String mc;

	public Tkm() {
	}

	public String getKmh() {
		return kmh;
	}

	public String getMc() {
		return mc;
	}
}
