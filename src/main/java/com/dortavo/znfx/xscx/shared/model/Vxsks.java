package com.dortavo.znfx.xscx.shared.model;

/**
 * An exam of a student (学生考试) with its state.
 */
public class Vxsks implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Short kszt;
	private int testh;
	private String testmc;

	public Vxsks() {
	}

	public Short getKszt() {
		return kszt;
	}

	public int getTesth() {
		return testh;
	}

	public String getTestmc() {
		return testmc;
	}

	public void setTestmc(String testmc) {
		this.testmc = testmc;
	}

	/** The exam's name, as the exam pickers show it. */
	@Override
	public String toString() {
		return testmc;
	}
}
