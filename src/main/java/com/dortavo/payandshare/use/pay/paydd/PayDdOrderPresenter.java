/*
 * Connects the pay-order view to the repository. getNotifyURL loads each provider's config rows
 * and routes them by "tgsbh" code: 4 sets the Alipay seller id and the view's Alipay map, and 5
 * sets the WeChat app id and the view's WeChat map. createOrder asks the repository for a new
 * order id and forwards it to the view's matching pay method. getPay builds the fixed list of
 * methods, and cancleOrder only reports the outcome as a toast.
 */
package com.dortavo.payandshare.use.pay.paydd;

import com.dortavo.payandshare.common.DataSourceCallBack;
import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.payandshare.share.Constants;
import com.dortavo.yxx.dd.model.Dd_order_item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayDdOrderPresenter implements PayDdOrderContract.Presenter{

	private PayDdOrderContract.View mView;
	private PayDdOrderRepository mRepository;
	
	public PayDdOrderPresenter(PayDdOrderContract.View view,PayDdOrderRepository repository) {
		this.mView = view;
		this.mRepository = repository;
		// Registers itself with the view during construction.
		mView.setPresenter(this);
	}

	@Override
	public void start() {
		
	}
	
	@Override
	public void getNotifyURL() {
		mRepository.getNotifyURL(new DataSourceCallBack<List<Map<String, Object>>>() {
			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(List<Map<String, Object>> result) {
				// A null or empty result leaves both maps unset, so later payments show the error
				// toast.
				if( result == null || result.size() <= 0){
					mView.showExceptionToast("支付有异常");
					return;
				}
				for(int i = 0; i < result.size(); i++){
					Map<String, Object> map = result.get(i);
					if(map == null){
						mView.showExceptionToast("支付有异常");
						// A null row stops the loop; rows before it keep their effect and rows
						// after it are skipped.
						break;
					}else if(Integer.parseInt(map.get("tgsbh").toString()) == 4){
						ZfbConstants.setSELLER(map.get("app_id").toString());
						mView.setZfbMap(map);
					}else if(Integer.parseInt(map.get("tgsbh").toString()) == 5){
						((Constants)Constants.getInstance()).WX_APP_ID = map.get("app_id").toString();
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
	public List<Map<String, Object>> getPay(){
		// Alipay comes first, then WeChat; the icon, title and info keys are what PayOrderAdapter
		// reads.
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		Map<String,Object> maps = new HashMap<String,Object>();
		maps.put("icon", "zfb");
		maps.put("title", "支付宝支付");
		maps.put("info", "推荐已安装支付宝钱包的用户使用");
		listData.add(maps);
		Map<String,Object> maps1 = new HashMap<String,Object>();
		maps1.put("icon", "wx");
		maps1.put("title", "微信支付");
		maps1.put("info", "推荐已安装微信客户端的用户使用");
		listData.add(maps1);
		return listData;
	}

	@Override
	public void createOrder(String yhzh, List<Dd_order_item> listDdOrderItem,
			double sfje, short zffs, String memo) {
		mRepository.createOrder(yhzh, listDdOrderItem, sfje, zffs, memo, new DataSourceCallBack<String>() {
			@Override
			public void onSuccess(String orderId) {
				// Code 5 goes to wxPay and 4 to zfbPay, while any other code starts no payment.
				// The view is closed in every case once the order exists.
				if(zffs == 5){
					mView.wxPay(orderId);
				}else if(zffs == 4){
					mView.zfbPay(orderId);
				}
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
		// Success and failure both only show a toast.
		mRepository.cancelOrder(orderId, new DataSourceCallBack<Integer>() {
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
