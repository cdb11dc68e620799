/*
 * Carries one question of an exam subject with its result figures. XscxService returns lists of
 * this one type from both queryKmst_M and queryKmTkSth_M, so a page gets whichever fields that
 * query fills, and the rest stay null or 0.
 */
package com.dortavo.znfx.xscx.shared.model;

import java.util.List;

/**
 * One question (试题) of an exam subject with the student's (or class's) result and score rates.
 */
public class DataKmSt implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every score and rate field here is a String, not a number, so parse it before comparing or
	 * summing, and expect null where it was not filled.
	 */
	private String bdfl;
	private String bpjf;
	private String cj;
	private String dth;
	private String grdfl;
	private String jgl;
	private String kgda;
	private String kmh;
	private String ksh;
	/**
	 * The three list getters return the field itself, not a copy, so a change made through a
	 * returned list shows in this object; each list may be null.
	 */
	private List<String> listZsdJc;
	/**
	 * Nothing in this class ties listZsdh to listZsdJc, so code that walks them together by index
	 * must check both sizes.
	 */
	private List<String> listZsdh;
	private String mc;
	private String mf;
	private String mtsth;
	private String sknum;
	private String sth;
	private int testh;
	private String xdfl;
	private String xpjf;
	/**
	 * xth is a short and testh an int; both read 0 on a fresh instance.
	 */
	private short xth;
	private String zdda;
	private List<ZsdBean> zsdList;
	private String zwqk;

	public DataKmSt() {
	}

	public String getBdfl() {
		return bdfl;
	}

	public String getBpjf() {
		return bpjf;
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

	public String getJgl() {
		return jgl;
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

	public List<String> getListZsdJc() {
		return listZsdJc;
	}

	public List<String> getListZsdh() {
		return listZsdh;
	}

	public String getMc() {
		return mc;
	}

	public String getMf() {
		return mf;
	}

	public String getMtsth() {
		return mtsth;
	}

	public String getSknum() {
		return sknum;
	}

	public String getSth() {
		return sth;
	}

	public int getTesth() {
		return testh;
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

	public String getZdda() {
		return zdda;
	}

	public List<ZsdBean> getZsdList() {
		return zsdList;
	}

	public String getZwqk() {
		return zwqk;
	}
}
