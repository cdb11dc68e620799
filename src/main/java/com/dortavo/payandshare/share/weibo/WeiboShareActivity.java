/*
 * Shares the ShareEntity passed in the intent extras to Weibo as a webpage card. onCreate reads
 * the entity, creates and registers the Weibo share API, records whether the Weibo app is
 * installed and builds the authorization info. It then starts sendMultiMessage, which hands a
 * partly filled WebpageObject to an AsyncTask that loads the thumbnail off the main thread.
 * onPostExecute finishes the message and sends it, either straight to the app or through the
 * authorizing sendRequest overload. Results come back through onNewIntent and handleWeiboResponse
 * into onResponse, which shows a toast and closes the activity.
 */
package com.dortavo.payandshare.share.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dortavo.payandshare.R;
import com.dortavo.payandshare.common.BitmapUtil;
import com.dortavo.payandshare.common.Utils;
import com.dortavo.payandshare.share.Constants;
import com.dortavo.payandshare.share.ShareEntity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import eb.android.DialogUtils;

import java.net.URL;

@SuppressLint("ShowToast")
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response{
	
	
	/** 微博分享的接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Set once in onCreate and read only in onPostExecute, where it picks between the plain and
	 * the authorizing sendRequest.
	 */
	private boolean isInstalledWeibo = false;
	public static SsoHandler  mSsoHandler;
	private AuthInfo authInfo;
	/**
	 * Starts empty and is never reassigned here; it is passed as the existing token to the
	 * authorizing sendRequest.
	 */
	private String token = "";
	/**
	 * Assigned in onPostExecute; AuthListener.onComplete resends this field, so it depends on that
	 * assignment having happened first.
	 */
	private SendMultiMessageToWeiboRequest request;
	private ShareEntity shareEntity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		// The extras must hold a serializable ShareEntity under "shareEntity"; its Weibo app id is
		// read on the next line.
		shareEntity = (ShareEntity) this.getIntent().getExtras().getSerializable("shareEntity");
		//创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(WeiboShareActivity.this, shareEntity.getWbAppId());
		//注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		//为SSO授权界面创建授权信息实例
		authInfo	= new AuthInfo(this, Constants.getInstance().APP_KEY, "http://sns.whalecloud.com", "email,direct_messages_read,"
				+ "direct_messages_write," + "friendships_groups_read,friendships_groups_write," + "statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");
		// Runs last because the background task's onPostExecute uses both mWeiboShareAPI and
		// authInfo.
		sendMultiMessage();
	}
	
	@SuppressLint("ShowToast")
	class DownImageByWeibo extends AsyncTask<String, String, Bitmap>{
		private WebpageObject mediaObject;
		private String pageUrl;
		public DownImageByWeibo(String pageUrl,WebpageObject mediaObject){
			this.pageUrl = pageUrl;
			this.mediaObject = mediaObject;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			String imgurl = params[0];
			Bitmap bitmap = null;
			// With no image URL, the entity's logo drawable is used. Otherwise the stream is
			// decoded through BitmapUtil with the arguments 65 and 65.
			if(Utils.isEmpty(imgurl)){
				BitmapDrawable	bd = (BitmapDrawable) getResources().getDrawable(shareEntity.getDrawableLogo());
				bitmap = bd.getBitmap();
			}else{
				try {
					bitmap = BitmapUtil.getBitmapFromStream(new URL(imgurl).openStream(),65,65);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			mediaObject.setThumbImage(bitmap);
			mediaObject.actionUrl = pageUrl;
			mediaObject.defaultText = "资讯分享：";
			// 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.mediaObject = mediaObject;
			// 初始化从第三方到微博的消息请求
			request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds, as a string, tags this request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			if(isInstalledWeibo){
				mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);
			}else{
				// Without the Weibo app, the request goes through the overload that takes authInfo
				// and the token. A completed authorization stores the parsed token through
				// AccessTokenKeeper. Cancel and error callbacks do nothing.
				mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request, authInfo, token, new WeiboAuthListener(){
					@Override
					public void onWeiboException(WeiboException e) {}
					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					    AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this, newToken);
					    Toast.makeText(WeiboShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onCancel() {}
					});
			}
		}	
	}
	/**
	 * Gives each share a fresh GUID as its identify value. The page URL is not set here; it is
	 * handed to the task, which sets it as actionUrl only after the image step.
	 */
	private void getWebpageObj(String title,String description,String url){
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;
		DownImageByWeibo imgWeibo = new DownImageByWeibo(url, mediaObject);
		String imgUrl = shareEntity.getType_img();
		imgWeibo.execute(imgUrl);
	}
	
	public void sendMultiMessage() {
		// A missing entity or empty title closes the activity without sharing.
		if(shareEntity == null || Utils.isEmpty(shareEntity.getTitle())){
			finish();
			return;
		}
		// The short title becomes the card's description.
		getWebpageObj(shareEntity.getTitle(),shareEntity.getShort_title(),shareEntity.getUrl());
	}
	/**
	 * 收微博终端发送过来的请求消息
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This activity is the response handler, so results reach onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	/**
	 * 接收微客户端博请求的数据
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error codes other than these three show no toast, but the activity still closes.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}
	

	/**
	 * Parses the token from the auth bundle. Only a valid session is saved, after which the stored
	 * request is sent again. Cancel and error only write a log line.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this, accessToken);
				mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);
				Toast.makeText(WeiboShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onCancel() {
			DialogUtils.showILog("push", "微博取消:");
		}
		@Override
		public void onWeiboException(WeiboException e) {
			DialogUtils.showILog("push", "微博异常:" + e.getLocalizedMessage());
		}
	}
}
