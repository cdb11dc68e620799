/*
 * Carries a teacher found by a friend search. lsBj reuses TTeachBjSet, the class type that
 * TTeacher keeps, and its getter returns the field itself, which may be null.
 */
package com.dortavo.znfx.xscx.shared.model;

import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import java.util.List;

/**
 * A teacher found by a friend search, with his classes.
 */
public class Friend_js implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<TTeachBjSet> lsBj;
	private String userid;
	private String xm;
	private String xxmc;

	public Friend_js() {
	}

	public List<TTeachBjSet> getLsBj() {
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
