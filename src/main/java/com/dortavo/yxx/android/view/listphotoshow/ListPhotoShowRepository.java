/*
 * Reads the photo-list extras from the launching activity's intent and serves them to callers on
 * background threads. getIntentData must run first, because getFragment and getPageNum only read
 * the fields it fills. Each getter starts a new thread and builds its result there. It then hands
 * that result, or any exception thrown while building it, to a DataSourceHandler wrapped around
 * the caller's callback.
 */
package com.dortavo.yxx.android.view.listphotoshow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;

import java.util.ArrayList;
import java.util.List;

public class ListPhotoShowRepository {

    private ArrayList<String> imgAllDatas;
    private String ksh;
    private String kmhh;
    private String xth;
    private int testh;

    /**
     * Builds one PictureTabFrament per image path, in list order, using the list index as the
     * position. The same ksh, kmhh, xth and testh values go to every page.
     */
    public void getFragment(DataSourceCallBack<List<Fragment>> callback) {
        DataSourceHandler<List<Fragment>> handler = new DataSourceHandler<>(callback);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Fragment> mTabs = new ArrayList<>(); //新建一个Fragment类型的数组作为数据源
                    //每张图片实例化一个Fragment
                    for (int i = 0; i < imgAllDatas.size(); i++) {
                        PictureTabFrament frament = PictureTabFrament.newInstance(i, imgAllDatas.get(i), ksh, kmhh, xth, testh);
                        mTabs.add(frament);//把frament加入数组中
                    }
                    handler.postSuccessRunnable(mTabs);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getPageNum(DataSourceCallBack<Integer> callBack) {
        DataSourceHandler<Integer> handler = new DataSourceHandler<>(callBack);
        new Thread() {
            @Override
            public void run() {
                int num;
                try {
                    // A null list counts as zero pages, so this reports 0 rather than throwing.
                    if (null == imgAllDatas) {
                        num = 0;
                    } else {
                        num = imgAllDatas.size();
                    }
                    handler.postSuccessRunnable(num);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }

            }
        }.start();
    }

    public void getIntentData(Activity activity) {
        Bundle bundle = activity.getIntent().getExtras();
        imgAllDatas = bundle.getStringArrayList("imgAllDatas");
        ksh = bundle.getString("ksh");
        kmhh = bundle.getString("kmhh");
        xth = bundle.getString("xth");
        testh = bundle.getInt("testh");
    }

    /**
     * Returns the field's own list object, so changes the caller makes to it show up in later
     * getFragment and getPageNum calls.
     */
    public ArrayList<String> getListUrl() {
        return imgAllDatas;
    }
}
