/*
 * Fetches exam and score data from the XscxService and KmService client services and hands each
 * result, or the exception, to a DataSourceCallBack. Most methods run their request on a new
 * Thread and report through DataSourceHandler. The activity-bound getKmst and its ProgressExecutor
 * are the exception. The exam list is cached in testCache after the first fetch, so
 * getTestListData serves both the list screen and the pop-up menu without fetching again. Any
 * exception in a request goes to the failure path, and that request delivers no partial result.
 */
package com.dortavo.yxx.android.xy.xy.v2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.xy.xy.XueYeShuJvHuanCun;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueyeRepository {

    /**
     * Fills on the first fetch and is never cleared in this class. From then on, the list comes
     * from here, and the count argument has no further effect.
     */
    private List<Vxsks> testCache = new ArrayList<>();

    /**
     * 切换考试后调用，获取数据
     */
    public void loadTestKmData(final int testh,
                               final String stuId,
                               final short kszt,
                               DataSourceCallBack<List<DataKmZf>> callback) {
        final DataSourceHandler<List<DataKmZf>> handler = new DataSourceHandler<>(callback);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<DataKmZf> result = ClientFactory.createService(XscxService.class)
                            .queryKs_M(testh, stuId, kszt);
                    handler.postSuccessRunnable(result);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    /**
     * 获取所有的考试名字
     */
    public void loadTestListData(final String userId,
                                 final int count,
                                 DataSourceCallBack<List<Vxsks>> callBack) {
        final DataSourceHandler<List<Vxsks>> handler = new DataSourceHandler<>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Vxsks> result = getTestListData(userId, count);
                    handler.postSuccessRunnable(result);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    /**
     * Synchronized, so the list and menu threads cannot both see an empty cache, fetch twice and
     * append the exams twice. A call that fetches returns the server's list itself, which is also
     * stored in XueYeShuJvHuanCun. A call served from the cache gets a fresh copy, so callers
     * cannot change testCache through it.
     */
    private synchronized List<Vxsks> getTestListData(String userId, int count) throws Exception {
        List<Vxsks> result = new ArrayList<>();
        if (testCache == null || testCache.isEmpty()) {
            result = ClientFactory.createService(XscxService.class).getXsks_size(userId, count);
            XueYeShuJvHuanCun.setListTest(result);
            if (testCache != null) {
                for (Vxsks v : result) {
                    testCache.add(v);
                }
            }
        } else {
            for (Vxsks vxsks : testCache) {
                result.add(vxsks);
            }
        }

        return result;
    }

    public void getPopMenuData(final String userId, final int count, final DataSourceCallBack<List<Map<String, Object>>> callBack) {
        final DataSourceHandler<List<Map<String, Object>>> handler = new DataSourceHandler<>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Vxsks> listTest = getTestListData(userId, count);
                    List<Map<String, Object>> xialaDatas = new ArrayList<Map<String, Object>>();
                    // A null or empty exam list still reports success, with an empty menu list.
                    if (listTest != null && listTest.size() > 0) {
                        for (Vxsks vxsks : listTest) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Each exam is wrapped in a one-entry map under "key", which the
                            // presenter reads back with a Vxsks cast.
                            map.put("key", vxsks);
                            xialaDatas.add(map);
                        }
                    }
                    handler.postSuccessRunnable(xialaDatas);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public int getWidth(Activity activity) {
        // Index 0 of the array from getWidthandHeight is taken as the width.
        return AppMethod.getWidthandHeight(activity)[0];
    }

    public void getDatikaData(final DataKmZf kmzf, DataSourceCallBack<List<String>> callBack) {
        final DataSourceHandler<List<String>> handler = new DataSourceHandler<>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<String> imgAllDatas = new ArrayList<String>();
                    // One image URL is requested for each answer-sheet face, numbered from 0 to
                    // getDtkface()-1. A value of 0 gives an empty list, and a failure on any face
                    // abandons the whole list.
                    for (int i = 0; i < kmzf.getDtkface(); i++) {
                        String fullDtkUrl = ClientFactory
                                .createService(KmService.class)
                                .getFullDtk(kmzf.getTesth(), kmzf.getKmh(), kmzf.getKsh(), i);
                        // Each returned URL passes through AppMethod.resdoImageURL before it is
                        // stored.
                        fullDtkUrl = AppMethod.resdoImageURL(fullDtkUrl);
                        imgAllDatas.add(fullDtkUrl);
                    }
                    handler.postSuccessRunnable(imgAllDatas);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getShitijiexi(final DataKmZf dataKmZf, DataSourceCallBack<List<DataKmSt>> callBack) {
        final DataSourceHandler<List<DataKmSt>> handler = new DataSourceHandler<>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    ListWrap<DataKmSt>  lxiaoti = ClientFactory.createService(XscxService.class)
                            .queryKmTkSth_M(dataKmZf.getTesth(), dataKmZf.getKmh(), dataKmZf.getKsh());
                    List<DataKmSt> result = lxiaoti.getList();
                    handler.postSuccessRunnable(result);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    /**
     * Runs the same queryKmTkSth_M query as getShitijiexi, on a new thread.
     */
    public void getKmst(final DataKmZf kmzf, DataSourceCallBack<List<DataKmSt>> callBack) {
        final DataSourceHandler<List<DataKmSt>> handler = new DataSourceHandler<>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(XscxService.class)
                            .queryKmTkSth_M(kmzf.getTesth(), kmzf.getKmh(), kmzf.getKsh());
                    List<DataKmSt> result = lxiaoti.getList();
                    handler.postSuccessRunnable(result);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    /**
     * Unlike the other getKmst, this one calls queryKmst_M and runs inside a ProgressExecutor
     * bound to the activity.
     */
    public void getKmst(Activity activity, final DataKmZf kmzf, final DataSourceCallBack<List<DataKmSt>> callBack) {
        new ProgressExecutor<List<DataKmSt>>(activity, false, R.drawable.progress_bar_loading) {

            @Override
            public List<DataKmSt> execute() throws Exception {
                ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(XscxService.class)
                        .queryKmst_M(kmzf.getTesth(), kmzf.getKmh(), kmzf.getKsh());
                return lxiaoti.getList();
            }

            @Override
            public void doException(Exception ex) {
                // The stack trace is printed before the exception is passed to the callback.
                ex.printStackTrace();
                callBack.onFail(ex);
            }

            @Override
            public void doResult(List<DataKmSt> kmDatas) {
                // A null or empty list returns without calling the callback at all, so neither
                // onSuccess nor onFail is reached.
                if (kmDatas == null || kmDatas.isEmpty()) {
                    return;
                }

                callBack.onSuccess(kmDatas);
            }
        }.start();
    }
}
