/*
 * Binds each Dy_order to a row showing the package description with its price, creation time,
 * validity end and status controls. The price is the package price times the discount, rounded to
 * two decimals by m2. Status 0 shows a pay button that opens PayDyOrderActivity and a cancel link
 * that calls OrderService.cancelOrder. Statuses 1 and 2 show fixed labels and clear the link's
 * listener. Rows are reused through ViewHolder.
 */
package com.dortavo.yxx.android.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.paydy.PayDyOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private List<Dy_order> myOrders;
	private Activity context;

	public MyOrderAdapter(Activity context, List<Dy_order> myOrders) {
		super();
		this.context = context;
		this.myOrders = myOrders;
	}

	@Override
	public int getCount() {
		return myOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when no reusable view is given; reused views bring their
		// holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_my_order_listview_item, null);
			holder.tvOderName = (TextView) convertView.findViewById(R.id.tv_order_name);
			holder.tvOrderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_cancel_status);
			holder.tvOrderValidity = (TextView) convertView.findViewById(R.id.tv_order_validity);
			holder.btnOrderStatus = (Button) convertView.findViewById(R.id.btn_order_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Dy_order order = myOrders.get(position);
		final int status = order.getZt();
		final Dy_tc tc = order.getTc();
		// A missing discount object means a factor of 1. Example: jg 100 and zkl 0.8 give 80.0.
		double discount = tc.getTczk() == null ? 1 : tc.getTczk().getZkl();
		double total = tc.getJg();

		// Example: 80.0 becomes "80.0" and 33.333 becomes "33.33"; the same string is shown and
		// passed on as "money".
		final String totalMoney = m2(discount * total);
		holder.tvOderName.setText(tc.getMs() + "\t\t \uFFE5" + totalMoney + "元");
		holder.tvOrderTime.setText(formatDate(order.getCjsj()));
		holder.tvOrderValidity.setText("套餐使用有效期至:" + formatDate2(order.getJssj()));
		// Listeners are set again on every bind, because a reused row may carry handlers for a
		// different order.
		if (status == 0) {
			holder.btnOrderStatus.setVisibility(View.VISIBLE);
			holder.btnOrderStatus.setText("去支付");
			holder.tvOrderStatus.setText("取消订阅");
			holder.btnOrderStatus.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(context, PayDyOrderActivity.class);
					PayListViewSelected payListViewSelected = new PayListViewSelected();
					payListViewSelected.setDytc(tc);
					payListViewSelected.setOrderId(order.getId());
					Bundle bundle = new Bundle();
					// The payment screen gets a PayListViewSelected holding the package and order
					// id under "tc", plus the price string, mc and ms.
					bundle.putSerializable("tc", payListViewSelected);
					bundle.putString("money", totalMoney);
					bundle.putString("mc", tc.getMc());
					bundle.putString("ms", tc.getMs());
					intent.putExtras(bundle);

					context.startActivity(intent);
					// Finishes the hosting activity once the payment screen is started.
					context.finish();
				}
			});

			holder.tvOrderStatus.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					ProgressExecutor<Integer> cancel = new ProgressExecutor<Integer>(null,
							R.drawable.progress_bar_loading) {

						@Override
						public Integer execute() throws Exception {
							OrderService service = ClientFactory.createService(OrderService.class);
							int result = service.cancelOrder(order.getId());
							return result;
						}

						@Override
						public void doResult(Integer result) {
							// A positive result means the order was cancelled; the row is removed
							// and the list redrawn.
							if (result > 0) {
								Toast.makeText(context, "订阅取消成功", Toast.LENGTH_SHORT).show();
								// Removes this row's order, whatever its current position, from
								// the same list the activity passed in.
								myOrders.remove(order);
								notifyDataSetChanged();
							} else {
								Toast.makeText(context, "订阅取消失败", Toast.LENGTH_SHORT).show();
							}
						}

					};
					cancel.start();
				}
			});

		} else if (status == 1) {
			// Hidden here because a reused row may still show the pay button from a status 0
			// order.
			holder.btnOrderStatus.setVisibility(View.GONE);
			holder.tvOrderStatus.setText("已经完成");
			// 复用的条目可能仍带着取消订阅的监听
			holder.tvOrderStatus.setOnClickListener(null);
		} else if (status == 2) {
			holder.btnOrderStatus.setVisibility(View.GONE);
			holder.tvOrderStatus.setText("订阅取消");
			holder.tvOrderStatus.setOnClickListener(null);
		}
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatDate(Timestamp time) {
		// A new formatter on each call, using the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(time);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatDate2(Timestamp time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(time);
	}

	/**
	 * BigDecimal rounds the exact binary value half up to two places; String.valueOf then drops
	 * trailing zeros, e.g. 12.50 prints as "12.5".
	 */
	public String m2(Double value) {
		BigDecimal b = new BigDecimal(value);
		double v = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(v);

	}

	/**
	 * Caches the row's views, attached to each row with setTag, so getView avoids repeated
	 * findViewById calls on reuse.
	 */
	class ViewHolder {
		TextView tvOderName;
		TextView tvOrderTime;
		TextView tvOrderValidity;
		TextView tvOrderStatus;
		Button btnOrderStatus;
	}
}
