package com.dortavo.payandshare.use.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.dd.service.OrderService;

import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Pays an order with Alipay. The payment parameters come from the server's payment provider entry
 * (tgsbh 4: app_id is the seller, partner, notify_url, and the order's money, mc, ms put in by the
 * order screen). The Alipay SDK answers on a worker thread; only a "9000" answer that the order
 * service then confirms (OrderService.check) counts as paid: it marks the application paid and
 * sends the broadcast PaySuccessBroadcastReceiver the buying screens wait for. Any other answer
 * leaves the order unpaid.
 */
public class ZfbPay {
	public static final String RESULT_SUCCESS = "9000";
	public static final String RESULT_CONFIRMING = "8000";

	protected final Activity activity;
	protected final Map<String, Object> zfbMap;
	protected final String orderId;
	private final Context appContext;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ZfbPay(Activity activity, Map<String, Object> zfbMap, String orderId) {
		this.activity = activity;
		this.zfbMap = zfbMap;
		this.orderId = orderId;
		this.appContext = activity.getApplicationContext();
	}

	/**
	 * Starts the payment of the order.
	 */
	public void BookingZfbzf() {
		final String payInfo = getOrderInfo();
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					result = new PayTask(activity).pay(payInfo, true);
				} catch (Exception e) {
					result = "resultStatus={4000};memo={" + e.getMessage() + "};result={}";
				}
				String status = getValue(result, "resultStatus");
				boolean paid = false;
				if (RESULT_SUCCESS.equals(status)) {
					try {
						paid = ClientFactory.createService(OrderService.class).check(LoginUser.getUserid(), orderId,
								getValue(result, "result"));
					} catch (Exception e) {
						paid = false;
					}
				}
				showResult(status, paid);
			}
		}.start();
	}

	private void showResult(final String status, final boolean paid) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					ZnpcApplication.getInstance().setPaySuccess(true);
					appContext.sendBroadcast(new Intent(PayDdOrderActivity.PAY_ACTION).putExtra("result", true));
					Toast.makeText(appContext, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (RESULT_CONFIRMING.equals(status)) {
					Toast.makeText(appContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(appContext, "支付失败，订单未支付", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The order text Alipay is given: partner, seller, order id, subject, body, amount and the
	 * server's notify address, each quoted.
	 */
	protected String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(text("partner")).append('"');
		sb.append("&seller_id=\"").append(ZfbConstants.getSELLER()).append('"');
		sb.append("&out_trade_no=\"").append(orderId).append('"');
		sb.append("&subject=\"").append(text("mc")).append('"');
		sb.append("&body=\"").append(text("ms")).append('"');
		sb.append("&total_fee=\"").append(text("money")).append('"');
		sb.append("&notify_url=\"").append(encode(text("notify_url"))).append('"');
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	private String text(String key) {
		Object v = zfbMap == null ? null : zfbMap.get(key);
		return v == null ? "" : v.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * The value of key in an Alipay answer "key={value};key={value}"; "" when absent.
	 */
	static String getValue(String result, String key) {
		if (result == null) {
			return "";
		}
		for (String part : result.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equals(key)) {
				String v = part.substring(eq + 1).trim();
				if (v.startsWith("{") && v.endsWith("}")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return "";
	}
}
