/*
 * A serializable package record. Of its fields only jg has both getter and setter. cjsj, crj, id,
 * sxh and zt can only be set here, while mc, ms, qx and tczk can only be read.
 */
package com.dortavo.yxx.dy.model;

import java.sql.Timestamp;

/**
 * A subscription package (订阅套餐): name, description, price, period (qx months) and its discount.
 */
public class Dy_tc implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp cjsj;
	private String crj;
	private String id;
	/**
	 * Boxed, so it can be null. Unboxing a null jg in arithmetic such as a discount product throws
	 * NullPointerException.
	 */
	private Double jg;
	private String mc;
	private String ms;
	private int qx;
	private int sxh;
	private Dy_tczk tczk;
	/**
	 * A Short that may be null, unlike the int sxh, which defaults to 0.
	 */
	private Short zt;

	public Dy_tc() {
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}

	public void setCrj(String crj) {
		this.crj = crj;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getJg() {
		return jg;
	}

	public void setJg(Double jg) {
		this.jg = jg;
	}

	public String getMc() {
		return mc;
	}

	public String getMs() {
		return ms;
	}

	public int getQx() {
		return qx;
	}

	public void setSxh(int sxh) {
		this.sxh = sxh;
	}

	public Dy_tczk getTczk() {
		return tczk;
	}

	public void setZt(Short zt) {
		this.zt = zt;
	}
}
