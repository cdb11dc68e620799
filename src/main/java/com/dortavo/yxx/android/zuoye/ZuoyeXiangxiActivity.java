/*
 * Shows one Xxt_zy record picked by the "zyid" intent extra. The record is fetched through a
 * ProgressExecutor and bound into the title and content views. If it has a picture path, an image
 * URL is built with the current user's token, and tapping the image opens that URL in
 * PhotoShowActivity. A null result shows the "数据异常" toast and goes back.
 */
package com.dortavo.yxx.android.zuoye;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.znpc2.teacher.xxt.model.Xxt_zy;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtZyService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

public class ZuoyeXiangxiActivity extends BaseActivity {

	private TextView mTvTitle;//标题
	//作业内容
	private TextView mTvZyTitle,mTvZyNr;
	private SimpleDraweeView mImgNr;
	private String mZyId;//作业主键
	private String mUrl;//作业图片url
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoye_neirong);

		// The order is required: initData sets mZyId before initViewData queries with it, and
		// initView assigns the view fields that initViewData and initListener use.
		initData();
		initView();
		initViewData();
		initListener();
	}



	private void initData() {
		// getExtras returns null when the starting Intent has no extras, which makes this line
		// throw. A missing "zyid" key leaves mZyId null.
		mZyId = getIntent().getExtras().getString("zyid");
	}



	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mTvTitle.setText("作业详情");
		
		mTvZyTitle = (TextView) findViewById(R.id.tv_title);
		mTvZyNr = (TextView) findViewById(R.id.tv_nr);
		mImgNr = (SimpleDraweeView) findViewById(R.id.img_nr);
		
		((Button)findViewById(R.id.btn_jieshouqueren)).setVisibility(View.GONE);
		
		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZuoyeXiangxiActivity.this.onBackPressed();
			}
		});
	}
	private void initViewData() {

		// execute returns the record from the JsXxtZyService made by ClientFactory, and doResult
		// receives that return value.
		new ProgressExecutor<Xxt_zy>(this, R.drawable.progress_bar_loading) {

			@Override
			public Xxt_zy execute() throws Exception {
				return ClientFactory.createService(JsXxtZyService.class)
						.queryZyById(mZyId);
			}

			@Override
			public void doResult(Xxt_zy t) {
				if(null == t){
					DialogUtils.showShortToast(ZuoyeXiangxiActivity.this, "数据异常");
					ZuoyeXiangxiActivity.this.onBackPressed();
				}else{
					// Appending "" shows a null title as "null". The content below is instead
					// checked and falls back to an empty string.
					mTvZyTitle.setText(t.getBt()+"");
					String zynr = "";
					if(null != t.getNr()){
						zynr = t.getNr()+"";
					}
					mTvZyNr.setText(zynr);//作业内容
					// The picture path is appended to the app URL from the param provider and
					// wrapped with the login user's token by Utils.genSsoUrl. mUrl is set only
					// here.
					if(null != t.getPicUrl() && !t.getPicUrl().isEmpty()){
						mUrl = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()+t.getPicUrl(),
								ClientLoginUser.user.getUser().getToken());
						ImageLoader.loadImage(mImgNr,mUrl);
					}else{//隐藏图片
						// With no picture path, the image view is removed from the layout and mUrl
						// keeps its previous value, which is null on a fresh screen.
						mImgNr.setVisibility(View.GONE);
					}
				}

			}

		}.start();
	
	}


	private void initListener() {
		// mUrl is read when the image is tapped, not when the listener is set, so a tap before
		// doResult runs passes a null "url". xth is always "1".
		mImgNr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String xth= "1";
				Intent intent = new Intent();
				intent.putExtra("url", mUrl);
				intent.putExtra("xth", xth);
				intent.setClass(ZuoyeXiangxiActivity.this, PhotoShowActivity.class);
				startActivity(intent);
			}
		});
	}

}
