/*
 * Loads the question list for the test named in the launching intent and turns it into one
 * analysis fragment per question. It then tells the view to set the page counter and show the
 * pages. The fragment list is kept in mTabs so later page changes can report the total. An error
 * or an empty result ends in a toast, and the pager gets no adapter.
 */
package com.dortavo.yxx.android.xy.stjx;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import java.util.ArrayList;
import java.util.List;

public class ShitijiexiPresenter implements ShitijiexiContract.Presenter {

    private ShitijiexiRepository mRepository;
    private ShitijiexiContract.View mView;
    private ArrayList<Fragment> mTabs;
    private Activity mActivity;

    public ShitijiexiPresenter(ShitijiexiRepository repository, ShitijiexiContract.View view, Activity activity){
        mRepository = repository;
        mView = view;
        mActivity = activity;
    }

    @Override
    public void start() {

    }

    @Override
    public void loadData(){

        // The intent data must be read first, because getKmst builds its query from the object
        // this call stores.
        mRepository.getIntentData(mActivity);
        mRepository.getKmst(new DataSourceCallBack<List<DataKmSt>>() {
            @Override
            public void onSuccess(List<DataKmSt> result) {
                if(result==null || result.isEmpty()){
                    mView.showExceptionToast("没有试题解析");
                } else {
                    //1. 创建Fragment
                    final List<Fragment> tabs = createFragment(result);
                    //2. 切换Fragment，显示第一个试题
                    pageChangeTitle(0);
                    //3. 初始化pager，加载fragment
                    mView.initPage(tabs);
                }
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });

    }

    @Override
    public void pageChangeTitle(int pageNum) {
        // mTabs is null until createFragment runs, which gives 0/0; loadData creates the fragments
        // first, so page 0 of N shows 1/N.
        if(mTabs==null || mTabs.isEmpty()){
            mView.setTitle("0/0");
        }else {
            mView.setTitle((pageNum + 1) + "/" + mTabs.size());
        }
    }

    @Override
    public List<Fragment> createFragment(List<DataKmSt> dataKmSts) {
        // Each call replaces mTabs with a new list, and each fragment gets its list index and its
        // question.
        mTabs = new ArrayList<>();
        for (int i = 0; i < dataKmSts.size(); i++) {
            ShitijiexiTabFrament frament = ShitijiexiTabFrament.newInstance(i,dataKmSts.get(i));
            mTabs.add(frament);
        }
        return mTabs;
    }

}
