/*
 * Data source that runs each order-service call on a new background thread and hands the outcome
 * to a DataSourceHandler built from the caller's callback. Every call creates the service through
 * ClientFactory. Exceptions are printed and posted as failures; an empty order id or a
 * non-positive cancel count is also posted as a failure, with a null exception.
 */
package com.dortavo.yxx.android.setting;

import com.android.controls.allutils.Utils;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;

import eb.client.ClientFactory;

import java.util.List;
import java.util.Map;

public class PayOrderRepository {

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	public static PayOrderRepository sInstance;

	public static PayOrderRepository getInstance() {
		if (sInstance == null) {
			sInstance = new PayOrderRepository();
		}
		return sInstance;
	}

	public void getNotifyURL(final DataSourceCallBack<List<Map<String, Object>>> callBack) {
		// The handler is built before the thread starts so the worker can post the result through
		// it.
		final DataSourceHandler<List<Map<String, Object>>> handler = new DataSourceHandler<>(callBack);

		new Thread(){
			@Override
			public void run() {
				try {
					OrderService orderService = ClientFactory.createService(OrderService.class);
					List<Map<String, Object>> listProvider = orderService.getPayProvider((short) 2);
					handler.postSuccessRunnable(listProvider);
				} catch (Exception e) {
					e.printStackTrace();
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}

	public void createOrder(final Dy_tc tc,final String ksh,final short zffs,final String memo, final DataSourceCallBack<String> callBack) {
		final DataSourceHandler<String> handler = new DataSourceHandler<>(callBack);
		new Thread(){
			@Override
			public void run() {
				try {
					OrderService orderService = ClientFactory.createService(OrderService.class);
					String result = orderService.createOrder(tc, ksh, zffs, memo);
					// A null or empty order id counts as failure, so onFail receives null rather
					// than an exception.
					if (!Utils.isEmpty(result)) {
						handler.postSuccessRunnable(result);
					}else {
						handler.postFailRunnable(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}

	public void cancelOrder(final String orderId, final DataSourceCallBack<Integer> callBack) {
		final DataSourceHandler<Integer> handler = new DataSourceHandler<>(callBack);
		new Thread(){
			@Override
			public void run() {
				try {
					OrderService orderService = ClientFactory.createService(OrderService.class);
					int result  = orderService.cancelOrder(orderId);
					// A count above zero is success; zero or less posts failure with a null
					// exception.
					if (result > 0) {
						handler.postSuccessRunnable(result);
					}else {
						handler.postFailRunnable(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}
}
