package com.dortavo.znfx.xscx.shared.model;

import java.util.List;

/**
 * A student found by a friend search, with his classes.
 */
public class Friend_xs implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<Tksbj> lsBj;
	private String userid;
	private String xm;
	private String xxmc;

	public Friend_xs() {
	}

	public List<Tksbj> getLsBj() {
		return lsBj;
	}

	public String getUserid() {
		return userid;
	}

	public String getXm() {
		return xm;
	}

	public String getXxmc() {
		return xxmc;
	}
}
