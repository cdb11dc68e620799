/*
 * Shows a web page inside a fragment and lets that page's script open native screens. The layout
 * is inflated once and reused. lazyLoad sets up the WebView and loads the page only after the view
 * exists and the fragment is visible, and it does so once. Page load events switch between the
 * WebView and a retry button. Script calls to toActivity either open a detail screen built from a
 * JSON payload or send the user to the login or settings screen, and a repeat of the same URL is
 * ignored until the fragment resumes.
 */
package com.albetra.fzjyb_android.main.zixun;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.FzSettingActivity;
import com.albetra.fzjyb_android.main.utils.JsonTools;
import com.albetra.fzjyb_android.main.utils.MyUtils;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.view.ProgressWebView;

import eb.pub.Utils;

import java.util.Map;

public class ZixunMainActivity extends BaseFragment {
	private ProgressWebView wvZixun;
	/**
	 * Set by onReceivedError and cleared at each onPageStarted, so onPageFinished reveals the
	 * WebView only when no error came during the current load.
	 */
	private boolean isFailure = false;
	private ImageButton ibtnLoadFailure;

	/**
	 * Last URL passed to toActivity, used to drop repeated calls for the same link; onResume
	 * empties it so the same link can be opened again after returning.
	 */
	private String tempUrl = "";

	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private View mFragmentView;
	private Dialog dlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and then reused, so isPrepared becomes true only on the first
		// call and WebView state is kept across view recreation.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.zixun_activity_main,
					container, false);
			isPrepared = true;
		}
		// A reused view may still be attached to the previous container, and it must be detached
		// before it is returned again.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		lazyLoad();
		return mFragmentView;
	}

	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void lazyLoad() {
		// Runs only when all three hold: the layout is inflated, the visibility flag is set, and
		// nothing has loaded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		 initView();		// 初始化组件
		 initViewData();
		mHasLoadedOnce = true;
	}
	
	public void onResume() {
			super.onResume();
			tempUrl = "";
	};

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		ibtnLoadFailure = (ImageButton) mFragmentView.findViewById(R.id.ibtn_load_failure);
		wvZixun = (ProgressWebView) mFragmentView.findViewById(R.id.webview_zixun);

		WebSettings webSettings = wvZixun.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认cache
		webSettings.setDomStorageEnabled(true); // 缓存

		wvZixun.setHorizontalScrollBarEnabled(false);
		wvZixun.setVerticalScrollBarEnabled(false);

	}
	
	private void initViewData() {
		wvZixun.loadUrl(MyUtils.getNURL());
		// The page's script reaches toActivity through the name nativeMethod.
		wvZixun.addJavascriptInterface(this, "nativeMethod");
		wvZixun.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from following any link, so in-page navigation
				// only reaches native code through nativeMethod.
				return true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After a failed load this stays false until the next onPageStarted, so the retry
				// button stays on screen.
				if (!isFailure) {
					ibtnLoadFailure.setVisibility(View.GONE);
					wvZixun.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isFailure = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				wvZixun.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();

				// The retry button runs initViewData again, which reloads the start URL and
				// installs a new client and interface.
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						initViewData();
					}
				});
			}

		});
	}

	@JavascriptInterface
	public void toActivity(String activityName, String urlName,
			String jsonString) {
		// Called from page script; a second call with the URL just handled is skipped, for example
		// when a link is tapped twice before the new screen opens.
		if (!tempUrl.equals(urlName)) {
			tempUrl = urlName;
			if (TextUtils.equals(activityName, "myapp")) {
				// The JSON must contain all seven keys read below, because toString is called on
				// each value.
				Map<String, Object> maps = JsonTools.getMap("", jsonString);
				String docid = maps.get("docid").toString();
				String nt = maps.get("nt").toString();
				String imgurl = maps.get("imgurl").toString();
				String navTitle = maps.get("navTitle").toString();
				String title = maps.get("title").toString();
				String isShare = maps.get("isShare").toString();
				String isComment = maps.get("isComment").toString();

				Intent i = new Intent(getActivity(), ZixunActivity.class);
				i.putExtra("url", urlName);
				i.putExtra("docid", docid);
				i.putExtra("navTitle", navTitle);
				i.putExtra("nt", nt);
				i.putExtra("title", title);
				i.putExtra("isShare", isShare);
				i.putExtra("isComment", isComment);
				i.putExtra("imgurl", imgurl);
				startActivity(i);
			}else if (TextUtils.equals(activityName, "myset")) {
				// An empty user name counts as logged out, so the settings entry opens login
				// first.
				String userName = LoginUser.user == null ? "" : LoginUser.user
						.getUserName();
				if (Utils.isEmpty(userName)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FzLogin.class);
					startActivity(intent);
				} else {
					startActivity(new Intent(getActivity(),
							FzSettingActivity.class));
				}
	        }
		}

	}
}
