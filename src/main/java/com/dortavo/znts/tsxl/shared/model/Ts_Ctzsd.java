/*
 * Holds read-only figures for one knowledge point: its key id, short name, subject, stage, dfl and
 * xts. No setters exist here, and the primitives dfl and xts read 0 when unset.
 */
package com.dortavo.znts.tsxl.shared.model;

/**
 * Wrong-answer figures of one knowledge point (错题知识点).
 */
public class Ts_Ctzsd implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private double dfl;
	private String keyid;
	private String keyjc;
	private String kmh;
	private Short xdh;
	private int xts;

	public Ts_Ctzsd() {
	}

	public double getDfl() {
		return dfl;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getKeyjc() {
		return keyjc;
	}

	public String getKmh() {
		return kmh;
	}

	public Short getXdh() {
		return xdh;
	}

	public int getXts() {
		return xts;
	}
}
