/*
 * Collects a user's invitation codes, one for a unit and one for a school and grade, by sending
 * the user to one of two child screens and closing once either child sends back a result intent.
 * The current unit code, the combined school code and the user's name are kept in fields. Those
 * fields are filled from launch extras, or from a service lookup when the intent carries
 * "fromGRZX". Each child screen gets the matching code and the name as extras.
 */
package com.albetra.fzjyb_android.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;
import com.dortavo.jeecms.service.ZcyqService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置邀请码
 */
public class SettingYaoQingMa extends Activity {
	private Button btnJumpOut;
	private LinearLayout llDanWei;
	private LinearLayout llXueXiao;
	/**
	 * Current unit code, forwarded as "yaoqingma" to the unit screen; null until an extra or the
	 * lookup sets it.
	 */
	private String danwei;
	private String xuexiao;
	/**
	 * Set only by the service lookup; otherwise the child screens receive a null "name".
	 */
	private String name;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_yaoqingma);
		initView();
		initListener();
		Intent intent = getIntent();
		// Only the key's presence matters; the lookup fills the fields when its result arrives,
		// not before this method returns.
		if(intent.hasExtra("fromGRZX")){
			getYaoQingMa();			
		}
		if(intent.hasExtra("danwei")){
			danwei = intent.getStringExtra("danwei");
			// A non-empty code relabels the skip button to 提交; the button still just closes the
			// screen either way.
			if(danwei==null||danwei.isEmpty()){
				
			}else{
				btnJumpOut.setText("提交");
			}
		}
		if(intent.hasExtra("xuexiao")){
			// Joins school and grade as "school,grade", e.g. "A" and "B" give "A,B". A missing
			// extra becomes the text "null", so the result always contains the comma and is never
			// empty here.
			xuexiao = intent.getStringExtra("xuexiao")+","+intent.getStringExtra("banji");
			if(xuexiao==null||xuexiao.isEmpty()){
				
			}else{
				btnJumpOut.setText("提交");
			}
		}
	}

	private final void initView() {
		findViewById(R.id.ib_top_back).setVisibility(View.GONE);
		btnJumpOut = (Button) this.findViewById(R.id.btn_top_ok);
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		btnJumpOut.setBackgroundColor(Color.parseColor("#00000000"));
		tvTitle.setText(R.string.sz_yqm);
		btnJumpOut.setText("跳过");
		
		llDanWei = (LinearLayout) this.findViewById(R.id.ll_setting_yaoqingma_danwei);
		llXueXiao = (LinearLayout) this.findViewById(R.id.ll_setting_yaoqingma_xuexiao);

	}

	private final void initListener() {
		btnJumpOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llDanWei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingYaoQingMa.this,SettingDanWeiYaoQingMa.class);
				intent.putExtra("yaoqingma", danwei);
				intent.putExtra("name", name);
				// Request code 1 for the unit screen and 2 for the school screen; onActivityResult
				// does not tell them apart.
				startActivityForResult(intent, 1);
			}
		});
		llXueXiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingYaoQingMa.this,SettingXueXiaoYaoQingMa.class);
				intent.putExtra("yaoqingma", xuexiao);
				intent.putExtra("name", name);
				startActivityForResult(intent, 2);
			}
		});

	}
	
	private final void getYaoQingMa() {
		// 获取已设置的邀请码信息
		new ProgressExecutor<String>(SettingYaoQingMa.this, false,
				R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				ZcyqService svc = ClientFactory.createService(ZcyqService.class);
				return svc.getInfo(LoginUser.getUserid());
			}
			@Override
			public void doException(Exception ex) {
				ex.printStackTrace();
			}
			@Override
			public void doResult(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					int rtn = jo.getInt("rtn");
					// Fields change only when rtn is 1; any other value, or a JSON error, leaves
					// the values taken from the extras.
					if(rtn==1){
						String dw = jo.getString("dw");
						String xx = jo.getString("xx");
						String nj = jo.getString("nj");
						String nm = jo.getString("name");
						danwei = dw;
						name = nm;
						// Same "school,grade" format as the launch-extra path.
						xuexiao = xx+","+nj;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent closes this screen too, whatever the request or result code; a child
		// that finishes without a result intent leaves this screen open.
		if(data!=null){
			finish();
		}
	}
	
	
}
