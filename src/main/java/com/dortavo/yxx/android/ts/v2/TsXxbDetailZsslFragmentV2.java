/*
 * Shows the item's zssl page in a WebView. The page URL is the app URL plus the item's path,
 * signed with the login token through Utils.genSsoUrl. The item is handed over in newInstance as a
 * plain field; if it is missing, lazyLoad falls back to the host activity's getTsXxb(). The
 * inflated view is kept and reused, so setup runs only on the first onCreateView of an instance,
 * while onResume reloads the page whenever the WebView exists. A hidden image view can open a
 * full-screen popup showing the swdt image.
 */
package com.dortavo.yxx.android.ts.v2;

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

public class TsXxbDetailZsslFragmentV2 extends Fragment implements TsXxbDetailZsslFragmentV2Contract.View {
    public static final String ARG_POSITION = "position";
    /**
     * Static, so all instances share it and each newInstance call overwrites it.
     */
    private static Ts_xxb ts_xxb;
    private Ts_xxb mItem;
    private ImageView ivImg;
    private WebView webView;
    private  View mFragmentView;
    public static TsXxbDetailZsslFragmentV2 newInstance(int position, Ts_xxb ts_xxb_detail) {
        TsXxbDetailZsslFragmentV2 f = new TsXxbDetailZsslFragmentV2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        ts_xxb = ts_xxb_detail;
        // mItem is not in the arguments bundle, so it is null in a fragment the system recreates.
        // lazyLoad covers that case.
        f.mItem = ts_xxb_detail;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A second onCreateView on the same instance returns the saved view and skips setup.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.ts_xxb_zssl, container, false);
            lazyLoad();
        }
        return mFragmentView;
    }

    private void lazyLoad() {
        // onCreateView has already inflated the view, so this only matters if lazyLoad is called
        // with no view.
        if(mFragmentView == null){
            this.mFragmentView = View.inflate(getActivity(),R.layout.ts_xxb_zssl,null);
        }
        // A fragment restored by the system (e.g. after rotation) has no item; it takes the host's.
        if (mItem == null) {
            // The cast assumes the host is TsXxbDetailPayOffActivityV2; any other host throws
            // ClassCastException.
            mItem = ((TsXxbDetailPayOffActivityV2) getActivity()).getTsXxb();
        }
        if (mItem == null) {
            // With no item, no views are bound and webView stays null, so onResume will not try to
            // load.
            DialogUtils.showShortToast(getActivity(), "数据丢失，请重新访问网络");
        }else{
            initView();
            initListener();
            initData();
        }

    }

    @Override
    public void onResume() {
        // webView is set only after initView. On first display the page is loaded in lazyLoad and
        // again here.
        if (webView != null) {
            initData();
        }
        super.onResume();
    }

    /**
     * 初始化View控件
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initView(){
        ivImg = (ImageView) mFragmentView.findViewById(R.id.iv_ts_xxb_zssl_img);
        // The image is hidden, so its click popup is reachable only if something makes it visible.
        ivImg.setVisibility(View.GONE);
        webView = (WebView) mFragmentView.findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        // JavaScript, DOM storage and database access are turned on for the loaded page, and zoom
        // and scroll bars are off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // The URL is the app URL followed by the item's zssl path, signed with the current user's
        // token. This needs a logged-in ClientLoginUser; replaceHtmlImageURL is applied before
        // loading.
        String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider()
                .getAppURL() + mItem.getZsslUrl(), ClientLoginUser.user
                .getUser().getToken());
        webView.loadUrl(AppMethod.replaceHtmlImageURL(url));
    }

    /**
     * 初始化监听器
     */
    private void initListener(){
        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time, so it uses the token current at that moment.
                String url = Utils.genSsoUrl(ParamProviderFactory
                        .getParamProvider().getAppURL()
                        + mItem.getSwdtUrl(), ClientLoginUser.user
                        .getUser().getToken());
                showPopupWindow(ivImg, url);
            }
        });
    }

    /**
     * 弹出界面
     */
    @SuppressLint({"NewApi", "InflateParams", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void showPopupWindow(View view,String imgUrl){
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window, null);
        LinearLayout pop = (LinearLayout) contentView.findViewById(R.id.pop);
        WebView wv = (WebView) contentView.findViewById(R.id.pop_wv);
        // The image URL is wrapped in an img tag and loaded as HTML with a null base URL.
        String data = "<img src='"+imgUrl+"'/>";
        wv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        wv.setVisibility(View.VISIBLE);
        WebSettings webSettings = wv.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // setMixedContentMode exists only from API 21. On older devices the call throws an Error,
        // which is caught so the popup still opens.
        try {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 自定义view添加触摸事件
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With full-window size, focus and outside touches on, any touch on the pop layout or
        // outside the popup dismisses it.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        pop.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_gray_bg));
        // It is anchored to the given view's window at bottom-centre and fills the window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void setPresenter(TsXxbDetailZsslFragmentV2Contract.Presenter presenter) {

    }

}
