package com.dortavo.znfx.xscx.shared.model;

import java.util.List;

/**
 * An exam subject a teacher taught (任课科目), with the classes he taught it in.
 */
public class Vrkkm implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String jc;
	private String kmh;
	private String kmmc;
	private List<Vrkkmbj> lsKmbj;
	private int testh;
	private int xxh;

	public Vrkkm() {
	}

	public String getJc() {
		return jc;
	}

	public String getKmh() {
		return kmh;
	}

	public String getKmmc() {
		return kmmc;
	}

	public List<Vrkkmbj> getLsKmbj() {
		return lsKmbj;
	}

	public int getTesth() {
		return testh;
	}

	public int getXxh() {
		return xxh;
	}
}
