/*
 * Wraps each service request used by the detail screens behind a DataSourceCallBack. getPjmarkUrl
 * uses a plain Thread and a DataSourceHandler. The other methods wrap a service call in a
 * ProgressExecutor, whose doResult chooses between onSuccess and onFail. queryCtjList maps a type
 * code and a filter map onto one of several argument layouts for XsCtjService.queryCtjList, while
 * queryCwlx, saveCt and deleteCwlx each make a single call and judge its result.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.List;
import java.util.Map;

public class CuotibenXqNewFragmentRepositroy {
    public CuotibenXqNewFragmentRepositroy sInstance;

    /**
     * Creates a repository on the first call and keeps it in sInstance, so later calls on the same
     * object return that one.
     */
    public CuotibenXqNewFragmentRepositroy getInstance() {
        if (sInstance == null) {
            sInstance = new CuotibenXqNewFragmentRepositroy();
        }
        return sInstance;
    }

    public void getPjmarkUrl(DataSourceCallBack<String> dataSourceCallBack) {
        DataSourceHandler<String> handler = new DataSourceHandler<>(dataSourceCallBack);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The raw value from XscxService passes through AppMethod.getPjmarkUrl before
                    // it is posted; any exception is printed and posted as a failure instead.
                    String cturl = AppMethod.getPjmarkUrl(ClientFactory.createService(XscxService.class).getPjmarkUrl());
                    handler.postSuccessRunnable(cturl);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void queryCtjList(Activity activity, int type, Map<String, Object> map, DataSourceCallBack<List<Ts_Ctj>> dataSourceCallBack) {
        ProgressExecutor<List<Ts_Ctj>> queryCtjList = new ProgressExecutor<List<Ts_Ctj>>(activity, R.drawable.progress_bar_loading) {
            @Override
            public List<Ts_Ctj> execute() throws Exception {
                List<Ts_Ctj> ctjDatas = null;
                Short qtdfl = -1;
                Short lylb = -1;
                Short zwzt = -1;
                String ksh;
                // A missing ksh or kmh becomes an empty string. zt defaults to -1 and otherwise
                // must be stored as a Short, since the cast fails on an Integer.
                if (map.get("ksh") == null) {
                    ksh = "";
                } else {
                    ksh = map.get("ksh").toString();
                }
                String kmh;
                if (map.get("kmh") == null) {
                    kmh = "";
                } else {
                    kmh = map.get("kmh").toString();
                }
                Short zt;
                if (map.get("zt") == null) {
                    zt = -1;
                } else {
                    zt = (Short) map.get("zt");
                }
                // Each case fills one slot of the ten-argument queryCtjList and leaves the rest
                // null. The fourth slot is lylb, the fifth testh, the sixth cwlx_id, the seventh
                // zt, the eighth cwjb and the ninth zsdh, while the third and tenth are always
                // null.
                switch (type) {
                    case 0://按时间（初始）
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zt, null, null, null);
                        break;
                    case 1://按试卷
                        String testh;
                        if (map.get("testh") == null) {
                            testh = "";
                        } else {
                            testh = map.get("testh").toString();
                        }
                        // Case 1 sends lylb 1 together with testh, which defaults to an empty
                        // string when absent.
                        lylb = 1;
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, lylb, testh, null, zt, null, null, null);
                        break;
                    case 2://按知识点
                        String zsdh;
                        if (map.get("zsdh") == null) {
                            zsdh = "";
                        } else {
                            zsdh = map.get("zsdh").toString();
                        }
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zt, null, zsdh, null);
                        break;
                    case 3://按备注类型
                        String cwlx_id;
                        if (map.get("cwlx_id") == null) {
                            cwlx_id = "";
                        } else {
                            cwlx_id = map.get("cwlx_id").toString();
                        }
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, cwlx_id, zt, null, null, null);
                        break;
                    case 4://按错误程度
                        Short cwjb;
                        if (map.get("cwjb") == null) {
                            // cwjb defaults to -1 and, like zt, must be a Short in the map.
                            cwjb = -1;
                        } else {
                            cwjb = (Short) map.get("cwjb");
                        }
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zt, cwjb, null, null);
                        break;
                    case 5://按状态
                        Short zwzt1;
                        if (map.get("zwzt") == null) {
                            zwzt1 = -1;
                        } else {
                            zwzt1 = (Short) map.get("zwzt");
                        }
                        // Case 5 puts zwzt in the seventh slot instead of zt, so the map's zt is
                        // ignored for this type.
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zwzt1, null, null, null);
                        break;
                    case 6://历次月考
                        // Cases 6 and 8 both send lylb 3 and case 7 sends lylb 4, each with no
                        // test, type or point filter.
                        lylb = 3;
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, lylb, null, null, zt, null, null, null);
                        break;
                    case 7://阶段考试
                        lylb = 4;
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, lylb, null, null, zt, null, null, null);
                        break;
                    case 8://历次考试
                        lylb = 3;
                        ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, lylb, null, null, zt, null, null, null);
                        break;
                }
                // A type outside 0 to 8 matches no case, so null is returned and handed to
                // onSuccess.
                return ctjDatas;
            }

            @Override
            public void doResult(List<Ts_Ctj> ctjList) {
                // The list goes to onSuccess as it is, whether null, empty or filled.
                dataSourceCallBack.onSuccess(ctjList);
            }
        };
        queryCtjList.start();
    }

    public void queryCwlx(String kmh, String ksh, DataSourceCallBack<List<Ts_Cwlx>> dataSourceCallBack) {
        ProgressExecutor<List<Ts_Cwlx>> queryCwlx = new ProgressExecutor<List<Ts_Cwlx>>(null) {
            @Override
            public List<Ts_Cwlx> execute() throws Exception {
                return ClientFactory.createService(XsCtjService.class).queryCwlx(kmh, ksh);
            }

            @Override
            public void doResult(List<Ts_Cwlx> ts_cwlxes) {
                // A null or empty list counts as failure and is reported as onFail(null), so
                // callers cannot tell having no types from an error.
                if (!Utils.isEmpty(ts_cwlxes)) {
                    dataSourceCallBack.onSuccess(ts_cwlxes);
                } else {
                    dataSourceCallBack.onFail(null);
                }
            }
        };
        queryCwlx.start();
    }

    public void saveCt(Activity activity, Ts_Ctj ts_ct, DataSourceCallBack<Integer> dataSourceCallBack) {
        ProgressExecutor<Integer> saveCt = new ProgressExecutor<Integer>(activity, false, R.drawable.progress_bar_loading) {

            @Override
            public Integer execute() throws Exception {
                return ClientFactory.createService(XsCtjService.class).doSaveCtzp(ts_ct);
            }

            @Override
            public void doResult(Integer t) {
                // Only a positive count counts as success; zero or a negative value goes to onFail
                // with a null exception.
                if (t > 0) {
                    dataSourceCallBack.onSuccess(t);
                } else {
                    dataSourceCallBack.onFail(null);
                }
            }
        };
        saveCt.start();
    }

    public void deleteCwlx(Ts_Ctj ts_ct, Activity activity, DataSourceCallBack<Integer> dataSourceCallBack) {
        ProgressExecutor<Integer> deleteCwlx = new ProgressExecutor<Integer>(activity, false, R.drawable.progress_bar_loading) {

            @Override
            public Integer execute() throws Exception {
                // Deletion uses getId() alone, so ts_ct must be non-null, and none of its other
                // fields are sent.
                return ClientFactory.createService(XsCtjService.class).deleteCtj(ts_ct.getId());
            }

            @Override
            public void doResult(Integer t) {
                // Success requires exactly 1; 0 or any other count, e.g. 2, is reported as
                // onFail(null).
                if (t == 1) {
                    dataSourceCallBack.onSuccess(t);
                } else {
                    dataSourceCallBack.onFail(null);
                }
            }
        };
        deleteCwlx.start();
    }
}
