/*
 * Shows one question's analysis as HTML in a web view and fetches it only once, the first time the
 * page has both a view and visibility. onCreateView and onVisible both call lazyLoad, whose three
 * flags decide when the fetch runs. The inflated view is kept and handed back whenever the pager
 * asks for the view again.
 */
package com.dortavo.yxx.android.xy.stjx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import eb.android.DialogUtils;

@SuppressLint("ValidFragment")
public class ShitijiexiTabFrament extends BaseFragment {

    private View mFragmentView;
    private SFWebView webView;
    /**
     * Set by the one-argument constructor; it is null after the system recreates the fragment
     * through the empty constructor, and initViewData then reads it from the arguments.
     */
    private DataKmSt stData = null;

    private boolean mHasLoadedOnce;
    private boolean isPrepared;

    /**
     * The system uses this empty constructor when it recreates the fragment.
     */
    public ShitijiexiTabFrament(){
    }

    public ShitijiexiTabFrament(DataKmSt datakmst){
        stData = datakmst;
    }

    @Override
    protected void onVisible() {
        // Gives a page that becomes visible after its view was created its first load.
        if(!mHasLoadedOnce)
            lazyLoad();
        super.onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once; on later calls the same view is returned, first removed from
        // any parent it still has, because a view can belong to only one parent.
        if(mFragmentView==null){
            mFragmentView = inflater.inflate(R.layout.shitijiexi_item, container, false);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    protected void lazyLoad() {
        // Proceeds only when the view exists, the page is visible (isVisible comes from
        // BaseFragment) and nothing has been loaded yet.
        if(!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
        initViewData();
        mHasLoadedOnce = true;
    }

    private void initView(){
        webView = (SFWebView) mFragmentView.findViewById(R.id.fx_tm_webview);
    }

    private void initViewData(){
        if (stData == null) {
            // Gets back the question that newInstance stored under "st".
            stData = (DataKmSt) getArguments().getSerializable("st");
        }
        // getShitiAndJiexi never reads the repository's kmzf, so a new repository works here
        // without getIntentData.
        ShitijiexiRepository repository = new ShitijiexiRepository();
        repository.getShitiAndJiexi(stData, new DataSourceCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The result arrives through the callback and is loaded as UTF-8 HTML with an
                // empty base URL.
                webView.loadDataWithBaseURL("",result,"text/html", "utf-8", "");
            }

            @Override
            public void onFail(Exception e) {
                // On failure the page shows a fixed not-found message, and the error text appears
                // as a toast.
                webView.loadDataWithBaseURL("","找不到该题目","text/html", "utf-8", "");
                DialogUtils.showShortToast(getActivity(),e.getMessage());
            }
        });
    }

    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";

    public static ShitijiexiTabFrament newInstance(int position,DataKmSt st) {
        ShitijiexiTabFrament frament = new ShitijiexiTabFrament(st);
        Bundle args = new Bundle();
        // The question data goes into the arguments too, so a fragment the system recreates still has it.
        args.putInt("position", position);
        args.putSerializable("st", st);
        frament.setArguments(args);
        return frament;
    }

}
