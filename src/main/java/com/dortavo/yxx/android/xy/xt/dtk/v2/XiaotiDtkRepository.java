/*
 * Holds the question list taken from the intent and serves it asynchronously. Each request runs on
 * a new thread and reports through a DataSourceHandler that wraps the caller's callback.
 * getIntentData must run first, since both requests read the list it stores.
 */
package com.dortavo.yxx.android.xy.xt.dtk.v2;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import java.util.ArrayList;
import java.util.List;

public class XiaotiDtkRepository {
    private List<DataKmSt> xiaotiData;

    public void getFragment(DataSourceCallBack<List<Fragment>> callback) {
        final DataSourceHandler<List<Fragment>> handler = new DataSourceHandler<>(callback);
        new Thread() {
            @Override
            public void run() {

                try {
                    final List<Fragment> tabs = new ArrayList<>();
                    // If the list extra was absent, xiaotiData is null and size() throws here; the
                    // catch turns that into a failure callback.
                    for (int i = 0; i < xiaotiData.size(); i++) {
                        // The index becomes the fragment's position argument, so the tabs follow
                        // list order.
                        XiaotiDtkTabFrament fragment = XiaotiDtkTabFrament.newInstance(i, xiaotiData.get(i));
                        tabs.add(fragment);
                    }
                    handler.postSuccessRunnable(tabs);

                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getPageNum(DataSourceCallBack<Integer> callBack){
        final DataSourceHandler<Integer> handler = new DataSourceHandler<>(callBack);
        new Thread(){
            @Override
            public void run() {
                int pageNum = 0;
                try {
                    // Unlike getFragment, this treats a missing list as no error and reports the
                    // count as zero.
                    if(xiaotiData != null)
                        pageNum = xiaotiData.size();
                    handler.postSuccessRunnable(pageNum);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getIntentData(Activity activity){
        activity.getIntent().getExtras();

        @SuppressWarnings("unchecked")
        List<DataKmSt> xiaotiList = (List<DataKmSt>) activity.getIntent().getSerializableExtra("list");

        xiaotiData = xiaotiList;
    }
}
