package com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model;

import com.dortavo.znfx.xscx.shared.model.Txx;

/**
 * The figures of one school (xx) in one exam subject: average, rates and standard deviation.
 */
public class XxStsData implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private double bzc;
	private double cjl;
	private double jgl;
	private double pjf;
	private Txx xx;
	private double yxl;

	public XxStsData() {
	}

	public double getBzc() {
		return bzc;
	}

	public double getCjl() {
		return cjl;
	}

	public double getJgl() {
		return jgl;
	}

	public double getPjf() {
		return pjf;
	}

	public Txx getXx() {
		return xx;
	}

	public double getYxl() {
		return yxl;
	}
}
