package com.dortavo.yxx.dy.model;

/**
 * 套餐折扣: the discount a package ({@link Dy_tc#getTczk()}) carries; the price paid is
 * {@code zkl * jg}.
 */
public class Dy_tczk implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** 折扣率, 0..1 */
	private double zkl;

	public Dy_tczk() {
	}

	public double getZkl() {
		return zkl;
	}

	public void setZkl(double zkl) {
		this.zkl = zkl;
	}
}
