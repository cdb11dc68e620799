package com.dortavo.znpc.userParam.shared.model;

/**
 * A class record of a student (学生班级): stage, grade and class.
 */
public class Xsbj implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Short bjh;
	private Short njh;
	private Short xdh;

	public Xsbj() {
	}

	public Short getBjh() {
		return bjh;
	}

	public Short getNjh() {
		return njh;
	}

	public Short getXdh() {
		return xdh;
	}
}
