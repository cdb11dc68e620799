/*
 * Carries one knowledge point with the student's result for one exam per instance. XscxService
 * returns it from queryKmzsd_M for one exam subject and from queryZsdmx for one knowledge point
 * across exams.
 */
package com.dortavo.znfx.xscx.shared.model;

/**
 * One knowledge point (知识点) of an exam subject with the student's result and score rates.
 */
public class DataKmZsd implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * As in the other result types, the scores and rates are Strings; parse them before comparing.
	 */
	private String bdfl;
	private String bpjf;
	private String bzda;
	private String cj;
	private String dth;
	private String grdfl;
	private String jc;
	private String jgl;
	/**
	 * keyid matches the keyid parameter of queryZsdmx, and testh and testmc let the rows of that
	 * call be told apart by exam.
	 */
	private String keyid;
	private String kgda;
	private String kmh;
	private String ksh;
	private String mf;
	private String nr;
	private String sdfl;
	private String sth;
	/**
	 * testh is an int, so a fresh instance reads 0 rather than null; xth below is a short and also
	 * reads 0.
	 */
	private int testh;
	private String testmc;
	/**
	 * url is a plain String with no check in this class and may be null.
	 */
	private String url;
	private String xdfl;
	private String xpjf;
	private short xth;
	private String zwqk;

	public DataKmZsd() {
	}

	public String getBdfl() {
		return bdfl;
	}

	public String getBpjf() {
		return bpjf;
	}

	public String getBzda() {
		return bzda;
	}

	public String getCj() {
		return cj;
	}

	public String getDth() {
		return dth;
	}

	public String getGrdfl() {
		return grdfl;
	}

	public String getJc() {
		return jc;
	}

	public String getJgl() {
		return jgl;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getKgda() {
		return kgda;
	}

	public String getKmh() {
		return kmh;
	}

	public String getKsh() {
		return ksh;
	}

	public String getMf() {
		return mf;
	}

	public String getNr() {
		return nr;
	}

	public String getSdfl() {
		return sdfl;
	}

	public String getSth() {
		return sth;
	}

	public int getTesth() {
		return testh;
	}

	public String getTestmc() {
		return testmc;
	}

	public String getUrl() {
		return url;
	}

	public String getXdfl() {
		return xdfl;
	}

	public String getXpjf() {
		return xpjf;
	}

	public short getXth() {
		return xth;
	}

	public String getZwqk() {
		return zwqk;
	}
}
