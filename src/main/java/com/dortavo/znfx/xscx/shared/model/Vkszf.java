package com.dortavo.znfx.xscx.shared.model;

/**
 * A total type of an exam (考试总分类型, e.g. 总分, 文综).
 */
public class Vkszf implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String ty;
	private String tyname;

	public Vkszf() {
	}

	public String getTy() {
		return ty;
	}

	public String getTyname() {
		return tyname;
	}
}
