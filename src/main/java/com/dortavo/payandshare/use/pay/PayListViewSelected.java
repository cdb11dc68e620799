package com.dortavo.payandshare.use.pay;

import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.model.Dd_tc;

import java.util.List;

/**
 * What is being bought, passed to the order screens under "tc": the app's pay-way row model
 * (payment way, legacy package Dy_tc, selected flag) plus the order lines of a knowledge-point or
 * package order (orderItems), the package lists of the package screen (listDdTc) and the id of an
 * existing unpaid order that is paid again (orderId).
 */
public class PayListViewSelected extends com.dortavo.yxx.android.setting.PayListViewSelected {
	private static final long serialVersionUID = 1L;
	private List<Dd_order_item> orderItems;
	private List<Dd_tc> listDdTc;
	private String orderId;

	public List<Dd_order_item> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<Dd_order_item> orderItems) {
		this.orderItems = orderItems;
	}

	public List<Dd_tc> getListDdTc() {
		return listDdTc;
	}

	public void setListDdTc(List<Dd_tc> listDdTc) {
		this.listDdTc = listDdTc;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
