package com.dortavo.payandshare.use.pay.paydd;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.dd.model.Dd_order_item;

import java.util.List;
import java.util.Map;

/**
 * MVP contract of the order payment screen (PayDdOrderActivity / PayDdOrderPresenter).
 */
public interface PayDdOrderContract {

	interface View extends BaseView<Presenter> {
		void showExceptionToast(String msg);

		/** Alipay settings of the payment provider list (tgsbh 4). */
		void setZfbMap(Map<String, Object> zfbMap);

		/** WeChat Pay settings of the payment provider list (tgsbh 5). */
		void setWxMap(Map<String, Object> wxMap);

		void zfbPay(String orderId);

		void wxPay(String orderId);

		void closeActivitys();
	}

	interface Presenter extends BasePresenter {
		/** Loads the payment provider list. */
		void getNotifyURL();

		/** The payment ways offered (icon, title, info). */
		List<Map<String, Object>> getPay();

		/** Creates the order; zffs 4 Alipay, 5 WeChat Pay. */
		void createOrder(String yhzh, List<Dd_order_item> listDdOrderItem, double sfje, short zffs, String memo);

		void cancleOrder(String orderId);
	}
}
