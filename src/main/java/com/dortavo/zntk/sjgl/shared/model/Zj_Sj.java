package com.dortavo.zntk.sjgl.shared.model;

/**
 * A test paper (试卷) of the question bank.
 */
public class Zj_Sj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;
	private String sjid;

	public Zj_Sj() {
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setSjid(String sjid) {
		this.sjid = sjid;
	}
}
