/*
 * Shows a purchase prompt with cancel, pay-for-this-item and go-to-plan choices, and keeps every
 * argument and view in static fields that the click listeners read later. showDialog stores its
 * arguments and makes sure the shared unit price in PayDialogUtils.dj is either loaded or being
 * fetched. It then builds the dialog and runs initView, initListener and initData in that order,
 * because the last two use the views that the first one looks up. The item-purchase button turns
 * the price into a one-line order and opens the payment screen, and the other button opens the
 * subscription screen for the subject code. Because this state is static, a later showDialog call
 * replaces what the listeners of an earlier dialog see.
 */
package com.dortavo.yxx.android.dingyuedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.setting.tcdy.TcDyFragmentActivity;
import com.dortavo.yxx.dd.model.Dd_order_item;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示购买提示信息，提供两个选项按钮的dialog
 */
public class GouMaiTiShiTwoButton {
	private static String title;
	private static Dialog dlg;
	private static String messageBig;
	private static String messageSmall;
	private static Context context;
	private static TextView tvTitle;
	private static TextView tvMsgBig;
	private static TextView tvMsgSmall;
	private static TextView tvCancle;
	private static TextView tvPayOne;
	private static TextView tvPay;
	private static double price;
	private static String mkmh;
	private static String tfbUrl;
	private static String zsdh;
	private static String zsdMc;

	/**
	 * @des 显示提示
	 */
	public static void showDialog(Context ct, String tt, String msgBig,
			String msgSmall, String zsdhm, String mc, String url, String kmh) {
		context = ct;
		title = tt;
		messageBig = msgBig;
		messageSmall = msgSmall;
		zsdh = zsdhm;
		tfbUrl = url;
		mkmh = kmh;
		// A null or negative dj means the price is not known yet (it starts at -1), so an
		// asynchronous fetch is started; otherwise the cached value is used. The dialog opens at
		// once in both cases, so price may be filled in after the dialog is already visible.
		if (PayDialogUtils.dj == null || PayDialogUtils.dj < 0) {
			PayDialogUtils
					.getZsdDj(context, new DataSourceCallBack<Double>() {
						@Override
						public void onSuccess(Double result) {
							PayDialogUtils.dj = result;
							price = result;
						}

						// On failure dj keeps its old value, so the pay-one button goes on
						// ignoring taps until a later fetch succeeds.
						@Override
						public void onFail(Exception e) {
						}
					});
		} else {
			price = PayDialogUtils.dj;
		}
		zsdMc = mc;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dlg = builder.create();
		// The layout is set after show(), once the dialog window has been created, and it replaces
		// the dialog's default content.
		dlg.show();
		View v = View.inflate(context, R.layout.pay_toast_two_button, null);
		dlg.setContentView(v);
		dlg.setCanceledOnTouchOutside(false);// 点击屏幕其他地方不响应事件
		initView(v);
		initListener();
		initData();
	}

	private static void initView(View v) {
		tvTitle = (TextView) v.findViewById(R.id.tv_pay_toast_two_button_title);
		tvMsgBig = (TextView) v
				.findViewById(R.id.tv_pay_toast_two_button_msg_big);
		tvMsgSmall = (TextView) v
				.findViewById(R.id.tv_pay_toast_two_button_msg_small);
		tvCancle = (TextView) v.findViewById(R.id.tv_pay_cancle_dialog);
		tvPayOne = (TextView) v.findViewById(R.id.tv_pay_one_dialog);
		tvPay = (TextView) v.findViewById(R.id.tv_pay_dialog);
	}

	private static void initListener() {
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});

		tvPayOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The unit price is not known until the shared fetch succeeds; ignore the tap until then.
				if (PayDialogUtils.dj == null || PayDialogUtils.dj < 0) {
					return;
				}
				price = PayDialogUtils.dj;
				PayListViewSelected payListViewSelected = new PayListViewSelected();

				List<Dd_order_item> list = new ArrayList<>();
				// The order has a single item with quantity 1, so the unit price and the amount
				// paid are the same value; with dj = 3.0, dj and sfje are both 3.0 and money is
				// "3.0".
				Dd_order_item orderItem = new Dd_order_item();
				orderItem.setDj(price);
				orderItem.setSl(1);
				orderItem.setSfje(price);
				orderItem.setCatid("100001"); // 支付中心 知识点固定的那唯一编号
				orderItem.setProdid(zsdh);
				list.add(orderItem);
				payListViewSelected.setOrderItems(list);

				Intent intent = new Intent(context, PayDdOrderActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("tc", payListViewSelected);
				b.putString("money", String.valueOf(price)); // 这个价格是
																// 单个的 扣款金额
				b.putString("mc", zsdMc);
				b.putString("ms", "知识点：" + zsdMc);
				intent.putExtras(b);
				context.startActivity(intent);
				dlg.dismiss();
			}
		});
		tvPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, TcDyFragmentActivity.class);
				intent.putExtra("kmh", mkmh);
				context.startActivity(intent);
				dlg.dismiss();
			}
		});
	}

	private static void initData() {
		tvTitle.setText(title);
		tvMsgBig.setText(messageBig);
		tvMsgSmall.setText(messageSmall);
	}
}
