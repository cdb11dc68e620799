package com.dortavo.znfx.xscx.shared.model;

/**
 * One question type (题型) of an exam subject with the student's result and score rates.
 */
public class DataKmTx implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String bpjf;
	private String cj;
	private String grdfl;
	private String mc;
	private String mf;
	private String zwqk;

	public DataKmTx() {
	}

	public String getBpjf() {
		return bpjf;
	}

	public String getCj() {
		return cj;
	}

	public String getGrdfl() {
		return grdfl;
	}

	public String getMc() {
		return mc;
	}

	public String getMf() {
		return mf;
	}

	public String getZwqk() {
		return zwqk;
	}
}
