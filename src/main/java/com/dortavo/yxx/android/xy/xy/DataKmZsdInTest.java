/*
 * Serializable holder pairing one test's name, score-rate text and number with its list of
 * DataKmZsd entries, exposed through plain getters and setters.
 */
package com.dortavo.yxx.android.xy.xy;

import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.io.Serializable;

import java.util.List;

public class DataKmZsdInTest implements Serializable{
	private static final long serialVersionUID = 1L;
	private String testMc;
	/**
	 * The score rate is kept as text, so its format is whatever the caller supplies.
	 */
	private String testDfl;
	private int testh;
	private List<DataKmZsd> zsdList;
	
	public String getTestMc() {
		return testMc;
	}

	public void setTestMc(String testMc) {
		this.testMc = testMc;
	}

	public String getTestDfl() {
		return testDfl;
	}

	public void setTestDfl(String testDfl) {
		this.testDfl = testDfl;
	}

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public List<DataKmZsd> getZsdList() {
		return zsdList;
	}

	public void setZsdList(List<DataKmZsd> zsdList) {
		this.zsdList = zsdList;
	}
}
