/*
 * Displays a local HTML page in a WebView. File access, zoom controls and JavaScript are enabled
 * first. Then index.html from the "htmlcache" save path is loaded as a file URL. The existence
 * check only logs, and the page is loaded either way.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import java.io.File;

public class TsTabActivity_2  extends BaseActivity {
private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html5_activity_main);
		initView();
		initViewData();
		initListener();
	}
	private void initView() {
		webView = (WebView) findViewById(R.id.webview_html);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
	
		
	}
	private void initViewData() {
		String path = AppMethod.getSaveFilePath(this, "htmlcache");
		// The directory and file name are joined directly, so the path returned for "htmlcache"
		// has to end with a separator for index.html to resolve inside it.
		File f = new File(path+"index.html");
		if (f.exists()) { 
			Log.i("TAG","exists");
		} else {
			Log.i("TAG","not exists");
		}
		path = "file://"+path+"index.html";
		webView.loadUrl(path);
	}
	private void initListener() {
	

	}
}
