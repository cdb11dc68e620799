package com.dortavo.yxx.android.pay;

import android.app.Activity;

import com.dortavo.yxx.dy.model.Dy_tc;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays a legacy package order (Dy_tc) with Alipay: the pay module's ZfbPay, given the package's name
 * (mc), description (ms) and price (jg) as the order's subject, body and amount.
 */
public class ZfbPay extends com.dortavo.payandshare.use.pay.ZfbPay {

	public ZfbPay(Activity activity, Dy_tc tc, Map<String, Object> map, String orderId) {
		super(activity, withOrder(map, tc), orderId);
	}

	private static Map<String, Object> withOrder(Map<String, Object> map, Dy_tc tc) {
		Map<String, Object> m = map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
		if (tc != null) {
			m.put("mc", tc.getMc());
			m.put("ms", tc.getMs());
			m.put("money", String.valueOf(tc.getJg()));
		}
		return m;
	}
}
