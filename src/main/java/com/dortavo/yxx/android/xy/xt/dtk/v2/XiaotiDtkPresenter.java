/*
 * Connects the repository to the view. loadData reads the question list from the activity's
 * intent, then asks the repository for one fragment per item. On success it sets the first title
 * and hands the fragments to the view. Every repository failure ends as a toast that carries the
 * exception message.
 */
package com.dortavo.yxx.android.xy.xt.dtk.v2;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.DataSourceCallBack;

import java.util.List;

public class XiaotiDtkPresenter implements XiaotiDtkContract.Presenter {

    private XiaotiDtkRepository mRepository;
    private XiaotiDtkContract.View mView;
    private Activity mActivity;


    public XiaotiDtkPresenter(XiaotiDtkRepository repository, XiaotiDtkContract.View view, Activity activity) {
        this.mRepository = repository;
        this.mView = view;
        this.mActivity = activity;
    }

    @Override
    public void start() {

    }

    @Override
    public void loadData() {
        mRepository.getIntentData(mActivity);
        mRepository.getFragment(new DataSourceCallBack<List<Fragment>>() {
            @Override
            public void onSuccess(List<Fragment> result) {
                //初始化title
                pageChangeTitle(0);
                //初始化Viewpager
                mView.initPage(result);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }

    @Override
    public void pageChangeTitle(final int pageNum) {
        mRepository.getPageNum(new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // For pageNum 2 and a list of 5 items, the title ends with 3/5.
                mView.setTitle("答题卡" + (pageNum + 1) + "/" + result);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }
}
