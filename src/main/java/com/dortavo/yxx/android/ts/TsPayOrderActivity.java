/*
 * Shows the amount to pay and a list of payment methods, then places an order on the server and
 * hands it to the matching payment helper. onCreate binds the views, starts initPay and sets the
 * listeners. initPay loads the payment providers in the background and only then calls initData,
 * so listSelected and adapter stay null until that load finishes. The pay button reads the
 * selected row and calls payWay, which creates the order (for OTHER_PAY, after cancelling the
 * earlier one) and starts the helper with the provider map kept from initPay.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.pay.WxPay;
import com.dortavo.yxx.android.pay.YxxPayConstants;
import com.dortavo.yxx.android.pay.ZfbPay;
import com.dortavo.yxx.android.setting.PayListViewSelected;
import com.dortavo.yxx.android.setting.PayOrderActivity;
import com.dortavo.yxx.android.setting.PayOrderAdapter;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsPayOrderActivity extends PayOrderActivity {
	private ListView lvPayWay;
	/**
	 * Provider rows from initPay: zfyMap holds the row with code 4 and wxMap the row with code 5,
	 * and either stays null if the server returns no such row.
	 */
	private Map<String, Object> zfyMap;
	private Map<String, Object> wxMap;
	private Button btnPay;
	private TextView tvPayMoney;
	private PayOrderAdapter adapter;
	/**
	 * One entry per shown payment method, in list order; its selected flag marks the chosen method
	 * and is what the pay button reads.
	 */
	private List<PayListViewSelected> listSelected;
	
	private Dy_tc tc;
	/**
	 * Values for the "type" extra: FIRST_PAY only creates an order, while OTHER_PAY first cancels
	 * the order named by sjid.
	 */
	public static final int FIRST_PAY = 0;
	public static final int OTHER_PAY = 1;
	private int type;
	/**
	 * Read from the extras only when type is OTHER_PAY; otherwise it stays null and is passed to
	 * payWay as is.
	 */
	private String sjid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_make_order_main);
		initView();
		initPay();
	    initListener();
	}
	
	/**
	 * Supplies the ksh argument of payWay; unlike initData, it does not switch to the student id
	 * when a student is logged in.
	 */
	public  String getUserId_2(){
		return LoginUser.getUserid();
	}
	
	private void initView() {
		btnPay = (Button) findViewById(R.id.btn_pay_order);
		tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
		lvPayWay = (ListView) findViewById(R.id.lv_pay_way);
		
	}
	
	/**
	 * Called from initPay's doResult after the provider maps are set, because whether the second
	 * row is added depends on wxMap.
	 */
	private void initData() {
		Bundle bundle=getIntent().getExtras(); 
		// The "money" extra must parse as a double, or Double.valueOf below throws.
		String totalMoney = bundle.getString("money");
		tvPayMoney.setText("￥"+totalMoney+"元");

		PayListViewSelected seleted = (PayListViewSelected)bundle.getSerializable("tc");
		tc =  seleted.getDytc();
		
		tc = new Dy_tc();
		tc.setId("");
		tc.setSxh(0);
		tc.setJg(Double.valueOf(totalMoney));
		tc.setZt((short) 1);
		tc.setCjsj(new Timestamp(new Date().getTime()));
		String userId ;
		// The creator id is the student's id when a student is logged in, and the user id
		// otherwise.
		if(LoginUser.isStudent()){
			userId = LoginUser.getStudent().getId();
		}else{
			userId = LoginUser.getUserid();
		}
		tc.setCrj(userId);
		
		type = bundle.getInt("type");
		if (type == OTHER_PAY) {
			sjid = bundle.getString("sjid");
		}
		
		listSelected = new ArrayList<PayListViewSelected>();
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("icon", "zfb");
		maps.put("title", "支付宝支付");
		maps.put("info", "推荐已安装支付宝钱包的用户使用");
		listData.add(maps);
	
	// The second row is added only if a code-5 provider was found and its app id is not "wx0000";
	// otherwise the list holds just the "zfb" row.
	if(wxMap != null && !wxMap.get("app_id").toString().equals("wx0000")){
		Map<String, Object> maps1 = new HashMap<String, Object>();
		maps1.put("icon", "wx");
		maps1.put("title", "微信支付");
		maps1.put("info", "推荐已安装微信客户端的用户使用");
		listData.add(maps1);
		}
		
		// The first row starts selected, so pressing pay without touching the list uses the "zfb"
		// method.
		for(int i = 0 ;i <listData.size();i++){
			PayListViewSelected lvSelected = new PayListViewSelected();
			if(i == 0){
				lvSelected.setSelected(true);
			}else{
				lvSelected.setSelected(false);
			}
			lvSelected.setPayOrderway(listData.get(i));
			listSelected.add(lvSelected);
		}
		adapter = new PayOrderAdapter(this, listSelected);
		lvPayWay.setAdapter(adapter);
	}

	private void initPay() {
		ProgressExecutor<List<Map<String, Object>>> getNotifyUrl = new ProgressExecutor<List<Map<String, Object>>>(
				null, R.drawable.progress_bar_loading) {
			@Override
			public List<Map<String, Object>> execute()
					throws Exception {
				// Providers are requested for module 2; each returned map needs "tgsbh" and
				// "app_id" values, since both are read with toString.
				List<Map<String, Object>> listProvider =  ClientFactory
						.createService(OrderService.class)
						.getPayProvider(Long.valueOf(2).shortValue());
				return listProvider;
			}

			@Override
			public void doResult(List<Map<String, Object>> t) {
				for (int i = 0; i < t.size(); i++) {
					final Map<String, Object> map = t.get(i);
					// Code 4 fills zfyMap and sets the seller id, and code 5 fills wxMap and the
					// app id constant; other codes are ignored, and a later row with the same code
					// replaces an earlier one.
					if (Integer.parseInt(map.get("tgsbh").toString()) == 4) {
						zfyMap = map;
						ZfbConstants.setSELLER(map.get("app_id").toString());
					} else if (Integer.parseInt(map.get("tgsbh").toString()) == 5) {
						wxMap = map;
						YxxPayConstants.getInstance().WX_APP_ID = map.get("app_id").toString();
					}
				}
				initData();
			}
		};
		getNotifyUrl.start();
	}
	

	private void initListener() {
		lvPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Keeps exactly one row selected: the tapped row is set, every other row is
				// cleared, and the adapter then redraws.
				for(int i = 0; i< listSelected.size(); i++){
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
		btnPay.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// listSelected is null until initData has run, so presses before the provider list
				// arrives do nothing.
				if(listSelected == null){
					return;
				}
				for(PayListViewSelected seleted : listSelected){
					if(seleted.isSelected()){
						// The row's "icon" value picks the provider code: "wx" sends 5 and "zfb"
						// sends 4 to payWay, while "qt" goes to PayMoreWay, which has an empty
						// body.
						String payWay = seleted.getPayOrderway().get("icon").toString();
						if(payWay.equals("wx")){
							payWay(getUserId_2(), Long.valueOf(5).shortValue(), "" ,sjid);
						}else if(payWay.equals("zfb")){
							payWay(getUserId_2(), Long.valueOf(4).shortValue(),"" ,sjid);
						}else if(payWay.equals("qt")){
							PayMoreWay();
						}
						continue;
					}
				}
			}
		});
		
		// btnBack is inherited from PayOrderActivity.
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();	
			}
		});
		
	}

	/**
	 * 其它支付
	 */
	public void PayMoreWay() {

	}
	

	/**
	 * Runs the order call off the main thread; an empty string from execute means failure and
	 * shows a retry toast, and a non-empty one is taken as the order id.
	 */
	private void payWay(final String ksh, final short zffs,final String memo,final String sjid) {
		ProgressExecutor<String> payWay = new ProgressExecutor<String>(this,R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				String result ="";
				OrderService orderService =  ClientFactory.createService(OrderService.class);
				if (type == FIRST_PAY) {
					result = orderService.createOrder(tc, ksh, zffs, memo);
				} else if (type == OTHER_PAY) {
					// For OTHER_PAY, a new order is created only if cancelling sjid returned at
					// least 1; a result of 0 or less returns "" and so leads to the failure toast.
					int t = orderService.cancelOrder(sjid);
					if (t <= 0) {
						return result;
					}
					
					result = orderService.createOrder(tc, ksh, zffs, memo);
				}
				Log.e("TEXT", "sjid:" + result);
				return result;
			}

			@Override
			public void doResult(String t) {
				if (Utils.isEmpty(t)) {
					Toast.makeText(TsPayOrderActivity.this, "支付失败，重新支付一次", Toast.LENGTH_SHORT).show();
				} else {
					
					// The provider code picks both the helper and the provider map from initPay,
					// and the activity then finishes whether or not the code matched.
					if(zffs == 5){
						WxPay(TsPayOrderActivity.this, tc, wxMap , t);
					}else if(zffs == 4){
						ZfbPay(TsPayOrderActivity.this, tc, zfyMap ,  t);
					}
					finish();
				}
			}
		};
		payWay.start();
	}
	
	/**
	 * Builds the helper from this activity, the package, the provider map and the order id, then
	 * starts it with BookingZfbzf.
	 */
	public void ZfbPay(TsPayOrderActivity PayOrderActivity,Dy_tc tc,Map<String, Object> zfbMap, String orderId){
		ZfbPay zfbPay = new ZfbPay(PayOrderActivity, tc, zfbMap, orderId);
		zfbPay.BookingZfbzf();
	}
	
	/**
	 * Works like ZfbPay but is used for code 5; its map parameter receives wxMap despite its name.
	 */
	public void WxPay(TsPayOrderActivity PayOrderActivity,Dy_tc tc,Map<String, Object> zfbMap, String orderId){
		WxPay wxPay = new WxPay(PayOrderActivity, tc, zfbMap, orderId);
		wxPay.BookingWxZf();
	}
	

	public static void zfbSuccess(){
	}
}
