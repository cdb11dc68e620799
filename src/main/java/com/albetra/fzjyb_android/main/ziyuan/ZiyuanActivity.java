/*
 * Shows a resource web page under a themed title bar inside a fragment and lets the page open a
 * native detail screen. lazyLoad runs once, when the view exists and the fragment is visible, and
 * calls initViewTitle, initData and initView in that order. Link taps and finished pages are
 * checked for HTTP status on background threads. The results come back to a main-thread Handler as
 * message codes, which load the URL, restore the page or show a retry button. toActivity accepts
 * script calls only while the current page's host matches the base URL's host.
 */
package com.albetra.fzjyb_android.main.ziyuan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.FzSettingActivity;
import com.albetra.fzjyb_android.main.utils.MyUtils;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.view.ProgressWebView;

import eb.pub.Utils;

public class ZiyuanActivity extends BaseFragment {
	private ProgressWebView wbZiyuan;
	private boolean isFailure = false;
	private ImageButton ibtnLoadFailure;
	private Button btnSetting;
	private RelativeLayout rlTitle;
    private ImageButton ibMenu;
    private TextView centerTitle;
	private String userName;
	private String tempUrl = "";
	/**
	 * Written by onPageStarted and read by isAppPage when script calls come in; it holds the URL
	 * of the page now loading.
	 */
	private volatile String pageUrl = "";

	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private View mFragmentView;

	// 404: 加载失败; 500: 恢复显示; 100: 加载msg.obj中的地址
	private Handler handler = new Handler() {
		// A message with any other code, such as 0 from a finished page with a good status, does
		// nothing.
		public void handleMessage(Message msg) {
			String url = (String) msg.obj;
			if (msg.what == 404) {
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				wbZiyuan.setVisibility(View.GONE);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				}
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Retrying runs initView again, which reloads the resource page from the
						// start.
						initView();
					}
				});
			} else if (msg.what == 500) {
				ibtnLoadFailure.setVisibility(View.GONE);
				wbZiyuan.setVisibility(View.VISIBLE);
			} else if (msg.what == 100) {
				wbZiyuan.loadUrl(url);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.ziyuan_activity_main, container, false);
			isPrepared = true;
		}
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
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// initViewTitle must run first because initData uses centerTitle and btnSetting, and
		// initView uses wbZiyuan, and all three are looked up there.
		initViewTitle();
		initData();
		initView();
		mHasLoadedOnce = true;
	}
	
	public void onResume() {
			super.onResume();
			tempUrl = "";
	};
	
	// 初始化顶部
			@SuppressLint("NewApi")
			public void initViewTitle(){
				wbZiyuan = (ProgressWebView) mFragmentView.findViewById(R.id.webview_ziyuan);
				WebSettings webSettings = wbZiyuan.getSettings();
				webSettings.setSaveFormData(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(false);
				webSettings.setAllowContentAccess(true);
				// Caching is disabled here, unlike the news fragment, so each load fetches the
				// page from the network.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
				webSettings.setBuiltInZoomControls(true);
				wbZiyuan.setHorizontalScrollBarEnabled(false);
				wbZiyuan.setVerticalScrollBarEnabled(false);
				ibtnLoadFailure = (ImageButton) mFragmentView.findViewById(R.id.ibtn_load_failure_ziyuan);
				rlTitle = (RelativeLayout) mFragmentView.findViewById(R.id.rl_main_titles);
				if(ZnpcApplication.blueTheme){
					rlTitle.setBackgroundColor(getResources().getColor(R.color.cus_bg_theme));
				}else{
					rlTitle.setBackgroundColor(getResources().getColor(R.color.cus_redbg_theme));
				}
				ibMenu = (ImageButton) mFragmentView.findViewById(R.id.btchoose);
				ibMenu.setVisibility(View.GONE);
				btnSetting = (Button) mFragmentView.findViewById(R.id.bt_user_mes);
				centerTitle = (TextView) mFragmentView.findViewById(R.id.center_title);
				LinearLayout layoutKm = (LinearLayout) mFragmentView.findViewById(R.id.layout_km);
				layoutKm.setVisibility(View.GONE);
			}
	
		// 初始化数据
			public void initData(){
		        centerTitle.setText(new StringBuilder().append(getResources().getString(R.string.app_name)).toString());
				userName = LoginUser.user == null ? "" : LoginUser.user.getUserName();
				btnSetting.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The user name is read again at click time, so a login made after setup
						// is taken into account.
						userName = LoginUser.user == null ? "" : LoginUser.user.getUserName();
						if (Utils.isEmpty(userName)) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), FzLogin.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(getActivity(), FzSettingActivity.class);
							startActivity(intent);
						}
					}
				});
			}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	private void initView() {

		String url = MyUtils.getURL()+"r/cms/www/mobile/my-res.html";
		wbZiyuan.addJavascriptInterface(this, "nativeMethod");
		wbZiyuan.loadUrl(url);
		wbZiyuan.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				Log.i("push", "教育报:shouldOverrideUrlLoading");
				// getRespStatus is called on a new thread, and its result returns through the
				// Handler, which touches the views on the main thread.
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						int status = MyUtils.getRespStatus(url);
						// A 404 or 500 link is not followed: loading stops and code 500 keeps the
						// current page visible. For any other status, code 100 makes the Handler
						// load the URL.
						if (status == 404 || status == 500) {
							view.post(new Runnable() {
								public void run() {
									view.stopLoading();
								}
							});
							msg.what = 500;
						} else {
							msg.what = 100;
						}

						msg.obj = url;
						handler.sendMessage(msg);
					}
				}).start();
				// Always returns true, so the WebView never navigates by itself; only the
				// Handler's code 100 loads the link.
				return true;

			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				if (!isFailure) {
					ibtnLoadFailure.setVisibility(View.GONE);
					wbZiyuan.setVisibility(View.VISIBLE);
				}

				// The finished URL is checked again, and a 404 or 500 status turns into code 404,
				// which hides the page and shows retry even when the WebView reported no error.
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						int status = MyUtils.getRespStatus(url);
						if (status == 404 || status == 500) {
							msg.what = 404;
						}
						handler.sendMessage(msg);
					}
				}).start();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded here so that isAppPage can check which host the page is being loaded
				// from.
				pageUrl = url;
				isFailure = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				wbZiyuan.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						initView();
					}
				});
			}
		});
	}

	@JavascriptInterface
	public void toActivity(String activityName, String urlName,
			String fileUrl, String fileTitle) {
		// Script calls are ignored unless the loading page is on the same host as the base URL.
		if (!isAppPage()) {
			return;
		}
		// A repeat of the URL just handled is dropped until onResume clears tempUrl.
		if (!tempUrl.equals(urlName)) {
			tempUrl = urlName;
			if (TextUtils.equals(activityName, "ziyuanapp")) {
				Intent i = new Intent(getActivity(), ZiyuanDetailActivity.class);
				i.putExtra("url", urlName);
				i.putExtra("fileurl", fileUrl);
				i.putExtra("filetitle", fileTitle);
				startActivity(i);
			}
		}

	}

	private boolean isAppPage() {
		String current = pageUrl;
		if (current == null) {
			return false;
		}
		// A URL without a host gives null, and then the check returns false.
		String pageHost = Uri.parse(current).getHost();
		String baseHost = Uri.parse(MyUtils.getURL()).getHost();
		return pageHost != null && pageHost.equalsIgnoreCase(baseHost);
	}
	

}
