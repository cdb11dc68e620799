/*
 * Shows one homework item to a student and lets them confirm that they received it. onCreate binds
 * the views and reads the student number and the zyId, qrzt and xyqr extras, which set the confirm
 * button's visibility and enabled state. It then queries the item through
 * XsXxtZyService.queryZyById. The result fills the title, text and picture, and the built picture
 * URL is kept in url for the full-screen viewer. Pressing confirm calls XsXxtZyService.confirm
 * with the same student number and id, and closes the screen when it returns 1.
 */
package com.dortavo.yxx.android.zuoye;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.znpc2.student.xxt.service.XsXxtZyService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.Map;

/**
 * 作业确认接收
 */
public class QuerenjieshouAcitivity extends BaseActivity {

	private TextView tvTitle;//标题
	private TextView tvNr;//内容
	private SimpleDraweeView imgNr;//图片
	private Button btnJieshou;
	private String mKsh;//考生号
	private String mZyId;
	/**
	 * Receipt state from the caller; 0 means not yet confirmed and leaves the button enabled, any
	 * other value disables and greys it.
	 */
	private short qrzt;
	/**
	 * A value of 1 means this item asks for confirmation and shows the button; any other value
	 * hides it.
	 */
	private short xyqr;
	/**
	 * Full picture URL including the login token; it stays null when the item has no picture.
	 */
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoye_neirong);
		initView();
		initViewData();
		initListener();
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvNr = (TextView) findViewById(R.id.tv_nr);
		imgNr = (SimpleDraweeView) findViewById(R.id.img_nr);
		btnJieshou = (Button) findViewById(R.id.btn_jieshouqueren);
	}
	
	/**
	 * 初始化数据
	 */
	@SuppressLint("NewApi") 
	private void initViewData(){
		mKsh = ZnpcApplication.getKsh(this);
		mZyId = getIntent().getExtras().getString("zyId");
		// getShort returns 0 for a missing key, so without these extras the button is hidden (xyqr
		// 0) but enabled (qrzt 0).
		qrzt =  getIntent().getExtras().getShort("qrzt");
		xyqr =  getIntent().getExtras().getShort("xyqr");
		if(xyqr==1){
			btnJieshou.setVisibility(View.VISIBLE);
		}else{
			btnJieshou.setVisibility(View.GONE);
		}
		if(qrzt==0){
			btnJieshou.setEnabled(true);
		}else{
			btnJieshou.setEnabled(false);
			//禁用后背景置灰
			btnJieshou.setTextColor(getResources().getColor(R.color.wh));
			btnJieshou.setBackground(getResources().getDrawable(R.drawable.button_un_enabled));
		}
		ProgressExecutor<Map<String, Object>> queryZyById = new ProgressExecutor<Map<String, Object>>(
				this,R.drawable.loading) {

			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(XsXxtZyService.class)
						.queryZyById(mKsh, mZyId);
			}

			@Override
			public void doResult(Map<String, Object> t) {
				if (t == null) {
					DialogUtils.showShortToast(QuerenjieshouAcitivity.this, "无法查询作业确认情况");
				} else {
					// bt is read with toString and so must be present; nr and picUrl are optional.
					tvTitle.setText(t.get("bt").toString());
					if(t.get("nr")!=null){
						tvNr.setText(t.get("nr").toString());
					}
					if(t.get("picUrl")!=null){
						// The picture URL is the app base URL followed by picUrl, wrapped by
						// Utils.genSsoUrl with the current user's token.
						url = Utils.genSsoUrl(
								ParamProviderFactory.getParamProvider().getAppURL() + t.get("picUrl").toString()
								,ClientLoginUser.user.getUser().getToken());
						ImageLoader.loadImage(imgNr, url);
					}else{
						imgNr.setImageResource(R.drawable.loaderror_nodata);;
					}
				}
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(QuerenjieshouAcitivity.this, ex.getMessage());
			}
		};
		queryZyById.start();
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener(){
		imgNr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Besides null and empty, the literal text "null" is also treated as no picture.
				if(url==null||url.equals("null")||url.isEmpty()){
					DialogUtils.showShortToast(QuerenjieshouAcitivity.this, "这里没有图片哟");
				}else{
					// An xth of "1" tells PhotoShowActivity which screen opened it.
					String xth = "1";//从哪里来
					Intent intent  =  new Intent();
					intent.putExtra("url", url);
					intent.putExtra("xth", xth);
					intent.setClass(QuerenjieshouAcitivity.this, PhotoShowActivity.class);
					startActivity(intent);
				}
			}
		});

		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnJieshou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> pe = new ProgressExecutor<Integer>(
						QuerenjieshouAcitivity.this,R.drawable.loading) {

					@Override
					public Integer execute() throws Exception {
						return ClientFactory.createService(XsXxtZyService.class)
								.confirm(mKsh, mZyId);
					}

					@Override
					public void doResult(Integer t) {
						// Only 1 counts as confirmed and closes this screen; any other value keeps
						// it open so the student can retry.
						if(t==1){
							DialogUtils.showShortToast(QuerenjieshouAcitivity.this, "成功接收作业");
							finish();
						}else{
							DialogUtils.showShortToast(QuerenjieshouAcitivity.this, "接收作业失败");
						}
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(QuerenjieshouAcitivity.this, ex.getMessage());
					}
				};
				pe.start();
			}
		});
		
	}
}
