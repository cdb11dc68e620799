/*
 * Sets up a WebView with JavaScript, DOM storage and pinch zoom, and loads the url extra if it is
 * non-empty. It keeps the inherited tvTitle view and a progress bar in step with the page. A
 * non-empty title extra fixes the title; otherwise each received page title replaces it. The
 * WebView is stopped and destroyed before the base onDestroy runs.
 */
package com.android.controls.html;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.controls.R;
import com.android.controls.basetop.BaseTopActivity;

/**
 * 网页界面：在 WebView 中打开 Intent 的 {@code url}。标题取 {@code title}，没有时用网页标题；
 * 页内链接仍在本界面打开，返回键先后退网页历史，标题栏返回按钮关闭界面。
 */
public class HtmlMainActivity extends BaseTopActivity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set once in onCreate; when true, page titles never overwrite the title bar.
	 */
	private boolean fixedTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controls_html_main);
		webView = (WebView) findViewById(R.id.wv_html_main);
		progressBar = (ProgressBar) findViewById(R.id.pb_html_main);

		Bundle extras = getIntent().getExtras();
		String url = extras != null ? extras.getString("url") : null;
		String title = extras != null ? extras.getString("title") : null;
		if (title != null && title.length() > 0) {
			fixedTitle = true;
			tvTitle.setText(title);
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Wide viewport plus overview mode lays the page out at its own width and zooms out to fit
		// the screen. Zoom gestures work while the on-screen zoom buttons stay hidden.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http, https and file links load in this WebView and consume the event; other
				// schemes return false and are left to the WebView's default handling.
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
					view.loadUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String u, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String u) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!fixedTitle && title != null) {
					tvTitle.setText(title);
				}
			}
		});
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only when there is no history does the base class
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
