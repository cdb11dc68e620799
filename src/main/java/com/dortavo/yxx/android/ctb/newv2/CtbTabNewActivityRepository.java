/*
 * Fetches subject lists, statistics, counts and Ts_Ctj lists from KmService and XsCtjService, and
 * hands each result to a DataSourceCallBack. Every method starts a one-off ProgressExecutor. Its
 * execute() reads the id from AppMethod.getKsh(activity) and calls the service; doResult then
 * reports through onSuccess, and doException through onFail. The four Ts_Ctj loaders at the end
 * first run queryCtjList with its seventh argument set to 0. When that returns nothing, they rerun
 * it with 1 and report the list under "ctjDatas" and the pass that produced it under "zt". The
 * class holds no state; each executor keeps its own list and zt from execute() until doResult().
 */
package com.dortavo.yxx.android.ctb.newv2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtbTabNewActivityRepository {

    /**
     * Loads the Tkmbase list for the current id. Like the four Ts_Ctj loaders below, this executor
     * passes an extra false to ProgressExecutor, which the statistics and count loaders omit.
     */
    public void getKmList(final Activity activity,final DataSourceCallBack<List<Tkmbase>> dataSourceCallBack) {
        new ProgressExecutor<List<Tkmbase>>(activity, false, R.drawable.progress_bar_loading) {

            @Override
            public List<Tkmbase> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                return ClientFactory.createService(KmService.class).getKms(ksh);
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(List<Tkmbase> kmDatas) {
                // An empty result counts as a failure: a null or empty list reaches onFail as its
                // own Exception, so onSuccess always receives at least one Tkmbase.
                if (kmDatas != null && !kmDatas.isEmpty()) {
                    dataSourceCallBack.onSuccess(kmDatas);
                } else {
                    dataSourceCallBack.onFail(new Exception("No subject data"));
                }
            }
        }.start();
    }

    /**
     * Hands the queryCtjStatistics map straight to onSuccess. Unlike getKmList it makes no null or
     * empty check, so callers must handle a null or empty map themselves.
     */
    public void getCtbShujv(final Activity activity, final String kmh, final DataSourceCallBack<Map<String,Object>> dataSourceCallBack) {
        new ProgressExecutor<Map<String,Object>>(activity,R.drawable.progress_bar_loading) {
            @Override
            public Map<String,Object> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                return ClientFactory.createService(XsCtjService.class).queryCtjStatistics(ksh, kmh);
            }

            @Override
            public void doResult(Map<String,Object> t) {
                dataSourceCallBack.onSuccess(t);
            }

            @Override
            public void doException(Exception ex) {
                // onFail runs first, then the stack trace, then the base class's own exception
                // handling. The count loaders below keep this same order.
                dataSourceCallBack.onFail(ex);
                ex.printStackTrace();
                super.doException(ex);
            }


        }.start();
    }

    /**
     * Returns counts from queryCtjNumByTest. getKsShujv, getCyShujv and getJbShujv differ only in
     * which XsCtjService method they call.
     */
    public void getKsShujv(final Activity activity, final String kmh,final DataSourceCallBack<List<Map<String,Object>>> dataSourceCallBack){
        new ProgressExecutor<List<Map<String,Object>>>(activity,R.drawable.progress_bar_loading) {
            @Override
            public List<Map<String,Object>> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                // xdh is fixed at 0 and declared short to match the service parameter, so callers
                // of these loaders cannot choose another value.
                short xdh = 0;
                return ClientFactory.createService(XsCtjService.class).queryCtjNumByTest(ksh,kmh,xdh);


            }

            @Override
            public void doResult(List<Map<String,Object>> t) {
                dataSourceCallBack.onSuccess(t);
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
                ex.printStackTrace();
                super.doException(ex);
            }
        }.start();
    }

    /**
     * Counts from queryCtjNumByCwlx, with the same fixed xdh of 0 and the same error order as
     * getKsShujv.
     */
    public void getCyShujv(final Activity activity, final String kmh,final DataSourceCallBack<List<Map<String,Object>>> dataSourceCallBack){
        new ProgressExecutor<List<Map<String,Object>>>(activity,R.drawable.progress_bar_loading) {
            @Override
            public List<Map<String,Object>> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                short xdh = 0;
                return ClientFactory.createService(XsCtjService.class).queryCtjNumByCwlx(ksh,kmh,xdh);

            }

            @Override
            public void doResult(List<Map<String,Object>> t) {
                dataSourceCallBack.onSuccess(t);
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
                ex.printStackTrace();
                super.doException(ex);
            }
        }.start();
    }

    /**
     * Counts from queryCtjNumByCwjb; apart from the service method it matches getKsShujv.
     */
    public void getJbShujv(final Activity activity, final String kmh,final DataSourceCallBack<List<Map<String,Object>>> dataSourceCallBack){
        new ProgressExecutor<List<Map<String,Object>>>(activity,R.drawable.progress_bar_loading) {
            @Override
            public List<Map<String,Object>> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                short xdh = 0;
                return ClientFactory.createService(XsCtjService.class).queryCtjNumByCwjb(ksh,kmh,xdh);

            }

            @Override
            public void doResult(List<Map<String,Object>> t) {
                dataSourceCallBack.onSuccess(t);
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
                ex.printStackTrace();
                super.doException(ex);
            }
        }.start();

    }

    /**
     * queryCtjNumByZsdTree takes only the two ids and no xdh. Its result, even null, goes straight
     * to onSuccess.
     */
    public void getZsdShujv(final Activity activity, final String kmh, final DataSourceCallBack<List<Map<String,Object>>> dataSourceCallBack){
        new ProgressExecutor<List<Map<String,Object>>>(activity, R.drawable.progress_bar_loading) {
            @Override
            public List<Map<String,Object>> execute() throws Exception {
                String ksh = AppMethod.getKsh(activity);
                return ClientFactory.createService(XsCtjService.class).queryCtjNumByZsdTree(ksh,kmh);


            }

            @Override
            public void doResult(List<Map<String,Object>> t) {
                dataSourceCallBack.onSuccess(t);
            }

            @Override
            public void doException(Exception ex) {
                dataSourceCallBack.onFail(ex);
                ex.printStackTrace();
                super.doException(ex);
            }
        }.start();

    }

    /**
     * Loads Ts_Ctj rows filtered by a test and writes them into the caller's own map rather than a
     * new one. Whatever the caller already stored there is therefore returned alongside "ctjDatas"
     * and "zt".
     */
    public void getTestCtj(final Activity activity, final String testh, final Map<String,Object> map, final DataSourceCallBack<Map<String,Object>> dataSourceCallBack){
            new ProgressExecutor<Void>(activity, false, R.drawable.progress_bar_loading) {

                // These executor fields carry the result from execute() to doResult(), because
                // execute() returns null. zt starts at 0 and becomes 1 only when the second query
                // ran.
                private List<Ts_Ctj> ctjDatas;
                short zt = 0;
                @Override
                public Void execute() throws Exception {
                    String kmh = AppMethod.getKmh(activity);
                    String ksh = AppMethod.getKsh(activity);
                    // The test filter is read from the map's "testh" entry and turned into a
                    // String.
                    String testh = map.get("testh")+"";
                    // First pass: the fourth argument is 1, the fifth is the test id and the
                    // seventh is 0; the other filters are null.
                    ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short)1, testh, null, (short) 0, null, null, null);
                    /**
                     * 没有数据的查询已掌握
                     */
                    if(ctjDatas == null || ctjDatas.size() <= 0){
                        zt= 1;
                        // The second pass differs only in its seventh argument, 1. Its result is
                        // kept even when it is also null or empty, so onSuccess can receive an
                        // empty list with zt 1.
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short)1, testh, null, (short)1, null, null, null);
                    }
                    return null;
                }

                @Override
                public void doException(Exception ex) {
                    ex.printStackTrace();
                    dataSourceCallBack.onFail(ex);
                }

                @Override
                public void doResult(Void t) {
                    // Example: the first pass is empty and the second returns 3 rows, so the map
                    // gets those 3 rows under "ctjDatas" and zt 1, stored as a boxed Short.
                    map.put("ctjDatas",ctjDatas);
                    map.put("zt",zt);
                    dataSourceCallBack.onSuccess(map);
                }
            }.start();
    }

    /**
     * Same two-pass lookup as getTestCtj, but filtered by cwlx_id in the sixth argument, and the
     * results go into a new HashMap.
     */
    public void getCwlxCtj(final Activity activity, final String cwlx_id, final DataSourceCallBack<Map<String,Object>> dataSourceCallBack){
        new ProgressExecutor<Void>(activity, false, R.drawable.progress_bar_loading) {

            private List<Ts_Ctj> ctjDatas;
            short zt = 0;
            @Override
            public Void execute() throws Exception {
                String kmh = AppMethod.getKmh(activity);
                String ksh = AppMethod.getKsh(activity);
                ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null,cwlx_id, (short) 0, null, null, null);
                    /* 没有数据的查询已掌握*/
                if (ctjDatas == null || ctjDatas.size() <= 0) {
                    zt = 1;
                    ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null,  null,  null, cwlx_id, (short)1, null, null, null);
                }
                return null;
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void t) {
                Map<String,Object> map = new HashMap<>();
                map.put("ctjDatas",ctjDatas);
                map.put("zt",zt);
                dataSourceCallBack.onSuccess(map);
            }
        }.start();
    }

    /**
     * Two-pass lookup filtered by zsdh in the ninth argument; returns a new map holding "ctjDatas"
     * and "zt".
     */
    public void getZsdCtj(final Activity activity, final String zsdh, final DataSourceCallBack<Map<String,Object>> dataSourceCallBack){
        new ProgressExecutor<Void>(activity, false, R.drawable.progress_bar_loading) {

            private List<Ts_Ctj> ctjDatas;
            short zt= 0;
            @Override
            public Void execute() throws Exception {
                String kmh = AppMethod.getKmh(activity);
                String ksh = AppMethod.getKsh(activity);
                ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, (short) 0, null, zsdh, null);
                   /* 没有数据的查询已掌握*/
                if (ctjDatas == null || ctjDatas.size() <= 0) {
                    zt = 1;
                    ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, (short) 1, null, zsdh, null);
                }
                return null;
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void t) {
                Map<String,Object> map = new HashMap<>();
                map.put("ctjDatas",ctjDatas);
                map.put("zt",zt);
                dataSourceCallBack.onSuccess(map);
            }
        }.start();
    }

    /**
     * Two-pass lookup filtered by cwjb in the eighth argument. Because cwjb is a primitive short
     * it is always sent, 0 included, while the other filters here are null.
     */
    public void getCwjbCtj(final Activity activity, final short cwjb, final DataSourceCallBack<Map<String,Object>> dataSourceCallBack){
        new ProgressExecutor<Void>(activity, false, R.drawable.progress_bar_loading) {

            private List<Ts_Ctj> ctjDatas;
            short zt = 0;
            @Override
            public Void execute() throws Exception {
                String kmh = AppMethod.getKmh(activity);
                String ksh = AppMethod.getKsh(activity);
                ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null,  null,  null, null, (short) 0, cwjb, null, null);
                    /* 没有数据的查询已掌握*/
                if (ctjDatas == null || ctjDatas.size() <= 0) {
                    zt = 1;
                    ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null,  null,  null,  null, (short)1, cwjb, null, null);
                }
                return null;
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Void t) {
                Map<String,Object> map = new HashMap<>();
                map.put("ctjDatas",ctjDatas);
                map.put("zt",zt);
                dataSourceCallBack.onSuccess(map);
            }
        }.start();
    }

}
