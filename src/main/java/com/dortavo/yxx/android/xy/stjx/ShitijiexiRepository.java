/*
 * Fetches the analysis screen's data from remote services on a new background thread per request
 * and reports the result through a DataSourceHandler that wraps the caller's callback.
 * getIntentData must run before getKmst, because the question-list query takes its arguments from
 * kmzf. getShitiAndJiexi builds one question's HTML with image URLs rewritten by AppMethod and
 * places any parent question's HTML above it.
 */
package com.dortavo.yxx.android.xy.stjx;

import android.app.Activity;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.client.ClientFactory;
import eb.pub.ListWrap;
import eb.pub.Utils;

import java.util.List;

public class ShitijiexiRepository {
    /**
     * Holds the last list returned by the question-list query; it is written on the worker thread.
     */
    private ListWrap<DataKmSt> lxiaoti;
    private DataKmZf kmzf;

    public void getKmst(final DataSourceCallBack<List<DataKmSt>> callBack) {
        final DataSourceHandler<List<DataKmSt>> handler = new DataSourceHandler<>(callBack);

        new Thread() {
            public void run() {
                try {
                    XscxService xscxService = ClientFactory.createService(XscxService.class);
                    // If getIntentData has not set kmzf, the NullPointerException thrown here is
                    // caught below and reported through onFail.
                    lxiaoti = xscxService.queryKmTkSth_M(kmzf.getTesth(),
                            kmzf.getKmh(), kmzf.getKsh());
                    List<DataKmSt> dataKmSts = lxiaoti.getList();
                    handler.postSuccessRunnable(dataKmSts);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getShitiAndJiexi(final DataKmSt datakmst, final DataSourceCallBack<String> callBack) {
        final DataSourceHandler<String> handler = new DataSourceHandler<>(callBack);

        new Thread() {
            public void run() {
                try {
                    String urlTm = "";
                    // Only a question number of at least six characters is fetched; a shorter or
                    // empty one produces a fixed notice, which is passed on as a success, not as
                    // an error.
                    if(!Utils.isEmpty(datakmst.getSth()) && datakmst.getSth().length() >= 6){
                        //1.analysis content
                        String sth = datakmst.getSth();
                        Ts_ZxlxService zxlxService = ClientFactory.createService(Ts_ZxlxService.class);
                        urlTm = zxlxService.getStAll(sth);
                        urlTm= AppMethod.replaceHtmlImageURL(urlTm);
                        //2.maintct content
                        String mtStUrl = "";
                        // The parent question is optional; when it is present, its HTML comes
                        // first, giving parent HTML + "<br>" + question HTML.
                        if(datakmst.getMtsth()!=null && !datakmst.getMtsth().isEmpty())
                            mtStUrl = AppMethod.replaceHtmlImageURL(ClientFactory.createService(Ts_ZxlxService.class)
                                    .getStHtml(datakmst.getMtsth()));
                        if(!mtStUrl.isEmpty()) {
                            urlTm=mtStUrl+"<br>" + urlTm;
                        }
                    } else {
                        urlTm = "<br/><p>试题未处理（绑定），请等推送通知！</p>";
                    }

                    handler.postSuccessRunnable(urlTm);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getIntentData(Activity activity) {
        // The launching intent must carry extras with a "kmzf" entry of type DataKmZf; otherwise
        // the lookup or the cast throws on the calling thread.
        kmzf = (DataKmZf) activity.getIntent().getExtras().get("kmzf");
    }

}
