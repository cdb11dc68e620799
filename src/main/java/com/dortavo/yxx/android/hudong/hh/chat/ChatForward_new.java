/*
 * The same forwarding screen as ChatForward, with two differences: onCreate also adds the activity
 * to IMApplication's lianXiRenActivity list, and onResume reads the launch extras again. The
 * extras reach the contacts fragment only as arguments built in addFragment, which runs once in
 * onCreate, so a later re-read updates the fields but not the fragment already created.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackFragmentActivity;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenFragment;

public class ChatForward_new extends SwipeBackFragmentActivity{
	private ImageView ibtnBack;
	private TextView tvCenter;
	private String path;
	private String fileName;
	private int hhType;
	private String type;
	private HuDongLianXiRenFragment Lxr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_forward_lianxiren);
		IMApplication.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
		addFragment();
		// This is a second application list, kept apart from the one addActivity fills.
		IMApplication.getInstance().lianXiRenActivity.add(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads getIntent again, which returns the intent that started the activity unless
		// setIntent replaced it.
		initData();
	}
	
	public void initView(){
		ibtnBack = (ImageView) findViewById(R.id.forward_back);
		tvCenter =(TextView) findViewById(R.id.forward_center);
	}
	
	public void initData(){
		// getExtras gives null when the intent carries no extras, so these reads require a launch
		// that supplies them.
		Bundle bundle = getIntent().getExtras();
		path = bundle.getString("path");
		hhType = bundle.getInt("hhType");
		type = bundle.getString("type");
		fileName = bundle.getString("fileName");		
	}
	
	public void initListener(){ 
	    ibtnBack.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    tvCenter.setText("转发");
	}
	
	public void addFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle b = new Bundle();
		hideFragments(ft);
		if (Lxr == null) {
			Lxr = new HuDongLianXiRenFragment();
			// The arguments copy the values that initData read just before this in onCreate.
			b.putInt("position", ChatActivity.POS);
			b.putString("path", path);
			b.putString("fileName", fileName);
			b.putString("type", type);
			Lxr.setArguments(b);
			ft.replace(R.id.fl_hudong_lianxiren, Lxr);
		} else {
			ft.show(Lxr);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}
	
	private void hideFragments(FragmentTransaction transaction) {
		if (Lxr != null) {
			transaction.hide(Lxr);
		}
	}
	
}
