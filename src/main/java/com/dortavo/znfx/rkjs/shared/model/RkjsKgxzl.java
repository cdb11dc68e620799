package com.dortavo.znfx.rkjs.shared.model;

import java.util.List;

/**
 * One objective question of an exam subject in a class with its options' counts (客观题选项).
 */
public class RkjsKgxzl implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private double bjqdl;
	private List<Kgxzl> lsKgxzl;
	private String tm;
	private String zqda;

	public RkjsKgxzl() {
	}

	public double getBjqdl() {
		return bjqdl;
	}

	public List<Kgxzl> getLsKgxzl() {
		return lsKgxzl;
	}

	public String getTm() {
		return tm;
	}

	public String getZqda() {
		return zqda;
	}
}
