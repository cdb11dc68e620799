/*
 * Wraps each server call for the detail screen in a ProgressExecutor given the activity and a
 * loading drawable. execute() makes the remote service call, and doResult or doException forwards
 * the outcome to the caller's DataSourceCallBack. Collecting, uncollecting and rating send a user
 * id, which is the student id for students and the user id otherwise, together with the item id.
 * Where execute() returns Void, the service result is kept in a field of the anonymous executor so
 * doResult can hand it on.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.Map;

public class TsXxbDetailPayOffActivityV2Repository {


     /**
      * The activity is passed as the executor's context for the loading indicator.
      */
     public void getCepingLxj(TsXxbDetailPayOffActivityV2 tsXxbDetailPayOffActivityV2, Ts_xxb ts_xxb_detail, DataSourceCallBack<Map<String, Object>> dataSourceCallBack) {
        ProgressExecutor<Map<String, Object>> peZxlxData = new ProgressExecutor<Map<String, Object>>(tsXxbDetailPayOffActivityV2, R.drawable.progress_bar_loading) {
            @Override
            public Map<String, Object> execute() throws Exception {

                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.user.getUserid();
                } else if (LoginUser.isParent()) {
                    ksh = AppMethod.getStudent(tsXxbDetailPayOffActivityV2).getId();
                }
                // getLxj gets the item's sjId, the lxjcjh of its xxbXs, a fixed short 2 and the
                // item id. getXxbXs() must not return null here.
                return ClientFactory.createService(LxServiceDispatcher.class).getLxj(ts_xxb_detail.getSjId(), ts_xxb_detail.getXxbXs().getLxjcjh(),
                      (short) 2, ts_xxb_detail.getId());
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
                // After the callback is told, the executor's own exception handling still runs.
                // The other three methods do not call super.
                super.doException(ex);
            }

            @Override
            public void doResult(Map<String, Object> rsZxlx0) {
                dataSourceCallBack.onSuccess(rsZxlx0);
            }
        };
        peZxlxData.start();


    }




    public void collection(Ts_xxb ts_xxb_detail,Activity activity,DataSourceCallBack<Integer> dataSourceCallBack){
        new ProgressExecutor<Void>(activity, false,
                R.drawable.progress_bar_loading) {
// Holds scXxb's return between execute and doResult. It stays 0 if execute never sets it.
int result = 0;
            @Override
            public Void execute() throws Exception {
                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else {
                    ksh = LoginUser.getUserid();
                }
                // The presenter treats a return of 1 as collected.
                result = ClientFactory.createService(XsXxbService.class)
                        .scXxb(ksh, ts_xxb_detail.getId());
                return null;
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void lxiaotiList) {

                dataSourceCallBack.onSuccess(result);
            }
        }.start();
    }
    public void unCollection(Ts_xxb ts_xxb_detail,Activity activity,DataSourceCallBack<Integer> dataSourceCallBack){
        new ProgressExecutor<Void>(activity, false,
                R.drawable.progress_bar_loading) {
            // Same hand-off field as in collection, for qxscXxb's return.
            int result = 0;
            @Override
            public Void execute() throws Exception {
                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else {
                    ksh = LoginUser.getUserid();
                }

                // As with scXxb, the presenter counts only 1 as success.
                result = ClientFactory.createService(XsXxbService.class).qxscXxb(ksh, ts_xxb_detail.getId());
                return null;
            }
            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void lxiaotiList) {
                dataSourceCallBack.onSuccess(result);

            }
        }.start();

    }

    public void uploadMyPingJia(Ts_xxb ts_xxb_detail,float chosenRating,Activity activity,DataSourceCallBack<Double> dataSourceCallBack){
        new ProgressExecutor<Void>(activity, R.drawable.progress_bar_loading) {
            // Holds the Double from pjXxb for doResult. It defaults to 0.0.
            Double pj = 0.0;
            @Override
            public Void execute() throws Exception {
                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else {
                    ksh = LoginUser.getUserid();
                }
                // The rating goes up as the float picked in the UI, and the last argument is
                // always null.
                pj = ClientFactory.createService(XsXxbService.class).pjXxb(ksh, ts_xxb_detail.getId(), chosenRating, null);
                return null;
            }
            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void lxiaotiList) {
                dataSourceCallBack.onSuccess(pj);

            }
        }.start();
    }


}
