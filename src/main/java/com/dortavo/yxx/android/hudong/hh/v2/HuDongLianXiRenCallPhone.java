/*
 * Lets the user pick one of a contact's phone numbers from a list. The chosen number is opened in
 * the dialer, or, when an SMS body was passed in, in a messaging app with that body prefilled.
 * onCreate reads the number array and the optional body from the launching intent, finds the
 * views, then binds an adapter that builds one clickable row per number.
 */
package com.dortavo.yxx.android.hudong.hh.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;

/**
 * 说明:拨打一个联系人的多个电话界面
 * 
 */
@SuppressLint("NewApi") public class HuDongLianXiRenCallPhone extends SwipeBackActivity {
	
	public View btnBack;
	public FrameLayout flTitle;
	public TextView tvTitle;
	public Button btnOk;
	
	/**
	 * Null or empty means a tap dials; any other text means a tap composes an SMS.
	 */
	private String smsBody = "";
	
	private ListView lvPhone;
	private String[] strarrayPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lianxiren_call_phone_select);
		
		initData();
		initView();
		initViewData();
	}
	
	private void initData() {
		// Requires the launching intent to carry extras with a "phonelist" String array;
		// "sms_body" may be absent, which leaves smsBody null.
		strarrayPhone = (String[]) getIntent().getExtras().get("phonelist");
		smsBody = (String) getIntent().getExtras().get("sms_body");
	}

	private void initView() {
		lvPhone = (ListView) this.findViewById(R.id.lv_phone_list);
		
		btnBack = this.findViewById(R.id.ib_top_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		tvTitle.setText("选择号码");
		btnOk = (Button) this.findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
	}

	private void initViewData() {
		phoneAdapter adapter = new phoneAdapter(strarrayPhone);
		lvPhone.setAdapter(adapter);
	}
	
	/**
	 * Builds one row per number, inflating a new view on every getView call without reusing
	 * convertView.
	 */
	class phoneAdapter extends BaseAdapter {
		
		private String[] phoneArray;
		
		public phoneAdapter(String[] phoneArray) {
			this.phoneArray = phoneArray;
		}

		@Override
		public int getCount() {
			return phoneArray.length;
		}

		@Override
		public Object getItem(int position) {
			return phoneArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(HuDongLianXiRenCallPhone.this).inflate(R.layout.lianxiren_call_phone_select_item, null);
			TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
			// Labels count from zero, e.g. the first number shows as "号码0：" followed by the
			// number.
			tvPhone.setText("号码" + position + "：" + strarrayPhone[position]);
			
			final String phoneNum = strarrayPhone[position];
			tvPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent;
					// without a message body dial the number, otherwise send it as SMS
					if (smsBody == null || "".equals(smsBody)) {
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
						// ACTION_DIAL only opens the dialer with the number filled in; no call is
						// placed until the user confirms.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
						// Messaging apps read the "sms_body" extra as the prefilled text.
						intent.putExtra("sms_body", smsBody);
					}
					startActivity(intent);
				}
			});
			
			return view;
		}
		
	}
}
