package com.dortavo.znpc2.student.tfb.module;

/**
 * A row of the 提分宝 trade history: a month heading (orders false) or one trade.
 */
public class TfbTrade implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String month;
	private String name;
	private boolean orders;
	private Double price;
	private Double sum;
	private String time;
	private Integer type;

	public TfbTrade() {
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrders(boolean orders) {
		this.orders = orders;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getSum() {
		return sum;
	}

	public void setSum(Double sum) {
		this.sum = sum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/** True for a row that is an order (a purchase); false for a month heading row. */
	public boolean isOrders() {
		return orders;
	}
}
