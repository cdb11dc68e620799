package com.dortavo.znfx.rkjs.shared.model;

/**
 * How often one option of an objective question was chosen in a class.
 */
public class Kgxzl implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String da;
	private double rate;

	public Kgxzl() {
	}

	public String getDa() {
		return da;
	}

	public double getRate() {
		return rate;
	}
}
