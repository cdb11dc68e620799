/*
 * Carries a parent found by a friend search. lsXs nests Friend_xs records, each with its own Tksbj
 * classes, so showing a parent's classes takes two levels of lists.
 */
package com.dortavo.znfx.xscx.shared.model;

import java.util.List;

/**
 * A parent found by a friend search, with his children.
 */
public class Friend_jz implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<Friend_xs> lsXs;
	private String userid;
	private String xm;
	private String xxmc;

	public Friend_jz() {
	}

	public List<Friend_xs> getLsXs() {
		return lsXs;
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
