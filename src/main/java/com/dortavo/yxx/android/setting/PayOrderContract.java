/*
 * Pairs the payment screen's View and Presenter interfaces: the presenter loads provider settings
 * and creates or cancels orders, and the view receives settings, the new order id and the request
 * to close.
 */
package com.dortavo.yxx.android.setting;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.util.List;
import java.util.Map;

public class PayOrderContract {

	interface View extends BaseView<Presenter>{

		void closeActivitys();

		void setWxMap(Map<String, Object> wxMap);

		void setZfbMap(Map<String, Object> zfbMap);

		void showExceptionToast(String msg);

		void wxPay(String id);

		void zfbPay(String id);
		
	}

	interface Presenter extends BasePresenter{

		void cancleOrder(String id);

		/**
		 * The short picks the provider, 4 for Alipay and 5 for WeChat.
		 */
		void createOrder(Dy_tc tc, String loginUserid, short i, String string);

		void getNotifyURL();

		List<Map<String, Object>> getPay();

	}
	
}
