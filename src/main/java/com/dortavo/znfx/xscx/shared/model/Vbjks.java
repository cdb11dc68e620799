package com.dortavo.znfx.xscx.shared.model;

/**
 * An exam of a class (班级考试) as a class or grade leader sees it.
 */
public class Vbjks implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int testh;
	private String testmc;
	private String valueName;

	public Vbjks() {
	}

	public int getTesth() {
		return testh;
	}

	public String getTestmc() {
		return testmc;
	}

	public String getValueName() {
		return valueName;
	}
}
