package com.dortavo.znpc.userParam.shared.model;

/**
 * A post a teacher holds (教师类别): lb, with the class or stage it is for.
 */
public class TTeachLbSet implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** lb: 年级组长 (the grade is njh of the class bjh) */
	public static final short LB_NJZ = 1;
	/** lb: 教导主任 */
	public static final short LB_JDZR = 2;
	/** lb: 班主任 (the class is bjh) */
	public static final short LB_BZR = 3;
	/** lb: 校长 */
	public static final short LB_XZ = 4;

	private Short bjh;
	private Short lb;
	private Short xdh;

	public TTeachLbSet() {
	}

	public Short getBjh() {
		return bjh;
	}

	public Short getLb() {
		return lb;
	}

	public Short getXdh() {
		return xdh;
	}

}
