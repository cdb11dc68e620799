/*
 * Runs the paged study-record query for the presenter inside a ProgressExecutor shown with a
 * loading drawable. It hands the result map or the exception to the given callback. Every query
 * argument passes through unchanged except the learner id.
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

public class TsMyActivityV2Repository {
    public void loadData(String ksh, int type, String name, String kmh, Integer free, Integer wczt, int page, int pageSize, Context context, final DataSourceCallBack<Map<String,Object>> dataSourceCallBack) {
        final ProgressExecutor<Map<String, Object>> xxb = new ProgressExecutor<Map<String, Object>>(context, R.drawable.progress_bar_loading) {

            @Override
            public Map<String, Object> execute() throws Exception {
                // The id sent is the logged-in student's id for a student and the user id
                // otherwise; this local takes the place of the ksh argument.
                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else {
                    ksh = LoginUser.getUserid();
                }
                return ClientFactory.createService(XsXxbService.class).queryXxbList(ksh, type,
                        name, kmh, free, wczt, page, pageSize);
            }

            @Override
            public void doException(Exception e) {
                // The callback is told first, and the stack trace is printed after.
                dataSourceCallBack.onFail(e);
                e.printStackTrace();
            }

            @Override
            public void doResult(Map<String, Object> map) {
                dataSourceCallBack.onSuccess(map);
            }
        };
        // No query runs until start is called.
        xxb.start();
    }
}
