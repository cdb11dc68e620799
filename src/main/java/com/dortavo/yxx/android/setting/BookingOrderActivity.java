/*
 * Shows the packages returned by OrderService.getTcs(0) as a list, keeps one entry marked
 * selected, and shows that entry's computed price as the total. onCreate binds views, starts the
 * background load and attaches listeners. The load result builds listSelected, preselects the
 * first entry and installs a BookingOrderAdapter that shares the list. Item clicks move the
 * selection, and the order button forwards the selected entry and its rounded price to
 * PayDyOrderActivity. On resume, an application-wide pay-success flag sends the user to
 * MyOrderActivity instead.
 */
package com.dortavo.yxx.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.paydy.PayDyOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BookingOrderActivity extends BaseTopActivity{
	private ListView lvBooking;
	private TextView tvTotalMoeny;
	private Button btnMakeOrder;
	private BookingOrderAdapter adapter;
	/**
	 * Same list object the adapter renders, so flag changes made here appear after
	 * notifyDataSetChanged.
	 */
	private List<PayListViewSelected> listSelected;
	/**
	 * Price string of the selected entry as produced by getMoney, used both for the label and for
	 * the order extras.
	 */
	private String totalMoney;
	private Button btnBack;
	/**
	 * Entry currently flagged selected; it stays null until data arrives, or for good if the
	 * fetched list is empty, which the order button checks.
	 */
	private PayListViewSelected selectedTrue;
	private Button tvInTroduce;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_booking_main);
		initView();
		initData();
		initListener();
	}
	   @Override
	   protected void onResume() {
	    	super.onResume();
	    	// The flag is cleared before navigating so it is consumed only once; otherwise a later
	    	// instance of this screen would redirect again.
	    	if(ZnpcApplication.getInstance().isPaySuccess()){
	    		ZnpcApplication.getInstance().setPaySuccess(false);
	    		Intent intent = new Intent();
	    		intent.setClass(BookingOrderActivity.this, MyOrderActivity.class);
	    		startActivity(intent);
	    		finish();
	    	}
	    }
	private void initView(){
		lvBooking  = (ListView)findViewById(R.id.lv_booking_tc);
		tvTotalMoeny  = (TextView)findViewById(R.id.tv_total_money);
		btnMakeOrder = (Button)findViewById(R.id.btn_make_order);
		btnBack = (Button)findViewById(R.id.ib_top_back);
		tvInTroduce = (Button)findViewById(R.id.tv_introduce_tc);
		((TextView)findViewById(R.id.tv_top_title)).setText("订阅套餐");
		
	}
	
	private void initData(){
		ProgressExecutor<List<Dy_tc>> getTc = new ProgressExecutor<List<Dy_tc>>(this,R.drawable.progress_bar_loading){

			@Override
			public List<Dy_tc> execute() throws Exception {
				OrderService orderService = ClientFactory.createService(OrderService.class);
				List<Dy_tc> listTc = orderService.getTcs(0);
				return listTc;
			}
			@Override
			public void doResult(List<Dy_tc> tcs){
				// Index 0 is preselected and its price shown, so an order can be placed without a
				// click; an empty result leaves selectedTrue null and the label unchanged.
				listSelected = new ArrayList<PayListViewSelected>();
			    for(int i=0;i<tcs.size();i++){
			    	Dy_tc tc = tcs.get(i);
			    	PayListViewSelected lvSelected = new PayListViewSelected();
			    	if(i == 0){
			    	    lvSelected.setSelected(true);
			    	    totalMoney = getMoney(tc);
			    	    tvTotalMoeny.setText("￥"+totalMoney+"元");
			    	}else{
			    		lvSelected.setSelected(false);
			    	}
			    	lvSelected.setDytc(tc);
			    	if(i==0){
			    		selectedTrue = lvSelected;
			    	}
			    	listSelected.add(lvSelected);
			    }
			    adapter = new BookingOrderAdapter(BookingOrderActivity.this, listSelected);
			    lvBooking.setAdapter(adapter);
			}
			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				Toast.makeText(BookingOrderActivity.this, "出错了，请重新再试", Toast.LENGTH_SHORT).show();
			}
			
		};
		getTc.start();
	}
	
	
	
	
	private void initListener(){
		lvBooking.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes listSelected directly because the adapter renders the same list
				// in the same order.
				PayListViewSelected seleteds = listSelected.get(position);
				Dy_tc tc = seleteds.getDytc();
				totalMoney = getMoney(tc);
	    	    tvTotalMoeny.setText("￥"+totalMoney+"元");
	    	    
				// Clears every other flag so only the clicked entry stays selected;
				// notifyDataSetChanged then redraws the check boxes.
				for(int i=0;i<listSelected.size();i++){
					PayListViewSelected seleted = listSelected.get(i);
					if(i == position){
						selectedTrue = seleted;
						seleted.setSelected(true);
					}else{
						seleted.setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
		});
		btnMakeOrder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(selectedTrue == null){
					Toast.makeText(BookingOrderActivity.this, "请先选择套餐", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(BookingOrderActivity.this, PayDyOrderActivity.class);
					Bundle bundle = new Bundle();
					// The extras carry the whole selected wrapper plus the already rounded price
					// string, so the price sent is exactly the text shown on screen.
					bundle.putSerializable("tc", selectedTrue);
					bundle.putString("money", totalMoney);
					bundle.putString("mc", selectedTrue.getDytc().getMc());
					bundle.putString("ms", selectedTrue.getDytc().getMs());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
			
		});
		
		/**
		 * 返回
		 */
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		/**
		 * 图文介绍
		 */
		tvInTroduce.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent  =new Intent();
				intent.setClass(BookingOrderActivity.this, ShowOrderImgActivity.class);
				startActivity(intent);
			}});
	}
		
		
		
		/**
		 * With getTczk() present the price is getZkl() times getJg(), otherwise getJg() alone; for
		 * example 0.8 and 25.0 give 20.0, returned as "20.0".
		 */
		private String getMoney(Dy_tc tc){
			String totalMoney;
			if(tc.getTczk()!=null){
        	    totalMoney = m2(tc.getTczk().getZkl()*tc.getJg());
        	}else{
        		totalMoney = m2(tc.getJg());
        	}
			return totalMoney;
		}
		
		/**
		 * Rounds half-up to two decimals through BigDecimal, then returns the double's
		 * String.valueOf form, so trailing zeros drop: 19.9 gives "19.9" and 25 gives "25.0", not
		 * "19.90" or "25.00".
		 */
		public String m2(Double price){
			BigDecimal b = new BigDecimal(price.doubleValue());  
			double f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.valueOf(f1);
		}
	}
