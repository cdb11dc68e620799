package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay mobile payment SDK's PayTask (the Alipay SDK is not served by any
 * registry); not the real library. It only has the call the app makes and it never pays: every
 * payment ends as failed (resultStatus 4000), as on a device where Alipay cannot take the payment.
 */
public class PayTask {
	/** Result code of a payment that did not go through. */
	public static final String RESULT_FAILED = "4000";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Answers in the SDK's result format "resultStatus={..};memo={..};result={..}": always the
	 * failure code with the reason, never a paid order.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + RESULT_FAILED + "};memo={支付宝不可用，订单未支付};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
