package com.dortavo.znts.tsxl.shared.model;

import java.sql.Timestamp;

/**
 * One answer of a practice result (练习集成绩明细): the question and the answer given.
 */
public class Ts_Lxj_Cj_Mx implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String lxjcjh;
	private String sth;
	private String zdda;
	private Timestamp zdsj;

	public Ts_Lxj_Cj_Mx() {
	}

	public void setLxjcjh(String lxjcjh) {
		this.lxjcjh = lxjcjh;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public void setZdda(String zdda) {
		this.zdda = zdda;
	}

	public void setZdsj(Timestamp zdsj) {
		this.zdsj = zdsj;
	}
}
