package com.dortavo.yxx.dy.service;

import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.util.List;
import java.util.Map;

/**
 * 订阅 (subscription) orders: the packages (套餐) on sale, placing and cancelling an order, the user's
 * orders and the payment providers. Orders start unpaid; only the payment provider's notice marks one paid.
 */
public interface OrderService {

	/**
	 * Cancels an unpaid order of the signed-in user.
	 *
	 * @return 1 when cancelled
	 */
	int cancelOrder(String orderId) throws Exception;

	/**
	 * Places an order for a package.
	 *
	 * @param zffs the payment provider (tgsbh of {@link #getPayProvider}: 4 Alipay, 5 WeChat Pay)
	 * @return the new order id, empty when it was refused
	 */
	String createOrder(Dy_tc tc, String ksh, short zffs, String memo) throws Exception;

	/** The user's orders, newest first. */
	List<Dy_order> getOrders(String userid) throws Exception;

	/**
	 * The payment providers: rows tgsbh (4 Alipay, 5 WeChat Pay), app_id, title, info, icon.
	 *
	 * @param lx the client kind, 2 = Android app
	 */
	List<Map<String, Object>> getPayProvider(short lx) throws Exception;

	/**
	 * The packages on sale.
	 *
	 * @param lx package kind, 0 = subscriptions
	 */
	List<Dy_tc> getTcs(int lx) throws Exception;
}
