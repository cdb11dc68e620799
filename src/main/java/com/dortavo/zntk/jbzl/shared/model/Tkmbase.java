package com.dortavo.zntk.jbzl.shared.model;

/**
 * A subject (科目): code, name and short name.
 */
public class Tkmbase implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String jc;
	private String kmh;
	private String mc;

	public Tkmbase() {
	}

	/**
	 * @param kmh 科目号 (null for the "全部" entry of a subject filter)
	 * @param mc 名称
	 * @param jc 简称
	 */
	public Tkmbase(String kmh, String mc, String jc) {
		this.kmh = kmh;
		this.mc = mc;
		this.jc = jc;
	}

	public String getJc() {
		return jc;
	}

	public String getKmh() {
		return kmh;
	}

	public String getMc() {
		return mc;
	}

	/** The subject's name, as the subject pickers show it. */
	@Override
	public String toString() {
		return mc;
	}
}
