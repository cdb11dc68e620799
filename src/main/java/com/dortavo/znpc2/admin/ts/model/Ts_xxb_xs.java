package com.dortavo.znpc2.admin.ts.model;

/**
 * A student's own row of a practice package: bought state, test result (lxjcjh) and test state.
 */
public class Ts_xxb_xs implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Short gmzt;
	private String lxjcjh;

	private Short sjzt;

	public Ts_xxb_xs() {
	}

	public Short getSjzt() {
		return sjzt;
	}

	public Short getGmzt() {
		return gmzt;
	}
	public String getLxjcjh() {
		return lxjcjh;
	}
	public void setLxjcjh(String lxjcjh) {
		this.lxjcjh = lxjcjh;
	}
	public void setSjzt(Short sjzt) {
		this.sjzt = sjzt;
	}
}
