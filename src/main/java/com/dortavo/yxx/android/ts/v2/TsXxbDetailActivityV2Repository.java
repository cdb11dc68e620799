/*
 * Calls one of two XsXxbService operations for a single item and the logged-in user: unCollection
 * calls qxscXxb and collection calls scXxb. Each runs inside a ProgressExecutor that shows a
 * progress drawable over the given activity. The service's integer return value goes to the
 * caller's callback through onSuccess, and any exception goes through onFail. The user key passed
 * to the service is the student id when the login is a student, and the user id otherwise.
 */
package com.dortavo.yxx.android.ts.v2;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

public class TsXxbDetailActivityV2Repository {
    public void unCollection(final Ts_xxb ts_xxb_detail, TsXxbDetailActivityV2 tsXxbDetailActivityV2, final DataSourceCallBack<Integer> dataSourceCallBack){
        new ProgressExecutor<Void>(tsXxbDetailActivityV2,false, R.drawable.progress_bar_loading){
            // Holds the service's return value, because execute must return Void. doResult's own
            // parameter is also named result and shadows this field, so the value is read back as
            // this.result.
            int result = 0;
            @Override
            public Void execute() throws Exception {
                String ksh;
                if(LoginUser.isStudent()){
                    ksh = LoginUser.getStudent().getId();
                }else{
                    ksh = LoginUser.getUserid();
                }
                // Whatever int the service returns is forwarded unchanged; a thrown exception
                // skips doResult and reaches doException instead.
                result = ClientFactory.createService(XsXxbService.class).qxscXxb(ksh,ts_xxb_detail.getId());
                return null;
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void result) {
                dataSourceCallBack.onSuccess(this.result);
            }
        }.start();
    }

    /**
     * Follows the same flow as unCollection; only the service call differs.
     */
    public void collection(final Ts_xxb ts_xxb_detail,TsXxbDetailActivityV2 tsXxbDetailActivityV2,final DataSourceCallBack<Integer> dataSourceCallBack){
        new ProgressExecutor<Void>(tsXxbDetailActivityV2,false, R.drawable.progress_bar_loading){
            int result = 0;
            @Override
            public Void execute() throws Exception {
                String ksh;
                if(LoginUser.isStudent()){
                    ksh = LoginUser.getStudent().getId();
                }else{
                    ksh = LoginUser.getUserid();
                }
                result = ClientFactory.createService(XsXxbService.class).scXxb(ksh,ts_xxb_detail.getId());
                return null;
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void result) {
                dataSourceCallBack.onSuccess(this.result);
            }
        }.start();
    }
}
