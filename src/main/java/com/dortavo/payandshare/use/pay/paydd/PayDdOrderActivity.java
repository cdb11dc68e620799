/*
 * Payment screen for a course order. It shows the total, lists the payment methods from the
 * presenter with the first one preselected, and on Pay asks the presenter to create the order with
 * method code 5 for WeChat or 4 for Alipay. The presenter supplies each provider's config map
 * through setWxMap or setZfbMap after getNotifyURL. It later calls wxPay or zfbPay with the new
 * order id. Those methods add the amount and names to the map, save the order id in preferences
 * and start the provider's payment helper. The presenter then calls closeActivitys.
 */
package com.dortavo.payandshare.use.pay.paydd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.payandshare.R;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.PayOrderAdapter;
import com.dortavo.payandshare.use.pay.WxPay;
import com.dortavo.payandshare.use.pay.ZfbPay;
import com.dortavo.yxx.dd.model.Dd_order_item;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayDdOrderActivity extends Activity implements PayDdOrderContract.View{

	public static final int FIRST_PAY = 0;
	public static final int OTHER_PAY = 1;
	public static final String PAY_ACTION = "PaySuccessBroadcastReceiver";
	public static final int TYPE_ALL = 0;
	public static final int TYPE_SINGLE = 1;
	private TextView tvPayMoney;
	private ListView lvPayWay;
	private Button btnPay;
	private List<PayListViewSelected>  listSelected;
	private PayOrderAdapter adapter;
	private String totalMoney = "";
	private LinearLayout btnBack;
	/**
	 * Built during field initialization. Its constructor calls setPresenter on this activity,
	 * which is a no-op.
	 */
	private PayDdOrderPresenter mPresenter = new PayDdOrderPresenter(this,PayDdOrderRepository.getInstance());
	private List<Dd_order_item> tc;
	/**
	 * Both maps stay null until getNotifyURL returns a row for the provider; paying before that
	 * only shows an error toast.
	 */
	private Map<String, Object> wxMap;
	private Map<String, Object> zfbMap;
	/**
	 * Defaults that initData overwrites with the "mc" and "ms" extras; an absent extra gives null.
	 */
	private String mc = "易学习";
	private String ms = "课程套餐";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_make_order_main_module);
		// initView must come first, because initData writes to tvPayMoney and lvPayWay.
		initView();
		initData();
		mPresenter.getNotifyURL();
		initListener();
	}

	private void initView() {
		btnPay = (Button) findViewById(R.id.btn_pay_order);
		tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
		lvPayWay = (ListView) findViewById(R.id.lv_pay_way);
		btnBack = (LinearLayout) findViewById(R.id.ib_top_backs);
	}

	private void initData() {
		listSelected = new ArrayList<>();
		Bundle bundle = this.getIntent().getExtras();
		// The extras need "money", a serializable PayListViewSelected under "tc", "mc" and "ms".
		// The money string is later parsed with Double.valueOf, so a value like "99.00" works and
		// a non-numeric one throws.
		totalMoney = bundle.getString("money");
		PayListViewSelected seleted = (PayListViewSelected) bundle.getSerializable("tc");
		tvPayMoney.setText("￥" + totalMoney + "元");
		tc = seleted.getOrderItems();
		mc = bundle.getString("mc");
		ms = bundle.getString("ms");
		
		// getPay lists Alipay first, so Alipay starts selected.
		List<Map<String,Object>> listData = mPresenter.getPay();
		for(int i = 0;i < listData.size();i ++){
			PayListViewSelected lvSelected = new PayListViewSelected();
			if(i == 0){
				lvSelected.setSelected(true);
			}else{
				lvSelected.setSelected(false);
			}
			lvSelected.setPayOrderway(listData.get(i));
			listSelected.add(lvSelected);
		}
		adapter = new PayOrderAdapter(this,listSelected);
		lvPayWay.setAdapter(adapter);
	}

	private void initListener() {
		// 选择支付方式
		lvPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps exactly one entry selected: the clicked one becomes true and all others
				// false.
				for(int i = 0;i < listSelected.size(); i++){
					PayListViewSelected seleted = listSelected.get(i);
					if(i == position){
						seleted.setSelected(true);
					}else{
						seleted.setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// 立即支付
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the selected entry triggers an order. wx maps to code 5 and zfb to code 4,
				// each with an empty memo.
				for (PayListViewSelected selected : listSelected) {
					if (selected.isSelected()) {
						String payWay = selected.getPayOrderway().get("icon")
								.toString();
						if (payWay.equals("wx")) {
							mPresenter.createOrder(LoginUser.getUserid(), tc, Double.valueOf(totalMoney), (short) 5, "");
						} else if (payWay.equals("zfb")) {
							mPresenter.createOrder(LoginUser.getUserid(), tc, Double.valueOf(totalMoney), (short) 4, "");
						}
					}
				}
			}
		});
		//返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//返回
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	@Override
	public void showExceptionToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One preference file "order" keeps only the latest order id under "orderid", so each payment
	 * overwrites the previous one. getPreferenceOrder returns "" when none is saved.
	 */
	private void saveToPreference(String orderId) {
		SharedPreferences sharedPreferences = this.getSharedPreferences("order", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("orderid", orderId);
		editor.apply();
	}
	
	public static String getPreferenceOrder(Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("order", Context.MODE_PRIVATE);
		String orderId = sharedPreferences.getString("orderid", "");
		return orderId;
	}

	@Override
	public void zfbPay(String orderId) {
		//支付宝支付
		if(zfbMap == null){
			showExceptionToast("支付有异常");
		}else{
			// Writes into the map received from the presenter, so these values stay in that same
			// map object.
			zfbMap.put("money", totalMoney);
			zfbMap.put("mc", mc);
			zfbMap.put("ms", ms);
			saveToPreference(orderId);
			ZfbPay zfbPay = new ZfbPay(this, zfbMap, orderId);
			zfbPay.BookingZfbzf();
		}
	}

	@Override
	public void wxPay(String orderId) {
		//微信支付
		if(wxMap == null){
			showExceptionToast("支付有异常");
		}else{
			wxMap.put("money", totalMoney);
			wxMap.put("mc", mc);
			wxMap.put("ms", ms);
			saveToPreference(orderId);
			WxPay wxPay = new WxPay(this, wxMap, orderId);
			wxPay.BookingWxZf();
		}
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
	public void setPresenter(PayDdOrderContract.Presenter presenter) {
	}

	@Override
	public void closeActivitys() {
		finish();
	}
}
