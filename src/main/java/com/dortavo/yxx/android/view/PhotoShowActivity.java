/*
 * Shows one image in a zoomable TouchImageView under a custom title bar whose text is the "xth"
 * extra. onCreate reads the "url" and "xth" extras, wires the title buttons and then starts
 * ImageLoader.downloadImage. The resulting bytes are decoded and sent through myHandler, which
 * sets the bitmap on the view. A null download result leaves the view empty.
 */
package com.dortavo.yxx.android.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.controls.allutils.BitmapUtil;
import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.listener.IDownloadResult;
import com.android.controls.imageviews.TouchImageView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class PhotoShowActivity extends BaseActivity {
	private TouchImageView imageView;
	private String url;
	private TextView tvTitle;
	private String xth;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout top to be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_show_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.top);
		initView();
		// initData must run before initTitle, which shows xth as the title. The starting Intent
		// must carry extras containing "url" and "xth".
		initData();
		initTitle();
		initViewData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitle() {
		Button btn = (Button) findViewById(R.id.ib_top_back);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn = (Button) findViewById(R.id.btn_top_ok);
		// The OK button of the top layout is hidden; only the back button, which calls
		// onBackPressed, stays active.
		btn.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText(xth);
	}
	private void initData() {
		url = getIntent().getExtras().getString("url");
		xth = getIntent().getExtras().getString("xth");
	}
	private void initView(){
		imageView = (TouchImageView) findViewById(R.id.iv_photo_show_main);
	}
	private void initViewData(){
		ImageLoader.downloadImage(this, url, new IDownloadResult("") {
			
			@Override
			public void onResult(byte[] data) {
				if(data!=null)
				{
					Bitmap bitmap;
					try {
						bitmap = BitmapUtil.getBitmapFromBytes(data);
					} catch (OutOfMemoryError e) {
						// If decoding runs out of memory, the bundled nopicture drawable is shown
						// instead of the photo.
						BitmapDrawable bd= (BitmapDrawable) getResources().getDrawable(com.dortavo.im.android.R.drawable.nopicture);
						bitmap=bd.getBitmap();
					}
					// The view and the bitmap travel in a map under the "img" and "bitmap" keys,
					// with what = 1, for myHandler to unpack.
					Message msg = new Message();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("img", imageView);
					map.put("bitmap", bitmap);
					msg.obj = map;
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Created without a Looper argument on the thread that builds the activity, so handleMessage
	 * runs there and the view is updated on the UI thread whichever thread delivers the download
	 * result.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is not checked: every message is assumed to carry the map built in
			// initViewData.
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)msg.obj;
			TouchImageView img =  (TouchImageView)map.get("img");
			Bitmap bitmap = (Bitmap)map.get("bitmap");
			img.setImageBitmap(bitmap);
		}

	};
}
