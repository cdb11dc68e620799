package com.dortavo.znpc.userParam.shared.model;

import java.util.List;

/**
 * A student (学生) user with his class records (one per school stage).
 */
public class Student implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<Xsbj> xsbjList;
	private int xxh;

	public Student() {
	}

	/**
	 * The student's current class: among the class records the one of the highest school stage
	 * (xdh), and within it the highest grade (njh).
	 *
	 * @return null when the student has no class record
	 */
	public Xsbj getCurrXsbj() {
		return findXsbj(null);
	}

	/**
	 * The student's class record in one school stage (the highest grade of that stage).
	 *
	 * @return null when the student has no class in that stage
	 */
	public Xsbj getCurrXsbj(short xdh) {
		return findXsbj(Short.valueOf(xdh));
	}

	private Xsbj findXsbj(Short xdh) {
		Xsbj cur = null;
		if (xsbjList == null) {
			return null;
		}
		for (Xsbj bj : xsbjList) {
			if (bj == null || (xdh != null && (bj.getXdh() == null || bj.getXdh().shortValue() != xdh.shortValue()))) {
				continue;
			}
			if (cur == null || num(bj.getXdh()) > num(cur.getXdh())
					|| (num(bj.getXdh()) == num(cur.getXdh()) && num(bj.getNjh()) > num(cur.getNjh()))) {
				cur = bj;
			}
		}
		return cur;
	}

	private static int num(Short s) {
		return s == null ? 0 : s.intValue();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Xsbj> getXsbjList() {
		return xsbjList;
	}

	public int getXxh() {
		return xxh;
	}

}
