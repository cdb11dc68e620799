/*
 * Wraps three background requests to TfbService that control access to a knowledge point: checking
 * the user's access state, recording a view or trial before opening the web page, and fetching the
 * unit price. Each request runs in a ProgressExecutor, whose execute() makes the network call and
 * whose doResult() acts on the answer. checkState chooses between the two purchase dialogs and a
 * direct open through gotoH5, and those dialogs read the price that getZsdDj stores in dj.
 */
package com.dortavo.yxx.android.dingyuedialog;

import android.content.Context;
import android.content.Intent;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.main.HtmlTfbActivity;
import com.dortavo.znpc2.student.tfb.service.TfbService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.Map;

public class PayDialogUtils {

	/**
	 * Shared cache for the unit price; -1 marks it as not loaded, and callers treat null and any
	 * negative value the same way.
	 */
	public static Double dj = -1D;

	/**
	 * 请求购买后台知识点状态
	 */
	public static void checkState(final Context context, final String zsdh,
			final String mc, final String url, final String kmh) {
		ProgressExecutor<Map<String, Object>> check = new ProgressExecutor<Map<String, Object>>(
				context, false, R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				String userId = LoginUser.getUserid();
				return ClientFactory.createService(TfbService.class)
						.getZsdAuthority(userId, zsdh);
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
			}

			@Override
			public void doResult(Map<String, Object> result) {
				// Both values are turned into text by concatenation, so a missing key becomes
				// "null". An unknown status therefore matches no case and no dialog is shown,
				// while a non-zero or missing left_to_trial selects the one-button dialog.
				String status = result.get("status") + "";
				String left_to_trial = result.get("left_to_trial") + "";
				switch (status) {
				// 0:不可查看; 1：可查看; 2:年父端已到期，可付费续看
				case "0":// 购买提示
					switch (left_to_trial) {
					case "0": // 付费资源
						GouMaiTiShiTwoButton.showDialog(context, "提示",
								"本资源属于付费资源，是否继续？", "一知识点=3元，包月套餐更优惠", zsdh, mc, url,
								kmh);
						break;
					default:// 免费资源
						GouMaiTiShiOneButton.showDialog(context, "提示",
								"知识点提升属于付费资源\n当前可免费" + left_to_trial + "次", zsdh,
								mc, url);
						break;
					}
					break;
				case "1":// 直接打开
					gotoH5(context, url, zsdh, false);
					break;
				case "2":// 学科套餐无效，弹出购买对话框
					GouMaiTiShiTwoButton.showDialog(context, "提示",
							"学科套餐已到期，是否付费继续？", "一知识点=3元，包月套餐更优惠", zsdh,
							mc, url, kmh);
					break;
				}
			}
		};
		check.start();
	}

	public static void gotoH5(final Context context, final String url,
			final String zsdh, final boolean isTry) {
		ProgressExecutor<Integer> h5 = new ProgressExecutor<Integer>(context,
				R.drawable.progress_bar_loading) {
			@Override
			public Integer execute() throws Exception {
				String userId = LoginUser.getUserid();
				// isTry chooses the trial call over the normal view call. In both cases a result
				// of 1 opens the page with the user's token and id, and any other value shows a
				// failure toast.
				return isTry ? ClientFactory.createService(TfbService.class)
						.trial(userId, zsdh) : ClientFactory.createService(
						TfbService.class).view(userId, zsdh);
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
			}

			@Override
			public void doResult(Integer result) {
				if (result == 1) {
					Intent intent = new Intent();
					intent.setClass(context, HtmlTfbActivity.class);
					intent.putExtra("isNoTitle", true);
					intent.putExtra("url", url);
					String token = LoginUser.user.getUser().getToken();
					intent.putExtra("token", token);
					intent.putExtra("title", "");
					intent.putExtra("userId", LoginUser.user.getUserid());
					context.startActivity(intent);
				} else {
					DialogUtils.showShortToast(context,
							"知识点打开失败，请重新尝试或联系管理员");
				}
			}
		};
		h5.start();
	}

	public static void getZsdDj(final Context context,
			final DataSourceCallBack<Double> callBack) {
		ProgressExecutor<Double> price = new ProgressExecutor<Double>(context,
				R.drawable.progress_bar_loading) {
			@Override
			public Double execute() throws Exception {
				return ClientFactory.createService(TfbService.class).getPrice();
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
			}

			@Override
			public void doResult(Double result) {
				// Only success reaches the callback; exceptions go to the base executor's handler,
				// and onFail is not called from here.
				callBack.onSuccess(result);
			}
		};
		price.start();
	}
}
