/*
 * Shows one question's answer detail from intent extras. With type 0 the url extra is rendered as
 * HTML in a zoomable WebView. With type 1 it either shows the kgda and zdda answer text (dth "00")
 * or loads an image from a local path built from ksh, testh, kmh and xth. initData must run before
 * initView and initViewData, which read its fields.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.SFWebView;

import java.lang.ref.WeakReference;

public class XiaotiDtkQpActivity extends BaseActivity {
	private TextView edTitle;
	private ImageButton btBack;
	private SFWebView webViewDtk;
	private LinearLayout layoutDa;
	private TextView tvDa;
	private TextView tvBzda;
	private String url;
	private String kgda;
	private String zdda;
	private String dth;
	private int type;
	private String xth;
	private String kmh;
	private int testh;
	private String ksh;
	private ImageView imgPhoto;
	
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and its layout is set
		// afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xt_dtk_qp);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		
		initData();
		initView();
		initViewData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		type = bundle.getInt("type");
		xth = bundle.getString("xth");
		kmh = bundle.getString("kmh");
		testh = bundle.getInt("testh");
		ksh = bundle.getString("ksh");
		dth = bundle.getString("dth");
		kgda = bundle.getString("kgda");
		zdda = bundle.getString("zdda");
	}

	private void initView() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("题目" + xth);
		
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XiaotiDtkQpActivity.this.onBackPressed();
			}
		});
		
		webViewDtk = (SFWebView) findViewById(R.id.webview);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		// For type 0 the image is hidden and the WebView gets built-in zoom and a wide viewport;
		// any other type hides the WebView.
		if (type == 0) {
			imgPhoto.setVisibility(View.GONE);
			WebSettings ws = webViewDtk.getSettings();
			ws.setBuiltInZoomControls(true);
			ws.setSupportZoom(true); // 可以缩放
			ws.setUseWideViewPort(true);
		} else {
			webViewDtk.setVisibility(View.GONE);
		}
		tvDa = (TextView) findViewById(R.id.xsjz_dtk_xq_da);
		tvBzda = (TextView) findViewById(R.id.xsjz_dtk_xq_bzda);
		layoutDa = (LinearLayout) findViewById(R.id.layout_dtk_xq_da);
	}
	@SuppressLint("SdCardPath")
	private void initViewData() {
		if (type == 0) {
			// In type 0 the url extra holds the HTML markup itself, loaded inline with empty base
			// and history URLs.
			webViewDtk.loadDataWithBaseURL("", url, mimeType, encoding, "");
		} else if(type == 1) {
			Log.i("TAG", "type == 1");
			if (dth.equals("00")) {
				Log.i("TAG", "dth.equals(00)");
				imgPhoto.setVisibility(View.GONE);
				layoutDa.setVisibility(View.VISIBLE);
				tvDa.setText("作答：" + kgda);
				tvBzda.setText("标准答案：" + zdda);
			} else {
				Log.i("TAG", "!dth.equals(00)");
				// E.g. ksh "K1", testh 12, kmh "03", xth "5" gives
				// /mnt/sdcard/temp/eb/dtk/K1_12_03/5.jpg; a missing or undecodable file yields
				// null and an empty ImageView.
				String path = "/mnt/sdcard/temp/eb/dtk/" +ksh  + "_" + testh + "_" + kmh +"/" + xth + ".jpg"; 
				Bitmap bitmap = GetLocalBitmap(path);    
				imgPhoto.setVisibility(View.VISIBLE);
				imgPhoto.setImageBitmap(bitmap);
				if (imgPhoto != null) {
				}
				layoutDa.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * The first decodeFile pass, with inJustDecodeBounds set, only fills size fields in op and
	 * returns null. The second pass decodes pixels, and a non-null result is passed through
	 * Bitmap.createBitmap. Returns null when the file cannot be decoded.
	 */
	public static Bitmap GetLocalBitmap(String url)
	    {
	        Bitmap bitmap = null;
	        BitmapFactory.Options op=new BitmapFactory.Options(); 
	        op.inJustDecodeBounds = true; //构造空的图片，只有图片的长宽属性框架

	        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        bitmap = BitmapFactory.decodeFile(url, op);//获取原始图片资

	        //读取完图片的原始宽高信息后，图片解码信息中仅存在width和height信息 
	        op.inJustDecodeBounds = false; //将其还原

	        Bitmap decoded = BitmapFactory.decodeFile(url, op);
	        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(decoded);
	        // 弱引用中的Bitmap不为空时复制一份
	        if(weak!=null)
	        {
	            if(decoded!=null)
	            {  
	                bitmap = Bitmap.createBitmap(decoded);
	            }
	        }
	        else
	        {
	            bitmap = null;
	        }
	        return bitmap; 
	  }
}
