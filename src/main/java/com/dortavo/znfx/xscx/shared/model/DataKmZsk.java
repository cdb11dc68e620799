/*
 * Carries one knowledge area with its score rates. Unlike the other result types it has setters
 * for bpjf, cj, mc, mf, tzh and zwqk, so a caller can overwrite those after the object arrives,
 * while the remaining fields keep their delivered values.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * One knowledge area (知识块) of an exam subject with the student's (or class's) score rates.
 */
public class DataKmZsk implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All the figures, maxval included, are Strings; parse them before comparing with cj or mf.
	 */
	private String bdfl;
	private String bpjf;
	private String cj;
	private String grdfl;
	private String jgl;
	private String maxval;
	private String mc;
	private String mf;
	private String tzh;
	private String xpjf;
	private String zwqk;

	public DataKmZsk() {
	}

	public String getBdfl() {
		return bdfl;
	}

	public String getBpjf() {
		return bpjf;
	}

	public void setBpjf(String bpjf) {
		this.bpjf = bpjf;
	}

	public String getCj() {
		return cj;
	}

	public void setCj(String cj) {
		this.cj = cj;
	}

	public String getGrdfl() {
		return grdfl;
	}

	public String getJgl() {
		return jgl;
	}

	public String getMaxval() {
		return maxval;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMf() {
		return mf;
	}

	public void setMf(String mf) {
		this.mf = mf;
	}

	public void setTzh(String tzh) {
		this.tzh = tzh;
	}

	public String getXpjf() {
		return xpjf;
	}

	public String getZwqk() {
		return zwqk;
	}

	public void setZwqk(String zwqk) {
		this.zwqk = zwqk;
	}
}
