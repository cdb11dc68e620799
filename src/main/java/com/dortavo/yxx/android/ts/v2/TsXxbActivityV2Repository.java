/*
 * Loads one page of the study-package list and hands it to a DataSourceCallBack. loadData builds a
 * ProgressExecutor whose execute step queries XsXxbService with the filter and paging arguments.
 * doResult passes the returned map to onSuccess, and doException passes any thrown exception to
 * onFail.
 */
package com.dortavo.yxx.android.ts.v2;

import android.content.Context;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.Map;

/**
 * @description 学习包列表数据源仓库
 */
public class TsXxbActivityV2Repository {

    public void loadData(String ksh, Integer type, String name, String kmh, Integer free, Integer wczt,
                         int page, int pageSize, final Context context, final DataSourceCallBack<Map<String, Object>> dataSourceCallBack) {

        ProgressExecutor<Map<String,Object>> xxb = new ProgressExecutor<Map<String,Object>>(context, R.drawable.progress_bar_loading) {

            @Override
            public Map<String, Object> execute() throws Exception {
                // The id sent to the service comes from the logged-in user, not from the ksh
                // argument, which this local hides: the student record's id for a student,
                // otherwise the user id.
                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else {
                    ksh = LoginUser.getUserid();
                }
                return ClientFactory.createService(XsXxbService.class).queryXxbList(ksh,
                        type, name, kmh, free, wczt, page, pageSize);
            }

            @Override
            public void doException(Exception ex) {
                // The callback is told first, so the caller can react even though the trace is
                // only printed.
                dataSourceCallBack.onFail(ex);
                ex.printStackTrace();
            }

            @Override
            public void doResult(Map<String, Object> lxiaotiList) {
                dataSourceCallBack.onSuccess(lxiaotiList);
            }
        };
        // A failure thrown by start itself is only printed here; the callback is not told about
        // it.
        try {
            xxb.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
