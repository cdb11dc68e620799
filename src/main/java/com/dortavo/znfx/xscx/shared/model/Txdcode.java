package com.dortavo.znfx.xscx.shared.model;

import java.sql.Timestamp;

/**
 * A school stage (学段), e.g. 小学, 初中, 高中, with the date it ends.
 */
public class Txdcode implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String jc;
	private Timestamp jssj;
	private String mc;
	private Short xdh;

	public Txdcode() {
	}

	public String getJc() {
		return jc;
	}

	public Timestamp getJssj() {
		return jssj;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public Short getXdh() {
		return xdh;
	}
}
