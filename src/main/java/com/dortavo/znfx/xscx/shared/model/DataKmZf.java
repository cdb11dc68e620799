/*
 * Carries a student's total in one exam subject. XscxService returns it from queryKmcj for one
 * subject, from queryKs_M for every subject of one exam, and from queryKmlcmx for one subject
 * across every exam.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * A student's total of one exam subject (科目总分): score, full mark, ranks, rates and answer-sheet state.
 */
public class DataKmZf implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bbfw, scjtb and xbfw are the only double fields; the other figures are Strings that must be
	 * parsed before use.
	 */
	private double bbfw;
	private String bdfl;
	private String bpjf;
	private String bzgf;
	private String cj;
	/**
	 * dajxZt and dtkZt are shorts and dtkface is an int, and this class names none of their
	 * values; a fresh instance reads 0 for all three.
	 */
	private short dajxZt;
	private short dtkZt;
	private int dtkface;
	private String grdfl;
	private String kmh;
	private String ksh;
	private String mc;
	private String mf;
	private double scjtb;
	private String sdfl;
	private String spjf;
	/**
	 * testh and kmh are carried on each row, so the rows of queryKmlcmx can be told apart by exam.
	 */
	private int testh;
	private double xbfw;
	private String xdfl;
	private String xpjf;
	private String xzgf;

	public DataKmZf() {
	}

	public double getBbfw() {
		return bbfw;
	}

	public String getBdfl() {
		return bdfl;
	}

	public String getBpjf() {
		return bpjf;
	}

	public String getBzgf() {
		return bzgf;
	}

	public String getCj() {
		return cj;
	}

	public short getDajxZt() {
		return dajxZt;
	}

	public short getDtkZt() {
		return dtkZt;
	}

	public int getDtkface() {
		return dtkface;
	}

	public String getGrdfl() {
		return grdfl;
	}

	public String getKmh() {
		return kmh;
	}

	public String getKsh() {
		return ksh;
	}

	public String getMc() {
		return mc;
	}

	public String getMf() {
		return mf;
	}

	public double getScjtb() {
		return scjtb;
	}

	public String getSdfl() {
		return sdfl;
	}

	public String getSpjf() {
		return spjf;
	}

	public int getTesth() {
		return testh;
	}

	public double getXbfw() {
		return xbfw;
	}

	public String getXdfl() {
		return xdfl;
	}

	public String getXpjf() {
		return xpjf;
	}

	public String getXzgf() {
		return xzgf;
	}
}
