/*
 * Shows one Ts_xxb record's page in a WebView fragment, with the record passed through the
 * fragment arguments. newInstance stores the record in the Bundle. onCreateView inflates the
 * layout once and calls lazyLoad, which reads the record back and, if it is present, runs
 * initView, initListener and initData in that order, because the later two use the views initView
 * finds. initData loads the record's getZsslUrl page through an SSO URL that carries the logged-in
 * user's token. A click on the image, which starts hidden, opens a full-screen popup that shows
 * the getSwdtUrl image.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.android.DialogUtils;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

public class TsXxbDetailZsslFragment extends Fragment{
	public static final String ARG_POSITION = "position";
	/**
	 * Cached root view, reused so that repeated onCreateView calls return the same tree.
	 */
	private View mFragmentView;
	private Ts_xxb ts_xxb;
	private WebView webView;
	private ImageView ivImg;

	/**
	 * Creates a new fragment for the given position; the detail record is kept in the arguments.
	 */
	public static TsXxbDetailZsslFragment newInstance(int position, Ts_xxb ts_xxb_detail) {
		TsXxbDetailZsslFragment f = new TsXxbDetailZsslFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		// Each instance reads its own record, also when the system makes the fragment again.
		b.putSerializable("ts_xxb", ts_xxb_detail);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating and loading only on the first call means a recreated view returns the already
		// loaded page instead of loading it again.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.ts_xxb_zssl, container, false);
			lazyLoad();
		}
		return mFragmentView;
	}

	/**
	 * If this runs before onCreateView, it inflates the layout with no parent so the views exist.
	 * A missing record only shows a toast and leaves webView and ivImg null.
	 */
	public void lazyLoad() {
		if (mFragmentView == null) {
			mFragmentView = View.inflate(getActivity(), R.layout.ts_xxb_zssl, null);
		}
		// Needs arguments set by newInstance; a fragment created any other way has none here.
		ts_xxb = (Ts_xxb) getArguments().getSerializable("ts_xxb");
		if (ts_xxb == null) {
			DialogUtils.showShortToast(getActivity(), "数据丢失，请重新访问网络");
		} else {
			initView();
			initListener();
			initData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		ivImg = (ImageView)mFragmentView.findViewById(R.id.iv_ts_xxb_zssl_img);
		ivImg.setVisibility(View.GONE);

		webView = (WebView)mFragmentView.findViewById(R.id.wv);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(true);// 设置webview保存表单数据
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		webSettings.setAllowContentAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		webView.setHorizontalScrollBarEnabled(false);// 禁用水平滚动条
		webView.setVerticalScrollBarEnabled(false);
	}

	private void initData() {
		if (ts_xxb == null) {
			DialogUtils.showShortToast(getActivity(), "数据丢失，请重新访问网络");
		} else {
			// The app base URL is joined with the record's relative path and passed to genSsoUrl
			// with the user's token, so ClientLoginUser.user must already be set.
			String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()+ ts_xxb.getZsslUrl(), ClientLoginUser.user.getUser().getToken());
			webView.loadUrl(AppMethod.replaceHtmlImageURL(url));
		}
	}

	private void initListener() {
		ivImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URL is built at click time, so it uses the token that is current then.
				String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()+ ts_xxb.getSwdtUrl(), ClientLoginUser.user.getUser().getToken());

				showPopupWindow(ivImg, url);
			}
		});
	}
	@SuppressLint({ "NewApi", "InflateParams", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void showPopupWindow(View view, String imgUrl) {
		final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window, null);
		LinearLayout pop = (LinearLayout)contentView.findViewById(R.id.pop);
		WebView wv = (WebView)contentView.findViewById(R.id.pop_wv);
		// escape the URL so it cannot break out of the src attribute
		String safeUrl = imgUrl == null ? null : imgUrl.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
		// A null URL becomes the literal text null inside the src attribute.
		wv.loadDataWithBaseURL(null, "<img src='" + safeUrl + "'/>", "text/html", "UTF-8", null);
		wv.setVisibility(View.VISIBLE);

		WebSettings webSettings = wv.getSettings();
		webSettings.setSaveFormData(true);// 设置webview保存表单数据
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		
		webSettings.setAllowContentAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// setMixedContentMode exists only from API 21. On older devices the missing method raises
		// an Error, which is logged here instead of crashing.
		try {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The last argument makes the popup focusable, so it gets touches and the back key.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		// Any touch on the popup's root layout dismisses it and consumes the event.
		pop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				popupWindow.dismiss();
				return true;
			}
		});

		// Setting a background drawable lets outside touches dismiss the window on older platform
		// versions.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_gray_bg));
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
}
