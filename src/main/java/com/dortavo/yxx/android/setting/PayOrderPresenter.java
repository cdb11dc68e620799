/*
 * Presenter that turns repository callbacks into calls on the payment screen. getNotifyURL stores
 * each provider's app id in shared payment constants and passes the provider map to the view;
 * getPay returns the fixed list of methods; createOrder starts the matching payment with the new
 * order id and then closes the screen; cancleOrder reports its outcome by toast. Results come back
 * through the repository's callbacks.
 */
package com.dortavo.yxx.android.setting;

import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.pay.YxxPayConstants;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrderPresenter implements PayOrderContract.Presenter {

	private PayOrderContract.View mView;
	private PayOrderRepository mRepository;
	
	public PayOrderPresenter(PayOrderContract.View mView,PayOrderRepository mRepository) {
		this.mView = mView;
		this.mRepository = mRepository;
		// Registering with the view in the constructor means a non-null view must be passed.
		mView.setPresenter(this);
	}

	@Override
	public void start() {
	}
	
	@Override
	public void getNotifyURL() {
		mRepository.getNotifyURL(new DataSourceCallBack<List<Map<String, Object>>>() {
			
			@Override
			public void onSuccess(List<Map<String, Object>> result) {
				// Rows are matched by tgsbh; codes other than 4 and 5 are ignored. tgsbh must be
				// non-null and numeric, or parseInt throws.
				for (int i = 0; i < result.size(); i++) {
					Map<String, Object> map = result.get(i);
					// 支付提供商编号（4：支付宝，5：微信支付）
					if (Integer.parseInt((map.get("tgsbh").toString())) == 4) {
						ZfbConstants.setSELLER(map.get("app_id").toString());
						mView.setZfbMap(map);
					} else if (Integer.parseInt((map.get("tgsbh").toString())) == 5) {
						// The returned instance is discarded; WX_APP_ID is assigned directly as a
						// static field.
						YxxPayConstants.getInstance();
						YxxPayConstants.WX_APP_ID = map.get("app_id").toString();
						mView.setWxMap(map);
					}
				}
			}
			
			@Override
			public void onFail(Exception e) {
				mView.showExceptionToast("支付有异常");
			}
		});
	}

	@Override
	public List<Map<String, Object>> getPay() {
		// Alipay is added first, and the activity preselects row 0, so it becomes the default
		// choice.
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

		Map<String, Object> maps = new HashMap<String, Object>();

		maps.put("icon", "zfb");
		maps.put("title", "支付宝支付");
		maps.put("info", "推荐已安装支付宝钱包的用户使用");

		listData.add(maps);

		Map<String, Object> maps1 = new HashMap<String, Object>();

		maps1.put("icon", "wx");
		maps1.put("title", "微信支付");
		maps1.put("info", "推荐已安装微信客户端的用户使用");

		listData.add(maps1);

		return listData;
	}

	@Override
	public void createOrder(Dy_tc tc, String ksh, final short zffs, String memo) {
		mRepository.createOrder(tc,ksh,zffs,memo,new DataSourceCallBack<String>() {

			@Override
			public void onSuccess(String orderId) {
				if (zffs == 5) {
					mView.wxPay(orderId);
				} else if (zffs == 4) {
					mView.zfbPay(orderId);
				}
				// Runs after any successful order, even for a code other than 4 or 5 that starts
				// no payment.
				mView.closeActivitys();
			}

			@Override
			public void onFail(Exception e) {
				mView.showExceptionToast("生成订单失败,请重新支付");
			}
		});

	}

	@Override
	public void cancleOrder(String orderId) {
		// Both outcomes are reported to the user by toast only.
		mRepository.cancelOrder(orderId,new DataSourceCallBack<Integer>() {
			
			@Override
			public void onSuccess(Integer result) {
				mView.showExceptionToast("取消订单成功");
			}
			
			@Override
			public void onFail(Exception e) {
				mView.showExceptionToast("取消订单失败");
			}
		});
	}

	
}
