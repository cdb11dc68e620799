/*
 * Loads the tree for one kmh through ProgressExecutor, shown with a loading drawable. execute
 * reads ksh from the activity and calls XsCtjService.getZsdTree(ksh, kmh) on a service built by
 * ClientFactory. doResult or doException then passes the outcome to the callback.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;
import java.util.Map;

public class CtbZsdActivityRepository {

    public void getZsdShujv(Activity activity, final String kmh, final DataSourceCallBack<List<Map<String,Object>>> dataSourceCallBack) {
        new ProgressExecutor<List<Map<String, Object>>>(activity, R.drawable.progress_bar_loading ) {
            @Override
            public List<Map<String, Object>> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                XsCtjService service = ClientFactory.createService(XsCtjService.class);
              return service.getZsdTree(ksh, kmh);
            }


            @Override
            public void doResult(List<Map<String, Object>> t) {
                dataSourceCallBack.onSuccess(t);
            }

            @Override
            public void doException(Exception ex) {
                // The callback is told of the failure first, before the stack trace is printed and
                // the base class handles the exception.
                dataSourceCallBack.onFail(ex);
                ex.printStackTrace();
                super.doException(ex);
            }
        }.start();
    }
}
