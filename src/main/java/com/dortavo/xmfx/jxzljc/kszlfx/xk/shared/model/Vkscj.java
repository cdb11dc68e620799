package com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model;

/**
 * One subject (or total) of an exam with its district-wide figures, as an education-bureau user sees it.
 */
public class Vkscj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String kmh;
	private String mc;

	public Vkscj() {
	}

	public String getKmh() {
		return kmh;
	}

	public String getMc() {
		return mc;
	}
}
