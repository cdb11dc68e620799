/*
 * Presenter for the photo pager: it fills the view with the repository's URL list and builds the
 * page-count title. loadData hands the URLs to the view before any fragment callback, which the
 * activity relies on when it sizes its pager. Titles come from the repository's page count and a
 * zero-based page index.
 */
package com.dortavo.yxx.android.view.listphotoshow;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.DataSourceCallBack;

import java.util.List;

/**
 * 列表页面图片显示
 */
public class ListPhotoShowPresenter implements ListPhotoShowContract.Presenter {
    private ListPhotoShowRepository mRepository;
    private ListPhotoShowContract.View mView;
    private Activity mActivity;
    public ListPhotoShowPresenter(ListPhotoShowRepository repository, ListPhotoShowContract.View view, Activity activity) {
        mRepository = repository;
        mView = view;
        mActivity=activity;
    }
    @Override
    public void start() {
    }

    @Override
    public void loadData() {
        // Runs before getListUrl, so the repository can read the activity's data before the list
        // is asked for.
        mRepository.getIntentData(mActivity);
        mView.setImageUrl(mRepository.getListUrl());
        mRepository.getFragment(new DataSourceCallBack<List<Fragment>>() {
            @Override
            public void onSuccess(List<Fragment> result) {
                // On success the title is shown for the first page before initPage.
                pageChangeTitle(0);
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
                // A count of 0 gives the no-cards title; otherwise the index is shown one-based,
                // so pageNum 2 of 5 gives "答题卡3/5".
                if (result==0){
                    mView.setTitle("没有答题卡");
                }else {
                    mView.setTitle("答题卡"+(pageNum+1)+"/"+result);
                }
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }
}
