/*
 * Screen that lets the user pick Alipay or WeChat Pay for a package and place the order. onCreate
 * shows the amount, builds the selectable rows from the presenter's fixed list of methods, and
 * asks the presenter to load provider settings, which arrive later through setZfbMap and setWxMap.
 * Pressing pay checks that the chosen method's settings have arrived, then asks the presenter to
 * create an order with provider code 4 or 5. On success the presenter calls zfbPay or wxPay with
 * the new order id and then closeActivitys, which finishes the screen.
 */
package com.dortavo.yxx.android.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.basetop.BaseActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.pay.WxPay;
import com.dortavo.yxx.android.pay.ZfbPay;
import com.dortavo.yxx.dy.model.Dy_tc;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 支付订单
 */
public class PayOrderActivity extends BaseActivity implements
		PayOrderContract.View {

	public static final int FIRST_PAY = 0;
	public static final int OTHER_PAY = 1;
	// 支付按钮
	private Button btnPay;
	// 支付金额
	private TextView tvPayMoney;
	private ListView lvPayWay;
	private PayOrderAdapter adapter;
	// 处理listview的选中状态
	private List<PayListViewSelected> listSelected;
	private Dy_tc tc;
	// 默认跳转方式
	private String flag = "";
	// 支付宝支付
	private Map<String, Object> zfbMap;
	// 微信的APP_id
	private Map<String, Object> wxMap;

	/**
	 * The constructor calls setPresenter on this view, which is empty, so this field is the only
	 * way the activity reaches the presenter.
	 */
	private PayOrderPresenter mPresenter = new PayOrderPresenter(this,
			PayOrderRepository.getInstance());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_make_order_main);
		// initView must run first because initData writes the amount into tvPayMoney and attaches
		// the adapter to lvPayWay.
		initView();
		initData();
		// The settings load asynchronously, so a pay click made before they arrive meets the
		// null-map check in onClick instead of paying.
		mPresenter.getNotifyURL();
		initListener();
	}

	private void initView() {
		btnPay = (Button) findViewById(R.id.btn_pay_order);
		tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
		lvPayWay = (ListView) findViewById(R.id.lv_pay_way);

		TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("在线支付");
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The extras must be present and hold a PayListViewSelected under "tc", otherwise getDytc
		// below throws a NullPointerException.
		flag = bundle.getString("flag");
		String totalMoney = bundle.getString("money");
		PayListViewSelected seleted = (PayListViewSelected) bundle
				.getSerializable("tc");

		tvPayMoney.setText("￥" + totalMoney + "元");
		tc = seleted.getDytc();

		listSelected = new ArrayList<PayListViewSelected>();

		List<Map<String, Object>> listData = mPresenter.getPay();
		// Row 0 starts selected so exactly one method is chosen; with getPay's order that is
		// Alipay.
		for (int i = 0; i < listData.size(); i++) {
			PayListViewSelected lvSelected = new PayListViewSelected();
			if (i == 0) {
				lvSelected.setSelected(true);
			} else {
				lvSelected.setSelected(false);
			}
			lvSelected.setPayOrderway(listData.get(i));
			listSelected.add(lvSelected);
		}

		adapter = new PayOrderAdapter(PayOrderActivity.this, listSelected);
		lvPayWay.setAdapter(adapter);
	}

	private void initListener() {
		lvPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Single choice is kept by setting every row's flag, true only at the clicked
				// position.
				for (int i = 0; i < listSelected.size(); i++) {
					PayListViewSelected seleted = listSelected.get(i);

					if (i == position) {
						seleted.setSelected(true);
					} else {
						seleted.setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The loop does not stop at the first match, but because only one row is ever
				// selected it creates at most one order.
				for (PayListViewSelected selected : listSelected) {
					if (selected.isSelected()) {
						String payWay = selected.getPayOrderway().get("icon")
								.toString();
						// A map stays null until getNotifyURL succeeds for that provider, so the
						// click shows a toast and starts another fetch instead.
						if ((payWay.equals("wx") && wxMap == null)
								|| (payWay.equals("zfb") && zfbMap == null)) {
							showExceptionToast("支付信息加载中，请稍后再试");
							mPresenter.getNotifyURL();
							return;
						}
						if (payWay.equals("wx")) {
							// Code 5 for WeChat and 4 for Alipay match the provider numbers the
							// presenter checks in tgsbh and in createOrder's callback.
							mPresenter.createOrder(tc,LoginUser.getUserid(), (short) 5, "");
						} else if (payWay.equals("zfb")) {
							mPresenter.createOrder(tc,LoginUser.getUserid(), (short) 4, "");
						}
					}
				}
			}
		});

	}
	
	@Override
	public void showExceptionToast(String msg) {
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setPresenter(PayOrderContract.Presenter presenter) {
		
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void zfbPay(String orderId) {
		// zfbMap is non-null here because the pay click refuses to create an Alipay order while it
		// is null.
		ZfbPay zfbPay = new ZfbPay(this, tc, zfbMap, orderId);
		zfbPay.BookingZfbzf();
	}

	@Override
	public void wxPay(String orderId) {
		WxPay wxPay = new WxPay(this, tc, wxMap, orderId);
		wxPay.BookingWxZf();
	}

	@Override
	public void setZfbMap(Map<String, Object> zfbMap) {
		this.zfbMap = zfbMap;
	}

	@Override
	public void setWxMap(Map<String, Object> wxMap) {
		this.wxMap = wxMap;
	}

	@Override
	public void closeActivitys() {
		closeActivity();
	}

}
