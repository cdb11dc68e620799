/*
 * Builds a bottom popup panel that lists share targets and sends a web-page share to WeChat, QQ or
 * Qzone. The constructor runs fixed steps in order: it copies the entity's app ids into the
 * Constants singleton, registers the WeChat API and creates the Tencent instance from those ids,
 * fills the icon and name lists, inflates the popup, and shows it at once. Taps on grid items go
 * to ShareItemOnClickListener, which gets this instance and the popup. A WeChat share first loads
 * a thumbnail on a background AsyncTask, then sends the request from onPostExecute; QQ and Qzone
 * shares pass the image URL straight to the Tencent SDK.
 */
package com.dortavo.payandshare.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dortavo.payandshare.R;
import com.dortavo.payandshare.common.BitmapUtil;
import com.dortavo.payandshare.common.Utils;
import com.dortavo.payandshare.share.qq.BaseUIListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ShareUntils {

	//分享图标
	public static int[] mImages = {R.drawable.qq_icon, R.drawable.qzone_icon, R.drawable.wx_icon,
			R.drawable.wx_zone_icon, R.drawable.weibo_icon};
	//名称
	public static String[] mNames = { "QQ好友", "QQ空间", "微信好友", "微信朋友圈", "新浪微博", };

	/**
	 * Static and rebuilt by every getAdapter call, so the latest ShareUntils built decides what
	 * these hold for all instances.
	 */
	public static int[] mLastImages;
	public static String[] mLastNames;
	/* 腾讯QQ核心实现类 */
	public static Tencent mTencent;
	public ShareEntity mShareEntity;
	private int shareType = 1;
	private GridView gridView;
	private Activity activity;

	private PopupWindow mPopupWindow;
	private TextView tvShareTitle;

	private IWXAPI api;

	private View parent;
	/**
	 * The order matters: registerApi reads Constants APP_ID, which initAppID sets just before, and
	 * openPopWindow needs mPopupWindow from initPopGridview. Building an instance shows the popup
	 * right away, so parent must already be in a window.
	 */
	public ShareUntils(Activity activity,View parent, ShareEntity shareEntity) {
		this.activity = activity;
		mShareEntity = shareEntity;
		this.parent = parent;
		initAppID();
		registerApi();
		setImageAndText();
		initPopGridview(activity);
		openPopWindow(this.parent);
	}

	public void initAppID(){
		Constants.getInstance().APP_ID = mShareEntity.getQqAppId();
		Constants.getInstance().APP_KEY = mShareEntity.getWbAppId();
		Constants.getInstance().WX_APP_ID = mShareEntity.getWxAppId();
	}
	/**
	 * Hook for extra icons appended after the built-in five; null means none. If it returns an
	 * array, getShareTextData should return names of the same length, because getAdapter pairs
	 * them by index.
	 */
	public int[] getShareImgData() {
		return null;
	}

	public String[] getShareTextData() {
		return null;
	}

	public void setImageAndText() {
	}

	/**
	 * Returns a listener bound to the popup so a tap can act on it and on this ShareUntils.
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener(Activity activity,PopupWindow mPopupWindow,ShareEntity shareEntity, ShareUntils mShareUntils) {
		return new ShareItemOnClickListener(activity,mPopupWindow, mShareEntity, mShareUntils);
	}

	//打开底部弹窗
	public void openPopWindow(View parent) {
		 mPopupWindow.showAtLocation(parent, Gravity.BOTTOM,
		 0, 0);
	}

	/**
	 * Works only after initPopGridview has set tvShareTitle, which the constructor does.
	 */
	public void setShareTitle(String title) {
		tvShareTitle.setText(title);
	}

	//初始化gridview弹窗
	public PopupWindow initPopGridview(Activity context) {
		View contentView = context.getLayoutInflater().inflate(R.layout.share_pop_gridview_window, null);
		tvShareTitle = (TextView) contentView.findViewById(R.id.tv_share_name);
		gridView = (GridView) contentView.findViewById(R.id.gridView);
		gridView.setAdapter(getAdapter(context));

		mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable, with the input method settings below, lets the popup take key events and
		// resize when the soft keyboard opens.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.animation);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		gridView.setOnItemClickListener(getOnItemClickListener(context,mPopupWindow, mShareEntity, this));
		return mPopupWindow;
	}
	
	String[] concat(String[] a, String[] b)
	{
		// Result holds a then b: a of length 5 and b of length 2 give length 7, with b at indices
		// 5 and 6.
		String[] c= new String[a.length+b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
	int[] concats(int[] a, int[] b)
	{
		int[] c= new int[a.length+b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	public ListAdapter getAdapter(Activity context) {
		if (getShareImgData() != null) {
			mLastImages = concats(mImages,getShareImgData());
		} else {
			mLastImages = mImages;
		}

		if (getShareTextData() != null) {
			mLastNames = concat(mNames,getShareTextData());
		} else {
			mLastNames = mNames;
		}

		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The loop length comes from the images, and each name is read at the same index.
		for (int i = 0; i < mLastImages.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", mLastImages[i]);

			item.put("name", mLastNames[i]);

			data.add(item);
		}

		// Keys "image" and "name" map, in order, to the imageView and textView of each grid item.
		return new SimpleAdapter(context, data, R.layout.share_pop_gridview_item, new String[] { "image", "name" },
				new int[] { R.id.imageView, R.id.textView });
	}
	
	/*
	 * 1、初始化api
	 * 2、注册到微信
	 * 3、初始化QQ
	 */
	private void registerApi() {
		/*注册到微信*/
		api = WXAPIFactory.createWXAPI(activity, mShareEntity.getWxAppId());
		// Registered with the same WeChat app id used to create the API, so later sendReq calls go
		// out under that app.
		api.registerApp(mShareEntity.getWxAppId());
		/*注册到QQ*/
		mTencent = Tencent.createInstance(Constants.getInstance().APP_ID, activity);
	}
	
	/**
	 * 微信分享
	 * @param flag 0:分享给微信好友，其他:分享到朋友圈
	 */
	public void wechatShare(int flag){
		// With no entity or an empty title, nothing is sent and no task starts.
		if(mShareEntity != null && !Utils.isEmpty(mShareEntity.getTitle())){
		    WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = mShareEntity.getUrl();
		    //实例化微信多媒体消息
		    WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.title = mShareEntity.getTitle();
		    msg.description = mShareEntity.getShort_title();
		    DownImage img = new DownImage(flag,msg);
			String imgUrl = mShareEntity.getType_img();
			img.execute(imgUrl);
		}
	}
	
	
	class DownImage extends AsyncTask<String, String, Bitmap>{

		private int flag;   //flag 0: 微信分享  1：微信朋友圈分享
		private WXMediaMessage wxMsg;
		
		public DownImage(int flag,WXMediaMessage wxMsg){
			this.flag = flag;
			this.wxMsg = wxMsg;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imgurl = params[0];
			Bitmap bitmap = null;
			if(Utils.isEmpty(imgurl)){
				// With no image URL, the entity's logo drawable is used; the cast needs that
				// resource to be a bitmap drawable.
				BitmapDrawable bd=(BitmapDrawable) activity.getResources().getDrawable(mShareEntity.getDrawableLogo());
				bitmap = bd.getBitmap();
			}else{
				try {
					// Any failure while loading or decoding is only printed, so the bitmap stays
					// null and the share still goes out.
					bitmap = BitmapUtil.getBitmapFromStream(new URL(imgurl).openStream(),100,100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap thumb) {
			// Runs on the main thread after doInBackground; thumb may be null when loading failed.
			wxMsg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each request its own transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = wxMsg;
			// flag 0 sends to a chat session, and any other value posts to the timeline, so 1 and
			// 2 both give the timeline.
			req.scene = flag == 0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}
	
	public void shareToQQ(int shareType){
		if(mShareEntity != null && !Utils.isEmpty(mShareEntity.getTitle())){
			Bundle params = new Bundle();
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareEntity.getUrl());
			params.putString(QQShare.SHARE_TO_QQ_TITLE, mShareEntity.getTitle());
			// The image URL goes to the SDK as it is, with no download here, and the title is used
			// again as the summary.
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareEntity.getType_img());
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareEntity.getTitle());
			mTencent.shareToQQ(activity, params,new BaseUIListener(activity));
		}
	}
	

	
	public void shareToQzone(int shareType){
		if(mShareEntity != null && !Utils.isEmpty(mShareEntity.getTitle())){
			Bundle params = new Bundle();
			// Uses the same QQShare keys and values as shareToQQ, with shareToQzone as the target.
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareEntity.getUrl());
			params.putString(QQShare.SHARE_TO_QQ_TITLE, mShareEntity.getTitle());
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareEntity.getType_img());
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareEntity.getTitle());
			mTencent.shareToQzone(activity, params,new BaseUIListener(activity));
		}
	}
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if(shareType != 5){// 分享类型
			}
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	};

	private void doShareToQQ(final Bundle params, final int share_type) {
		
	}
}
