/*
 * Builds a five-entry share menu and sends a ShareEntity to WeChat or QQ. initPopGridview returns
 * a popup grid whose icons and labels come from two parallel arrays, and the caller's click
 * listener decides which share method runs. The constructor registers the WeChat API and creates
 * the Tencent instance, which is kept in a static field shared by every instance. wechatShare
 * downloads a thumbnail in a DownImage task and sends the WeChat request when the download
 * finishes. shareToQQ and shareToQzone build a parameter Bundle and hand it to doShareToQQ, which
 * runs the Tencent call on the main thread.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.yxx.android.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareUntils {
	/**
	 * Static, so each constructor call replaces it, and doShareToQQ on any instance uses whichever
	 * Tencent instance was created last.
	 */
	public static Tencent mTencent;
	public ShareEntity shareEntity; 
	private IWXAPI api;
	private  Activity activity;
	private int shareType = 1;
	
	/**
	 * Registration runs here so that api and mTencent are set before any share method can be
	 * called.
	 */
	public ShareUntils(Activity activity,ShareEntity shareEntity) {
		this.activity = activity;
		this.shareEntity = shareEntity;
		registerApi();
	}

	/**
	 * Not assigned by initPopGridview; each call returns its own menu to the caller.
	 */
	private static  PopupWindow popupWindow;
	
	/**
	 * Paired by index with names; getAdapter loops over images.length, so names must have at least
	 * as many entries or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] images={
		R.drawable.qq_icon,
		R.drawable.qzone_icon,
		R.drawable.icon_appwx_logo,
		R.drawable.wx_pyq_icon,
		R.drawable.weibo_icon
	};
	
	/**
	 * Grid positions 0 to 4 are QQ friend, QQ Zone, WeChat friend, WeChat Moments and Sina Weibo;
	 * the click listener receives this position.
	 */
	private static String[] names={
		"QQ好友","QQ空间","微信好友","微信朋友圈","新浪微博"
	};
	/**
	 * 初始化分享菜单
	 * @param activity  
	 * @param onItemClickListener 分享操作事件
	 * @return
	 */
	public static PopupWindow initPopGridview(Activity activity,AdapterView.OnItemClickListener onItemClickListener){
		// Inflated with a null parent, so the root's own layout params are not applied; the
		// popup's size comes from the PopupWindow constructor.
		View contentView = activity.getLayoutInflater().inflate(R.layout.pop_gridview_window, null);
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
		gridView.setAdapter(getAdapter(activity));
		gridView.setOnItemClickListener(onItemClickListener);
		
		PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// With a non-null background and focus, the popup can be dismissed by touching outside it
		// or pressing back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.setAnimationStyle(R.style.animation);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
		return popupWindow;
	}
	
	
	@SuppressWarnings( "deprecation")
	private static ListAdapter getAdapter(Activity activity){
		List<HashMap<String, Object>> data=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < images.length; i++) {
			// The keys "image" and "name" map, in the same order, to imageView and textView in the
			// SimpleAdapter call.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", images[i]);
			map.put("name", names[i]);
			data.add(map);
		}
		return new SimpleAdapter(activity, data, R.layout.pop_gridview_item, 
				new String[]{"image","name"}, new int[]{R.id.imageView,R.id.textView});
	}
	
	
	private  void registerApi(){
		// The same APP_ID is used to create and register the API; the resulting api sends the
		// request in DownImage.onPostExecute.
		api = WXAPIFactory.createWXAPI(activity, WXConstants.APP_ID);
		api.registerApp(WXConstants.APP_ID);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",activity);
	}
	
	/**
	 * 微信分享
	 * WXSceneSession  微信好友
	 * WXSceneTimeline  微信朋友圈
	 * @param flag 标志
	 */
	public void wechatShare(int  flag){
		// Without an entity, or with a title that Utils.isEmpty reports empty, nothing is sent.
		if(shareEntity != null &&  !Utils.isEmpty(shareEntity.getTitle())){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareEntity.getUrl();
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareEntity.getTitle();
			msg.description = shareEntity.getShort_title();
			// Sending is deferred until the thumbnail is fetched; for example, flag 0 later picks
			// the friend session and any other value picks Moments.
			DownImage img = new DownImage(flag,msg);
			String imgUrl = shareEntity.getType_img();
			img.execute(imgUrl);
		}
	}

	/**
	 * qq好友\qq 空间分享
	 * @param shareType
	 */
	public void shareToQQ(int shareType){
		if(shareEntity != null && !Utils.isEmpty(shareEntity.getTitle())){
			final Bundle params = new Bundle();
			// The same shareType also picks the API in doShareToQQ: 0 calls shareToQQ, 1 calls
			// shareToQzone, and any other value builds this Bundle but sends nothing.
			params.putInt("req_type", shareType);
			params.putString("title", shareEntity.getTitle());
			params.putString("summary", shareEntity.getShort_title());
			params.putString("targetUrl", shareEntity.getUrl());
			String imgUrl = shareEntity.getType_img();
			params.putString("imageUrl",imgUrl);
			params.putString("appName", "易学习");
			
			doShareToQQ(params,shareType);
		}
	}
	
	/**
	 * qq 空间分享
	 * @param shareType 0 qq  ,1 qq 空间
	 */
	
	public void shareToQzone(int shareType){
		if(shareEntity != null && !Utils.isEmpty(shareEntity.getTitle())){
				final Bundle params = new Bundle();
				// req_type here is always 1, while the shareType argument still decides which
				// Tencent method doShareToQQ calls.
				params.putInt("req_type", 1);
				params.putString("title", shareEntity.getTitle());
				params.putString("summary", shareEntity.getShort_title());
				params.putString("targetUrl", shareEntity.getUrl());
				ArrayList<String> imageUrls = new ArrayList<String>();
				String imgUrl = shareEntity.getType_img();
				imageUrls.add(imgUrl);
				// Qzone receives the image as a one-element list under "imageUrl", unlike the
				// single string used in shareToQQ.
				params.putStringArrayList("imageUrl", imageUrls);
				doShareToQQ(params,shareType);
		}
	}
	
	private void doShareToQQ(final Bundle params,final int shareType) {
		// Posting to the main handler makes the Tencent call run on the UI thread, whatever thread
		// the share method was called from.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					if(shareType == 0){
						mTencent.shareToQQ(activity, params, qqShareListener);
					}else if(shareType == 1){
						mTencent.shareToQzone(activity, params, qqShareListener);
					}
				}
			}
		});
	}
	
	/**
	 * Only a completed share gives feedback, a short toast; cancel and error are ignored.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}		
		@Override
		public void onError(UiError e) {	
		}		
		@Override
		public void onComplete(Object response) {
			DialogUtils.showShortToast(activity,"QQfenxiang");
		}
	};
	
	
	/**
	 * Fetches the thumbnail off the UI thread, then builds and sends the WeChat request on the UI
	 * thread in onPostExecute.
	 */
	class DownImage extends AsyncTask<String, String, Bitmap> {

		private int flag;
		private WXMediaMessage wxMsg;

		public DownImage(int flag, WXMediaMessage wxMsg) {
			this.flag = flag;
			this.wxMsg = wxMsg;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			String imgurl = params[0];
			// With no image URL, the app's logo drawable is used as the thumbnail.
			if (Utils.isEmpty(imgurl)) {
				BitmapDrawable bd = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.logo);
				bitmap = bd.getBitmap();
			} else {
				InputStream is = null;
				try {
					URL url = new URL(imgurl);
					is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					// The thumbnail is resized to 100 by 100; if opening, decoding or resizing
					// throws, the exception is only printed and onPostExecute still sends the
					// message with whatever bitmap was reached, possibly null.
					bitmap = PictureUtils.getBitmapResize(bitmap, 100, 100);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream is closed whether or not the download succeeded.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap thumb) {
			wxMsg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id for this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = wxMsg;
			// For example, wechatShare(0) targets WXSceneSession and wechatShare(1) targets
			// WXSceneTimeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}
	 
	
}
