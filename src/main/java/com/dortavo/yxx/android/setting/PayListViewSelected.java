/*
 * Serializable row model for the payment-method list: one payment method's map (read by the shown
 * code through the keys icon, title and info), the selection flag, the package object and two
 * payment-result fields. The activity receives one instance through the intent extras only to read
 * its package, then builds a new instance for each payment method to drive the adapter.
 */
package com.dortavo.yxx.android.setting;

import com.dortavo.yxx.dy.model.Dy_tc;

import java.io.Serializable;
import java.util.Map;

public class PayListViewSelected implements Serializable {

	// 所支持的支付方式
	private Map<String, Object> payOrderway;
	//套餐名
	private Dy_tc dytc;
	// 是否选中
	private boolean isSelected;
	//微信支付返回的结果
	private Map<String, String> mapWxResult;
	//支付宝支付返回的结果
	private String zfbResult;
	
	public String getZfbResult() {
		return zfbResult;
	}
	public void setZfbResult(String zfbResult) {
		this.zfbResult = zfbResult;
	}
	public Map<String, String> getMapWxResult() {
		return mapWxResult;
	}
	public void setMapWxResult(Map<String, String> mapWxResult) {
		this.mapWxResult = mapWxResult;
	}
	public Map<String, Object> getPayOrderway() {
		return payOrderway;
	}
	public void setPayOrderway(Map<String, Object> payOrderway) {
		this.payOrderway = payOrderway;
	}
	public Dy_tc getDytc() {
		return dytc;
	}
	public void setDytc(Dy_tc dytc) {
		this.dytc = dytc;
	}
	/**
	 * The adapter ticks a row's checkbox from this flag, and the activity's pay button acts on the
	 * first row where it is true.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
