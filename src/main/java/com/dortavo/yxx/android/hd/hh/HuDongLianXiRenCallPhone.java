/*
 * Lists the phone numbers passed in the launching Intent and, on tap, opens an SMS composer or the
 * dialer for that number. onCreate runs initData, initView and initViewData in that order, because
 * the adapter needs both the array and the ListView. The sms_body extra picks the action for every
 * row.
 */
package com.dortavo.yxx.android.hd.hh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;

/**
 * 联系人，拨打电话
 */
@SuppressLint("NewApi")
public class HuDongLianXiRenCallPhone extends BaseActivity {
	private String[] strarrayPhone;
	private ListView lvPhone;
	private String smsBody = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lianxiren_call_phone_select);

		initData();
		initView();
		initViewData();
	}

	private void initData() {
		// getExtras() must be non-null and phonelist a String array. If phonelist is absent, the
		// array stays null and getCount throws a NullPointerException.
		strarrayPhone = (String[]) getIntent().getExtras().get("phonelist");
		smsBody = (String) getIntent().getExtras().get("sms_body");
	}

	private void initView() {
		lvPhone = (ListView) findViewById(R.id.lv_phone_list);
	}

	private void initViewData() {
		phoneAdapter adapter = new phoneAdapter(strarrayPhone);
		lvPhone.setAdapter(adapter);
	}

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

		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(HuDongLianXiRenCallPhone.this)
					.inflate(R.layout.lianxiren_call_phone_select_item, null);
			TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
			// Reads the activity's array rather than phoneArray; they are the same array, since
			// initViewData passes strarrayPhone in.
			tvPhone.setText(strarrayPhone[position]);
			final String phoneNum = strarrayPhone[position];
			tvPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;

					// 有短信内容时发短信，否则拨打电话
					if (smsBody != null && !"".equals(smsBody)) {
						// For number 123 with body "hi", this opens smsto:123 with the text
						// preloaded. With no body, it opens tel:123 with ACTION_DIAL, which shows
						// the dialer without placing the call.
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:" + phoneNum));
						intent.putExtra("sms_body", smsBody);
					} else {
						intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phoneNum));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}

					startActivity(intent);
				}
			});
			return view;
		}
	}

}
