/*
 * Shows a fixed HTML page in a WebView whose clickable paragraphs call back into Java through a
 * bridge object registered under the name "AndroidWebView". newInstance puts a position and a
 * serializable data object into the arguments. onCreateView inflates the layout once and calls
 * lazyLoad, which reads both values and sets up the WebView only when the data is present, or
 * shows a toast otherwise. initData loads the page on that first setup and again on every
 * onResume, so coming back to the fragment loads the page afresh.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortavo.yxx.android.R;

import eb.android.DialogUtils;

public class TsXxbDetailXqFragment extends Fragment{
	private View mFragmentView;
	public static final String ARG_POSITION = "position";
	private WebView webView;
	/**
	 * Both are read from the arguments, so each instance keeps its own, also when the system makes
	 * the fragment again.
	 */
	private int pos;
	private TsXxbDetailActivity.Test test;

	/**
	 * The position and the data go into the arguments bundle.
	 */
	public static TsXxbDetailXqFragment newInstance(int position,TsXxbDetailActivity.Test data){
		TsXxbDetailXqFragment f = new TsXxbDetailXqFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putSerializable("test", data);
		f.setArguments(b);
		return  f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the field, so later onCreateView calls return the same view
		// and lazyLoad runs only once per instance.
		if (mFragmentView == null) {
			mFragmentView=inflater.inflate(R.layout.ts_xxb_xq, container, false);
			lazyLoad();
		}
		return mFragmentView;
	}

	/**
	 * It can also run before onCreateView. In that case it inflates the layout itself without a
	 * parent, so initView has a view to search.
	 */
	public void lazyLoad() {
		if (mFragmentView == null) {
			mFragmentView = View.inflate(getActivity(), R.layout.ts_xxb_xq, null);
		}
		// getArguments() is only filled when the fragment was built through newInstance; otherwise
		// these reads fail.
		pos = getArguments().getInt(ARG_POSITION);
		test = (TsXxbDetailActivity.Test) getArguments().getSerializable("test");
		if(test!=null){
			initView();
			initListener();
			initData();
		}else{
			DialogUtils.showShortToast(getActivity(), "数据丢失，请重新访问网络");
		}
	}

	@Override
	public void onResume() {
		initData();
		super.onResume();
	}


	private void initView(){
		webView = (WebView)mFragmentView.findViewById(R.id.wv);
		// The bridge takes effect from the next page load, so registering it here, before initData
		// loads the page, makes window.AndroidWebView visible to that page's scripts.
		webView.addJavascriptInterface(chromeClient, "AndroidWebView");
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(true);
		// Without JavaScript, none of the onclick handlers in testHtml would run, and so no bridge
		// method would be reached.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	private void initListener(){

	}

	WebChromeClient chromeClient = new WebChromeClient(){

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		// WebView calls bridge methods on a background thread of its own, not on the UI thread.
		@JavascriptInterface
		public void changeVideoUrl(String url){
			DialogUtils.showShortToast(getActivity(), "更换视频url:"+url);
		}

		@JavascriptInterface
		public void goBack(){

		}

		@JavascriptInterface
		public void gotoCeping(String url){
			DialogUtils.showShortToast(getActivity(), "跳转测评url:"+url);
		}


		// Page script that calls this gets the same fixed string every time.
		@JavascriptInterface
		public String getTestData(){
			return "wdwtest";
		}

	};


	/**
	 * Some paragraphs call changeVideoUrl directly; the others call itemClick or gotoCePing, which
	 * the script at the end of the body declares and forwards to changeVideoUrl and gotoCeping.
	 */
	private String testHtml = "<html>" +
			"<head></head>" +
			"<body>" +
			"<p>一、任意角、弧度</p>" +
			"<p onClick=\"itemClick('test1')\" >1-1</p>" +
			"<p onclick=\"window.AndroidWebView.changeVideoUrl('aaa');\">&nbsp;&nbsp;1-1知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理</p>" +
			"<p onClick=\"gotoCePing('test1')\" >学习测评</p>" +
			"<p onClick=\"itemClick('test2')\" >1-2</p>" +
			"<p onclick=\"window.AndroidWebView.changeVideoUrl('bbb');\">&nbsp;&nbsp;1-2知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理</p>" +
			"<p onClick=\"gotoCePing('test2')\" >学习测评</p>" +
			"<p onClick=\"itemClick('test3')\" >1-3</p>" +
			"<p onclick=\"window.AndroidWebView.changeVideoUrl('ccc');\">&nbsp;&nbsp;1-3知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理</p>" +
			"<p onClick=\"gotoCePing('test3')\" >学习测评</p>" +
			"<p onClick=\"itemClick('test4')\" >1-4</p>" +
			"<p onclick=\"window.AndroidWebView.changeVideoUrl('ddd');\">&nbsp;&nbsp;1-4知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理知识梳理</p>" +
			"<p onClick=\"gotoCePing('test4')\" >学习测评</p>" +
			"<script>" +
			"function itemClick(url) {" +
			"\twindow.AndroidWebView.changeVideoUrl(url);}" +
			"function gotoCePing(url) {" +
			"\twindow.AndroidWebView.gotoCeping(url);}" +
			"</script>" +
			"</body>" +
			"</html>";

	private void initData(){
		// the web view is only set up when the data was present
		if (webView == null) {
			return;
		}
		// With a null base URL and history URL, the page has no origin of its own. The UTF-8
		// encoding keeps the Chinese text intact.
		webView.loadDataWithBaseURL(null, testHtml, "text/html", "UTF-8", null);
	}

}
