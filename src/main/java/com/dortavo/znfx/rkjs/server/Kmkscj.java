package com.dortavo.znfx.rkjs.server;

/**
 * One student's scores of an exam subject: total, objective and subjective parts.
 */
public class Kmkscj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private double kmkgf;
	private double kmzf;
	private double kmzgf;
	private String ksh;
	private String xm;

	public Kmkscj() {
	}

	public double getKmkgf() {
		return kmkgf;
	}

	public double getKmzf() {
		return kmzf;
	}

	public double getKmzgf() {
		return kmzgf;
	}

	public String getKsh() {
		return ksh;
	}

	public String getXm() {
		return xm;
	}
}
