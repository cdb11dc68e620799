/*
 * Shows one contact's name, online status and remark. The contact comes from the intent extra
 * "friend", and the entry matched in IMFriendCache by zid and friendid is preferred, with the
 * passed object as the fallback. onCreate must find the views before filling them, so initView
 * runs before initViewData. Both buttons just leave through onBackPressed.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;

public class InfoPerson extends Activity {
	private IM_Friend friend = null;
	private IM_Friend friendOnline;
	private TextView tvName, tvZt, tvBz;
	private Button btnBack, btnSend;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_person);

		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		// The launching intent must carry extras; a missing "friend" key leaves friend null.
		friend = (IM_Friend) getIntent().getExtras().get("friend");
		if (friend != null) {
			friendOnline = IMFriendCache.cache.getFriendByZid(
					friend.getZid(), friend.getFriendid());
		}
		// If the cache has no match, the passed object is shown, and it may lack the latest online
		// state.
		if (friendOnline == null)
			friendOnline = friend;
	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.tv_info_person_name);
		tvZt = (TextView) findViewById(R.id.tv_info_person_zt);
		tvBz = (TextView) findViewById(R.id.tv_info_person_bz);
		btnBack = (Button) findViewById(R.id.login_reback_btn);
		btnSend = (Button) findViewById(R.id.btn_person_send_message);
	}

	private void initViewData() {
		// If no friend was passed, the text views keep their layout defaults.
		if (friendOnline != null) {
			tvName.setText(friendOnline.getXm());
			if (friendOnline.isOnline()) {
				tvZt.setText("[在线]");
				tvZt.setTextColor(getResources().getColor(
						R.color.green_lianxiren_zaixian));
			} else {
				tvZt.setText("[离线]");
				tvZt.setTextColor(Color.GRAY);
			}
			tvBz.setText(friendOnline.getBz());
		}
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The send button does the same as the back button and only returns to the previous
		// screen.
		btnSend.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
