/*
 * Records one collection entry of a package, linked by xxbId, with scr and scsj; every field here
 * is write-only through the shown methods.
 */
package com.dortavo.znpc2.admin.ts.model;

import java.sql.Timestamp;

/**
 * A student's collection entry (收藏) of a practice package.
 */
public class Ts_xxb_sc implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String xxbId;

	private String scr;
	private Timestamp scsj;

	public Ts_xxb_sc() {
	}

	public void setScr(String scr) {
		this.scr = scr;
	}

	public void setScsj(Timestamp scsj) {
		this.scsj = scsj;
	}

	public void setXxbId(String xxbId) {
		this.xxbId = xxbId;
	}
}
