/*
 * Fetches the link of an exported file for a date range. getFileUrl runs the work in a
 * ProgressExecutor: execute reads kmh and ksh for the activity, turns both yyyy-MM-dd strings into
 * Timestamps and asks XsCtjService.exportCtj for a file path. doResult and doException then map
 * the outcome onto the callback's onSuccess or onFail.
 */
package com.dortavo.yxx.android.ctb.daochuv2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class CtbDaoChuActivityRepository {

    public void getFileUrl(final Activity activity, final String startTime, final String endTime, final DataSourceCallBack<String> dataSourceCallBack) {
        new ProgressExecutor<String>(activity, false, R.drawable.progress_bar_loading) {


            @Override
            public String execute() throws Exception {
                String kmh = AppMethod.getKmh(activity);
                String ksh = AppMethod.getKsh(activity);
                Timestamp sTime=null, eTime=null;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Each Timestamp is midnight in the device's default time zone, for example
                    // 2024-05-01 00:00 local time.
                    sTime = new Timestamp(sdf.parse(startTime).getTime());
                    eTime = new Timestamp(sdf.parse(endTime).getTime());
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // If the start date could not be parsed, execute returns null and the service is
                // never called.
                if (sTime == null) {
                    return null;
                }else {
                    return ClientFactory.createService(XsCtjService.class).exportCtj(ksh, kmh, sTime, eTime);
                }
            }

            @Override
            public void doResult(String filePath) {
                // A null path, whether from an unparsed start date or returned by the service, is
                // reported as a failure with an empty Exception.
                if (filePath == null) {
                    dataSourceCallBack.onFail(new Exception());
                }else {
                    dataSourceCallBack.onSuccess(filePath);
                }
            }

            @Override
            public void doException(Exception ex) {
                // The callback is told first, and then the default exception handling runs.
                dataSourceCallBack.onFail(ex);
                super.doException(ex);
            }
        }.start();
    }

}
