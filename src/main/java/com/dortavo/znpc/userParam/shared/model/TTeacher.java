package com.dortavo.znpc.userParam.shared.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher (教师) user with the classes he teaches and the posts he holds.
 */
public class TTeacher implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<TTeachBjSet> teachBjList;
	private List<TTeachLbSet> teachLbList;
	private String teacherId;
	private int xxh;

	public TTeacher() {
	}

	public List<TTeachBjSet> getTeachBjList() {
		return teachBjList;
	}

	public List<TTeachLbSet> getTeachLbList() {
		return teachLbList;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public int getXxh() {
		return xxh;
	}

	/** 班主任: holds a post of lb {@link TTeachLbSet#LB_BZR}. */
	public boolean isBzr() {
		return hasLb(TTeachLbSet.LB_BZR);
	}

	/** 年级组长 */
	public boolean isNjz() {
		return hasLb(TTeachLbSet.LB_NJZ);
	}

	/** 教导主任 */
	public boolean isJdzr() {
		return hasLb(TTeachLbSet.LB_JDZR);
	}

	/** 校长 */
	public boolean isXz() {
		return hasLb(TTeachLbSet.LB_XZ);
	}

	private boolean hasLb(short lb) {
		if (teachLbList != null) {
			for (TTeachLbSet s : teachLbList) {
				if (s != null && s.getLb() != null && s.getLb().shortValue() == lb) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The classes this teacher teaches in one school stage (学段).
	 *
	 * @return a new list, empty (never null) when the teacher teaches no class of that stage
	 */
	public List<TTeachBjSet> getBj(Short xdh) {
		List<TTeachBjSet> r = new ArrayList<TTeachBjSet>();
		if (teachBjList != null && xdh != null) {
			for (TTeachBjSet bj : teachBjList) {
				if (bj != null && bj.getXdh() != null && bj.getXdh().shortValue() == xdh.shortValue()) {
					r.add(bj);
				}
			}
		}
		return r;
	}
}
