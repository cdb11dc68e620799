package com.dortavo.payandshare.use.pay.paydd;

import com.dortavo.payandshare.common.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.service.OrderService;

import eb.client.ClientFactory;

import java.util.List;
import java.util.Map;

/**
 * Server calls of the order payment screen. Each runs on its own thread and reports to the
 * callback on the thread that made the call. The payment provider list and the cancelling of an
 * order are the order service's general calls (dy.OrderService); orders of packages and knowledge
 * points are created by the dd.OrderService.
 */
public class PayDdOrderRepository {
	/** Payment provider list of the mobile app (the same kind the legacy order screen asks for). */
	public static final short PROVIDER_KIND_APP = 2;
	private static PayDdOrderRepository sInstance;

	public static synchronized PayDdOrderRepository getInstance() {
		if (sInstance == null) {
			sInstance = new PayDdOrderRepository();
		}
		return sInstance;
	}

	/**
	 * The payment providers (each a map with tgsbh 4 Alipay / 5 WeChat Pay, app_id, ...).
	 */
	public void getNotifyURL(final DataSourceCallBack<List<Map<String, Object>>> callBack) {
		final DataSourceHandler<List<Map<String, Object>>> handler = new DataSourceHandler<List<Map<String, Object>>>(callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					com.dortavo.yxx.dy.service.OrderService service = ClientFactory
							.createService(com.dortavo.yxx.dy.service.OrderService.class);
					handler.postSuccessRunnable(service.getPayProvider(PROVIDER_KIND_APP));
				} catch (Exception e) {
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}

	/**
	 * Creates an unpaid order for the lines; reports its id, or fails when the server gives none.
	 */
	public void createOrder(final String yhzh, final List<Dd_order_item> items, final double sfje, final short zffs,
			final String memo, final DataSourceCallBack<String> callBack) {
		final DataSourceHandler<String> handler = new DataSourceHandler<String>(callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					OrderService service = ClientFactory.createService(OrderService.class);
					String orderId = service.createOrder(yhzh, items, sfje, zffs, memo);
					if (orderId == null || orderId.trim().length() == 0) {
						handler.postFailRunnable(new Exception("no order id"));
					} else {
						handler.postSuccessRunnable(orderId);
					}
				} catch (Exception e) {
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}

	/**
	 * Cancels an unpaid order; reports the count of cancelled orders (fails on 0).
	 */
	public void cancelOrder(final String orderId, final DataSourceCallBack<Integer> callBack) {
		final DataSourceHandler<Integer> handler = new DataSourceHandler<Integer>(callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					com.dortavo.yxx.dy.service.OrderService service = ClientFactory
							.createService(com.dortavo.yxx.dy.service.OrderService.class);
					int n = service.cancelOrder(orderId);
					if (n > 0) {
						handler.postSuccessRunnable(n);
					} else {
						handler.postFailRunnable(new Exception("order not cancelled: " + orderId));
					}
				} catch (Exception e) {
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}
}
