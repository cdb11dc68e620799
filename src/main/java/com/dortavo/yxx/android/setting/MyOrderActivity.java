/*
 * Lists the current user's orders. onCreate sets the layout and finds the title, list and back
 * views. MyOrder then starts a ProgressExecutor that fetches the orders through
 * OrderService.getOrders for LoginUser.getUserid(). Its doResult puts a MyOrderAdapter on
 * lvMyOrder. The back button finishes the activity.
 */
package com.dortavo.yxx.android.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.service.OrderService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.List;

public class MyOrderActivity extends BaseTopActivity {

	private ListView lvMyOrder;
	private MyOrderAdapter myOrderAdapter;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_my_order);
		initView();
		// Must follow initView, because doResult sets the adapter on lvMyOrder.
		MyOrder();
		initData();
		initListener();
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.tv_top_title);
		textView.setText("我的订阅");
		lvMyOrder = (ListView) findViewById(R.id.lv_my_order);
		btnBack = (Button) findViewById(R.id.ib_top_back);

	}

	/**
	 * Empty; the list data comes from MyOrder instead.
	 */
	private void initData() {
	}

	private void initListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				finish();
			}

		});

	}

	private void MyOrder() {
		ProgressExecutor<List<Dy_order>> myOrder = new ProgressExecutor<List<Dy_order>>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public List<Dy_order> execute() throws Exception {
				OrderService orderService = ClientFactory.createService(OrderService.class);
				List<Dy_order> myOrders = orderService.getOrders(LoginUser.getUserid());
				return myOrders;
			}

			@Override
			public void doResult(List<Dy_order> orders) {
				// The adapter keeps this list itself, so cancellations made in the adapter remove
				// entries from it.
				myOrderAdapter = new MyOrderAdapter(MyOrderActivity.this, orders);
				lvMyOrder.setAdapter(myOrderAdapter);
			}

		};
		myOrder.start();

	}
}
