/*
 * Runs each remote call this screen needs (km list, cwlx list, saving a zipai record, zipai
 * statistics) inside a ProgressExecutor created with the activity, false and the loading drawable,
 * then started with start(). In each one, execute makes the call through a service from
 * ClientFactory.createService. doException prints the stack trace and forwards the exception to
 * onFail, and doResult forwards the value to onSuccess. The class keeps no fields, so calls share
 * no state. Except for getCwlxList, which is handed ksh, each call reads ksh from
 * AppMethod.getKsh(activity).
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CtbZipaiActivityRepository {

    public void getKmList(final Activity activity, final DataSourceCallBack<List<Tkmbase>> dataSourceCallBack) {
        new ProgressExecutor<List<Tkmbase>>(activity, false, R.drawable.progress_bar_loading) {
            @Override
            public List<Tkmbase> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                // ksh is read inside execute, so it is the value stored at the moment the call
                // runs.
                return ClientFactory.createService(KmService.class).getKms(ksh);
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(List<Tkmbase> kmDatas) {
                // A null or empty list is reported through onFail.
                if (kmDatas != null && !kmDatas.isEmpty()) {
                    dataSourceCallBack.onSuccess(kmDatas);
                } else {
                    dataSourceCallBack.onFail(new Exception("No subject data"));
                }
            }
        }.start();
    }

    public void getCwlxList(final Activity activity, final String ksh, final String kmh, final DataSourceCallBack<List<Ts_Cwlx>> dataSourceCallBack) {
        new ProgressExecutor<List<Ts_Cwlx>>(activity, false, R.drawable.progress_bar_loading) {
            @Override
            public List<Ts_Cwlx> execute() throws Exception {
                // The arguments go out as kmh, ksh, the reverse of this method's parameter order.
                return ClientFactory.createService(XsCtjService.class).queryCwlx(kmh, ksh);
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(List<Ts_Cwlx> kmDatas) {
                // Unlike getKmList, a null or empty result is passed to onSuccess unchanged.
                dataSourceCallBack.onSuccess(kmDatas);
            }
        }.start();
    }

    public void save(final Activity activity, final String picPathName, final String kmh, final String selectZsdId, final String selectLxId, final String bz, final DataSourceCallBack<Integer> dataSourceCallBack) {
        new ProgressExecutor<Integer>(activity, false, R.drawable.progress_bar_loading) {
            @Override
            public Integer execute() throws Exception {
                // The pattern gives a 14-digit string running from the four-digit year down to
                // seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Ts_Ctj ctj = new Ts_Ctj();
                ctj.setMemo(bz);
                ctj.setKmh(kmh);
                ctj.setKsh(AppMethod.getKsh(activity));
                // lylb is always 3 for records saved through this method.
                ctj.setLylb((short) 3);
                ctj.setCwlx(selectLxId);
                List<String> zsdhList = new ArrayList<>();
                // A value such as "12,34" yields two entries, "12" and "34". String.split drops
                // trailing empty pieces, but an empty selectZsdId still yields one empty entry,
                // and a null one throws here inside execute.
                String[] zsdhs = selectZsdId.split(",");
                for (String zsdh : zsdhs) {
                    zsdhList.add(zsdh);
                }
                ctj.setZsdhList(zsdhList);
                // sth gets the current time in the format above, so two saves within the same
                // second get the same value.
                ctj.setSth(sdf.format(new Date()));
                // setDtkPic receives the file's contents as loaded by IOUtils.loadFromFile, while
                // setDtk keeps the path string itself.
                ctj.setDtkPic(IOUtils.loadFromFile(picPathName));
                ctj.setDtk(picPathName);
                // The Integer from doSaveCtzp goes to onSuccess unchanged; the presenter hands it
                // to the view's saveCallBack.
                return ClientFactory.createService(XsCtjService.class).doSaveCtzp(ctj);
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Integer kmDatas) {
                dataSourceCallBack.onSuccess(kmDatas);
            }
        }.start();
    }

    public void queryZpStatistics(final Activity activity, final DataSourceCallBack<Map<String, Object>> dataSourceCallBack) {
        new ProgressExecutor<Map<String, Object>>(activity, false, R.drawable.progress_bar_loading) {
            @Override
            public Map<String, Object> execute() throws Exception {
                return ClientFactory.createService(XsCtjService.class).queryZpStatistics(AppMethod.getKsh(activity));
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Map<String, Object> kmDatas) {
                dataSourceCallBack.onSuccess(kmDatas);
            }
        }.start();
    }

}
