/*
 * Forwards a paper submission from the view to TsXxbCePingActivityV2Repository and turns the
 * outcome into view calls. start must run before uploadShiJuan, because the repository is only
 * created there. On success the integer result goes to goDatika. On failure the view's timer loop
 * is restarted and an error toast is shown.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.ts.TsXxbCpDaBean;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TsXxbCePingActivityV2Presenter implements TsXxbCePingActivityV2Contract.Presenter {

    private TsXxbCePingActivityV2Contract.View mView;

    private TsXxbCePingActivityV2Repository repository;

    public TsXxbCePingActivityV2Presenter(TsXxbCePingActivityV2Contract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        repository = new TsXxbCePingActivityV2Repository();
    }

    @Override
    public void uploadShiJuan(Activity activity, Ts_xxb ts_xxb_detail, Date startTime, boolean timeUp, List<Map<String, Object>> lxdata, Map<Integer, TsXxbCpDaBean> mapDas, String lxjcjh, String kmh, String ztTime, short module, String pk) {
        // The callback runs the upload's outcome back through mView, so no result is returned from
        // this method.
        repository.uploadShiJuan(activity, ts_xxb_detail, startTime, timeUp, lxdata, mapDas, lxjcjh, kmh, ztTime, module, pk, new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
               mView.goDatika(result);
            }
            @Override
            public void onFail(Exception e) {
                // Code 1 restarts the view's once-a-second tick, which a countdown timeout may
                // have stopped before the failed upload.
                mView.sendHandler(1);
                mView.showToast("提交出错，请重新提交或联系管理员");
            }
        });
    }
}
