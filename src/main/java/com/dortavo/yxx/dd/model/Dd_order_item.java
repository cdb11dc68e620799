package com.dortavo.yxx.dd.model;

/**
 * One line of a 订单 (order): a product (catid + prodid) with quantity, unit price and the amount paid.
 */
public class Dd_order_item implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String catid;
	private double dj;
	private String prodid;
	private double sfje;
	private int sl;

	public Dd_order_item() {
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public void setDj(double dj) {
		this.dj = dj;
	}

	public void setProdid(String prodid) {
		this.prodid = prodid;
	}

	public void setSfje(double sfje) {
		this.sfje = sfje;
	}

	public void setSl(int sl) {
		this.sl = sl;
	}
}
