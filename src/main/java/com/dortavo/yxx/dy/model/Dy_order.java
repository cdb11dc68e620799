package com.dortavo.yxx.dy.model;

import java.sql.Timestamp;

/**
 * A subscription order of a user: the package ordered, its state and times.
 */
public class Dy_order implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp cjsj;
	private String id;
	private Timestamp jssj;
	private Dy_tc tc;
	private int zt;

	public Dy_order() {
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public String getId() {
		return id;
	}

	public Timestamp getJssj() {
		return jssj;
	}

	public Dy_tc getTc() {
		return tc;
	}

	public int getZt() {
		return zt;
	}
}
