/*
 * Hosts a forwarding screen that reads path, type and hhType from the launching extras. It places
 * a HuDongLianXiRenFragment, given the path and type, into the fl_hudong_lianxiren container.
 * onCreate runs initView before initListener because the back handler and title need the views,
 * and runs initData before addFragment because the fragment arguments use path and type.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.hd.lxr.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.hd.lxr.HuDongQunzuFragment;

/**聊天消息转发
 *
 */
public class ChatForward extends BaseFragmentActivity {
	private ImageButton ibtnBack;
	private TextView tvCenter;
	private HuDongLianXiRenFragment Lxr;
	private HuDongQunzuFragment Qunzu;
	private int hhType;
	private String path;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_forward_lianxiren);
		initView();
		initData();
		initListener();
		addFragment();
	}
	
	public void initView(){
		ibtnBack = (ImageButton) findViewById(R.id.forward_back);
		tvCenter = (TextView) findViewById(R.id.forward_center);
	}
	
	public void initData(){
		Bundle bundle = getIntent().getExtras();
		path = bundle.getString("path");
		hhType = bundle.getInt("hhType");
		type = bundle.getString("type");
	}
	
	public void initListener(){
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCenter.setText("转发");
	}
	
	public void addFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle b = new Bundle();
		// Hides any fragment already created in this activity within the same transaction, so only
		// the one shown or replaced below stays visible.
		hideFragments(ft);
		// On the first call Lxr is null, so a new fragment is built with position 100, path and
		// type as arguments. Later calls just show the existing instance and keep its original
		// arguments.
		if (Lxr == null) {
			Lxr = new HuDongLianXiRenFragment();
			b.putInt("position", 100);
			b.putString("path", path);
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
		if (Lxr != null)
			transaction.hide(Lxr);
		if (Qunzu != null)
			transaction.hide(Qunzu);
	}
	
}
