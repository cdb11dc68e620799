/*
 * Shares to Weibo the ShareEntity passed in the launching Intent's extras. onCreate registers the
 * share API, records whether the Weibo app is installed, builds AuthInfo and starts the share at
 * once. sendMultiMessage builds a WebpageObject and starts DownImageByWeibo, which fetches a
 * thumbnail and then, on the UI thread, builds the request. If the Weibo app is installed the
 * request goes straight to it; otherwise it is sent with authInfo and token through the SDK's
 * authorization path. The Weibo client returns its result through onNewIntent, and onResponse
 * shows a toast and finishes the activity.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.dortavo.znpc.android.fx.weibo.AccessTokenKeeper;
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

import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.InputStream;
import java.net.URL;

public class WeiboShareActivity extends Activity  implements IWeiboHandler.Response {
		private IWeiboShareAPI  mWeiboShareAPI = null; 
		private ShareEntity shareEntity;
		/**
		 * Set once in onCreate; it decides which sendRequest path onPostExecute takes.
		 */
		private boolean isInstalledWeibo = false;
    	private AuthInfo authInfo; 	
    	public static SsoHandler mSsoHandler;
    	/**
    	 * Assigned only in DownImageByWeibo.onPostExecute, so it stays null until the thumbnail
    	 * task has finished.
    	 */
    	private SendMultiMessageToWeiboRequest request;
    	/**
    	 * Passed unchanged as the token argument of the non-installed send path; nothing in this
    	 * class reassigns it.
    	 */
    	private String token = "";

		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.blank);
			// The caller must put a serializable ShareEntity in the extras under "shareEntity";
			// getExtras() is dereferenced directly, so the Intent must carry extras.
			shareEntity = (ShareEntity) getIntent().getExtras().getSerializable("shareEntity");
	        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WbConstants.APP_KEY);   
	        // The app is registered before the install check and before any request is sent.
	        mWeiboShareAPI.registerApp();
	        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled(); 
	        mWeiboShareAPI.getWeiboAppSupportAPI();
	        authInfo = new AuthInfo(this, WbConstants.APP_KEY, WbConstants.REDIRECT_URL, WbConstants.SCOPE);  
	        // Sharing starts as soon as the activity is created, with no user action.
	        sendMultiMessage(); 
	    }
		
		
		 /**
		  * actionurl is set as actionUrl only after the thumbnail task finishes.
		  */
		 private void getWebpageObj(String title, String content, String actionurl) {
		         WebpageObject mediaObject = new WebpageObject();
		         // A fresh GUID gives each shared web page object its own identifier.
		         mediaObject.identify = Utility.generateGUID();
		         mediaObject.title = title;
		         mediaObject.description = "";
		         DownImageByWeibo imgWeibo = new  DownImageByWeibo(actionurl, mediaObject);
		         String imgUrl = shareEntity.getType_img();
		         imgWeibo.execute(new String[]{imgUrl});
		    }

		 
		  public void sendMultiMessage() {
		        if (shareEntity != null) {
                    // Without an entity or a non-empty title, no task is started and no request is
                    // sent.
                    if (!Utils.isEmpty(shareEntity.getTitle())) {
                        getWebpageObj(shareEntity.getTitle(),shareEntity.getShort_title(),shareEntity.getUrl());
                    }
		        }
		    }
		  
		  @Override
		  protected void onNewIntent(Intent intent) {
			    super.onNewIntent(intent);
			    // The Weibo client hands its result back through a new Intent to this activity;
			    // handleWeiboResponse turns it into an onResponse call.
			    mWeiboShareAPI.handleWeiboResponse(intent, this);
		  }

		@Override
		public void onResponse(BaseResponse baseResp) {
            // Error codes other than the three listed show no toast but still reach finish().
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(this, "错误", 2000).show();
                    break;
            }
			// The activity closes after any response.
			finish();
		}
		 
		class DownImageByWeibo extends AsyncTask<String, String, Bitmap> {
			private String actionUrl;
			private WebpageObject mediaObject;

			public DownImageByWeibo(String actionUrl, WebpageObject mediaObject) {
				this.actionUrl = actionUrl;
				this.mediaObject = mediaObject;
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				String imgurl = params[0];
				// With no image URL, the app's logo drawable becomes the thumbnail.
				if (Utils.isEmpty(imgurl)) {
					BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.logo);
					bitmap = bd.getBitmap();
				} else {
					try {
						URL url = new URL(imgurl);
						InputStream is = url.openStream();
						// The inner finally closes the stream even if decoding throws; the outer
						// catch then only prints the error and the bitmap stays null.
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
						// Weibo thumbnails are resized to 65 by 65.
						bitmap = PictureUtils.getBitmapResize(bitmap, 65, 65);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				mediaObject.setThumbImage(bitmap);
				mediaObject.actionUrl = actionUrl;
				mediaObject.defaultText = "试卷分享：";
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.mediaObject = mediaObject;
				request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds is the transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				// With the app installed, the request goes to the client. Otherwise the SDK
				// authorizes with authInfo and token, and on completion the returned token is
				// stored and a success toast is shown.
				if (isInstalledWeibo) {
					mWeiboShareAPI.sendRequest(WeiboShareActivity.this,  request);
				} else {
					mWeiboShareAPI.sendRequest(WeiboShareActivity.this,  request, authInfo, token, new WeiboAuthListener(){
							@Override
							public void onWeiboException(WeiboException arg0) {
							}
							@Override
							public void onComplete(Bundle bundle) {
								Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
								AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this, newToken);
								Toast.makeText(WeiboShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onCancel() {
							}
						});
				}
			}
		}
		
		
		/**
		 * Stores a new token and sends the pending request only when the parsed token reports a
		 * valid session; errors and cancellation are only logged.
		 */
		class AuthListener implements WeiboAuthListener {
			@Override
			public void onWeiboException(WeiboException e) {
				Log.i("push", "微博异常:"+e.getLocalizedMessage());
			}
			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				if (newToken.isSessionValid()) {
					AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this, newToken);
					mWeiboShareAPI .sendRequest(WeiboShareActivity.this, request);
					Toast.makeText(WeiboShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onCancel() {
				Log.i("push", "微博取消:");
			}
		}

}
