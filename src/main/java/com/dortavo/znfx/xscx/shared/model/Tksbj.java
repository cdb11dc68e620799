package com.dortavo.znfx.xscx.shared.model;

/**
 * A class of a student (考生班级) as a friend search shows it.
 */
public class Tksbj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;
	private Short xdh;

	public Tksbj() {
	}

	public String getMc() {
		return mc;
	}

	public Short getXdh() {
		return xdh;
	}
}
