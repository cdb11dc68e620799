package com.dortavo.znfx.xscx.shared.model;

/**
 * One custom question group (题组) of an exam subject with the student's score rates.
 */
public class DataKmTz implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private double bdfl;
	private double grdfl;
	private String mc;

	public DataKmTz() {
	}

	public double getBdfl() {
		return bdfl;
	}

	public double getGrdfl() {
		return grdfl;
	}

	public String getMc() {
		return mc;
	}
}
