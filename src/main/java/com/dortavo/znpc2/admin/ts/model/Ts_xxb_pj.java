/*
 * Carries one rating of a package, tied to it by xxbId; all fields start null and only the score
 * can be read back.
 */
package com.dortavo.znpc2.admin.ts.model;

import java.sql.Timestamp;

/**
 * A student's rating (评价) of a practice package.
 */
public class Ts_xxb_pj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String xxbId;

	/**
	 * Boxed, so an unset score stays null rather than 0.
	 */
	private Double pj;
	private String pjr;
	private Timestamp pjsj;

	public Ts_xxb_pj() {
	}

	public void setPj(Double pj) {
		this.pj = pj;
	}

	public void setPjr(String pjr) {
		this.pjr = pjr;
	}

	public void setPjsj(Timestamp pjsj) {
		this.pjsj = pjsj;
	}

	public Double getPj() {
		return pj;
	}
	public void setXxbId(String xxbId) {
		this.xxbId = xxbId;
	}
}
