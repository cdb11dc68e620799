package com.dortavo.payandshare.use.pay;

import android.app.Activity;
import android.widget.Toast;

import com.dortavo.payandshare.share.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Pays an order with WeChat Pay through the WeChat app. The parameters come from the server's
 * payment provider entry (tgsbh 5: app_id, mch_id, key, prepay_id when the server made one) and
 * the order id. The request is only handed to the WeChat app; the order stays unpaid unless the
 * WeChat app reports the payment back (WXPayEntryActivity) and the server confirms it. Without the
 * WeChat app nothing is sent and the user is told so.
 */
public class WxPay {
	protected final Activity activity;
	protected final Map<String, Object> wxMap;
	protected final String orderId;

	public WxPay(Activity activity, Map<String, Object> wxMap, String orderId) {
		this.activity = activity;
		this.wxMap = wxMap;
		this.orderId = orderId;
	}

	/**
	 * Hands the payment request to the WeChat app.
	 */
	public void BookingWxZf() {
		String appId = text("app_id");
		if (appId.length() == 0) {
			appId = Constants.getInstance().WX_APP_ID == null ? "" : Constants.getInstance().WX_APP_ID;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity.getApplicationContext(), "未安装微信，无法使用微信支付，订单未支付",
					Toast.LENGTH_SHORT).show();
			return;
		}
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = text("mch_id");
		String prepayId = text("prepay_id");
		req.prepayId = prepayId.length() > 0 ? prepayId : orderId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = Long.toHexString(Double.doubleToLongBits(Math.random()));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = orderId;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("noncestr", req.nonceStr);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		req.sign = sign(params, text("key"));
		if (!api.sendReq(req)) {
			Toast.makeText(activity.getApplicationContext(), "微信支付启动失败，订单未支付", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * WeChat's request signature: upper-case MD5 of "k1=v1&k2=v2...&key=merchant key" over the
	 * parameters in name order.
	 */
	static String sign(TreeMap<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(key);
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String text(String k) {
		Object v = wxMap == null ? null : wxMap.get(k);
		return v == null ? "" : v.toString();
	}
}
