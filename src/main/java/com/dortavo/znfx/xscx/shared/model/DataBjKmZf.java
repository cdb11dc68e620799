/*
 * A read-only record of one class's figures in one exam subject. The no-argument constructor
 * leaves every field at its Java default and the class declares no setters, so readers only call
 * the getters.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * A class's figures in one exam subject (班级指标): averages, rates, ranks and score bands.
 */
public class DataBjKmZf implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The rates and extremes are doubles and the two counts are ints, so an unfilled one reads 0,
	 * the same as a real zero.
	 */
	private double bjgl;
	/**
	 * bpjf is a String, as are xpjf and sknum, and reads null when unfilled; parse it before any
	 * arithmetic.
	 */
	private String bpjf;
	private int bpm;
	private double cjl;
	private double ddl;
	private int dfrs;
	private String kmh;
	private String mc;
	private String sknum;
	private double xdfl;
	private double xjgl;
	private String xpjf;
	private double ydl;
	private int yxrs;
	private double zdf;
	private double zgf;

	public DataBjKmZf() {
	}

	public double getBjgl() {
		return bjgl;
	}

	public String getBpjf() {
		return bpjf;
	}

	public int getBpm() {
		return bpm;
	}

	public double getCjl() {
		return cjl;
	}

	public double getDdl() {
		return ddl;
	}

	public int getDfrs() {
		return dfrs;
	}

	public String getKmh() {
		return kmh;
	}

	public String getMc() {
		return mc;
	}

	public String getSknum() {
		return sknum;
	}

	public double getXdfl() {
		return xdfl;
	}

	public double getXjgl() {
		return xjgl;
	}

	public String getXpjf() {
		return xpjf;
	}

	public double getYdl() {
		return ydl;
	}

	public int getYxrs() {
		return yxrs;
	}

	public double getZdf() {
		return zdf;
	}

	public double getZgf() {
		return zgf;
	}
}
