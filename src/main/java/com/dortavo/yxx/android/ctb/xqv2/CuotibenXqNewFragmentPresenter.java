/*
 * Turns screen requests into repository calls and hands each result, or a fallback value on
 * failure, back to a view. Each DataSourceCallBack routes onSuccess and onFail to a view method,
 * so a view gets one answer per request. The two constructors fill either mView or mXqView and
 * leave the other null. List, type and pjmark requests report through mView, and detail, save and
 * delete requests report through mXqView. getTmDtkJx calls the services itself through a
 * ProgressExecutor rather than going through the repository.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.app.Activity;

import com.android.controls.allutils.Utils;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CuotibenXqNewFragmentPresenter implements CuotibenXqNewFragmentContract.Presenter {

    /**
     * Set only by the first constructor, and it must be non-null before getPjmarkUrl, queryCtjList
     * or queryCwlx are used.
     */
    private CuotibenXqNewFragmentContract.View mView;

    /**
     * Set only by the second constructor, and used by getTmDtkJx, saveCt and deleteCwlx.
     */
    private CuotibenXqNewFragmentContract.XqView mXqView;

    private CuotibenXqNewFragmentRepositroy mRepository;

    public CuotibenXqNewFragmentPresenter(CuotibenXqNewFragmentContract.View mView, CuotibenXqNewFragmentRepositroy mRepository) {
        this.mView = mView;
        this.mRepository = mRepository;
    }

    public CuotibenXqNewFragmentPresenter(CuotibenXqNewFragmentContract.XqView mXqView, CuotibenXqNewFragmentRepositroy mRepository) {
        this.mXqView = mXqView;
        this.mRepository = mRepository;
    }

    @Override
    public void start() {
    }

    @Override
    public void getPjmarkUrl() {
        mRepository.getPjmarkUrl(new DataSourceCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                mView.handlerPjmarkUrl(result);
            }

            @Override
            public void onFail(Exception e) {
                // Failure is reported as an empty string, so the view always gets a String and
                // must treat "" as having no URL.
                mView.handlerPjmarkUrl("");
            }
        });
    }

    @Override
    public void queryCtjList(Activity activity, int type, Map<String, Object> map) {
        mRepository.queryCtjList(activity, type, map, new DataSourceCallBack<List<Ts_Ctj>>() {
            @Override
            public void onSuccess(List<Ts_Ctj> result) {
                // The list reaches the view before the types are requested with the same filter
                // map, so on success handlerCwlx follows handlerCtjList; on failure no type query
                // runs and the view gets null.
                mView.handlerCtjList(result);
                queryCwlx(map);
            }

            @Override
            public void onFail(Exception e) {
                mView.handlerCtjList(null);
            }
        });
    }

    @Override
    public void queryCwlx(Map<String, Object> map) {
        String ksh;
        // A missing key becomes an empty string, and a present value goes through toString(), so a
        // number 7 becomes "7".
        if(map.get("ksh")==null){
            ksh="";
        }else{
            ksh=map.get("ksh").toString();
        }
        String kmh;
        if(map.get("kmh")==null){
            kmh="";
        }else{
            kmh=map.get("kmh").toString();
        }
        // The repository takes kmh first and ksh second, so kmh goes before ksh.
        mRepository.queryCwlx(kmh, ksh, new DataSourceCallBack<List<Ts_Cwlx>>() {
            @Override
            public void onSuccess(List<Ts_Cwlx> cwlxResult) {
                mView.handlerCwlx(cwlxResult);
            }

            @Override
            public void onFail(Exception e) {
                // The repository also calls onFail when the list comes back empty, so null here
                // covers both an error and having no types.
                mView.handlerCwlx(null);
            }
        });
    }

    @Override
    public void getTmDtkJx(Activity activity, Ts_Ctj ts_ct, String cturl,boolean isFromXueYe) {
        ProgressExecutor<Void> getTmDtkJx = new ProgressExecutor<Void>(activity, R.drawable.progress_bar_loading) {

            // These executor fields carry what execute() builds over to doResult(); any that stay
            // unset reach the map as null, and wjlx reaches it as 0.
            private String tmUrl;
            private String mtStUrl;
            private String tmJxUrl;
            private String daUrl;
            private String myUrl=null;
            private String dtkUrl;
            private short wjlx;

            @Override
            public Void execute() throws Exception {
                Ts_Ctj tempCtj = ts_ct;
                // With a null ts_ct nothing is filled in, and doResult still sends a map whose
                // values are null and whose wjlx is 0.
                if (tempCtj != null) {
                    if (tempCtj.getTk_mtsth() != null
                            && !tempCtj.getTk_mtsth().isEmpty()) {
                        mtStUrl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(tempCtj.getTk_mtsth());
                        mtStUrl = AppMethod.replaceHtmlImageURL(mtStUrl);
                    }
                    // Outside the isFromXueYe path, a record whose getQtdfl() is 0 is replaced by
                    // the one queryCtjDfl returns, and all later reads use that returned record.
                    if (!isFromXueYe) {
                        if (tempCtj.getQtdfl() == 0) {
                            tempCtj = ClientFactory.createService(XsCtjService.class).queryCtjDfl(tempCtj);
                        }
                    }
                    // sth comes from getSth() when getLylb() is 4 and from getTk_sth() otherwise;
                    // isFromXueYe then forces getTk_sth() whatever getLylb() is.
                    String sth;
                    if (tempCtj.getLylb() == 4) {
                        sth = tempCtj.getSth();
                    } else {
                        sth = tempCtj.getTk_sth();
                    }
                    if (isFromXueYe)
                        sth = tempCtj.getTk_sth();
                    // An empty value and the literal text "null" both count as absent; tmUrl and
                    // daUrl then get 无 and tmJxUrl stays null.
                    if (Utils.isEmpty(sth) || "null".equals(sth)) {
                        tmUrl = "无";
                        daUrl = "无";
                    } else {
                        // getStDaAndJxHtml must return at least three entries. After image
                        // conversion, index 0 goes to tmUrl, index 1 goes to daUrl with a leading
                        // space, and index 2 goes to tmJxUrl.
                        String[] urlDatas = ClientFactory.createService(Ts_ZxlxService.class).getStDaAndJxHtml(sth);
                        String url0 = urlDatas[0];
                        String url1 = urlDatas[1];
                        String url2 = urlDatas[2];

                        url0 = PictureUtils.convertHtmlImage(url0);
                        url1 = PictureUtils.convertHtmlImage(url1);
                        url2 = PictureUtils.convertHtmlImage(url2);
                        tmUrl = url0;
                        daUrl = " " + url1;
                        tmJxUrl = url2;
                    }
                    // myUrl is set only when getKgt() is 1, and for any other value it reaches
                    // handlergetTmDtkJx as null.
                    if (tempCtj.getKgt() == 1) {
                        if (tempCtj.getZdda() != null) {
                            myUrl = " &nbsp;&nbsp;" + tempCtj.getZdda() + "<br>";
                        } else {
                            myUrl = " &nbsp;&nbsp;没有答案，怪我咯~~<br>";
                        }
                    }
                    String xth = tempCtj.getSth();
                    String testh = tempCtj.getLyh();
                    String kmh = tempCtj.getKmh();

                    String ksh = AppMethod.getKsh(activity);
                    String dtk = tempCtj.getDtk();
                    wjlx = tempCtj.getWjlx();
                    // A stored dtk other than empty or 无 is used first. Otherwise a getKgt() of 1
                    // builds a res.do address from cturl, e.g. cturl X, testh T, kmh K, th 5 and
                    // ksh S give X/res.do?rt=ksdtk&testh=T&kmh=K&type=1&th=5&ksh=S. Any other
                    // value leaves dtkUrl empty.
                    if (dtk != null && !dtk.equals("") && !dtk.equals("无")) {
                        dtkUrl = AppMethod.resdoImageURL(dtk);
                    } else {
                        if (tempCtj.getKgt() == 1) {
                            dtkUrl = cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=" + 1 + "&th=" + xth + "&ksh=" + ksh;
                        } else {
                            dtkUrl = "";
                        }
                    }
                }
                return null;
            }

            @Override
            public void doException(Exception ex) {
                // On any failure in execute() the view gets a null map, and handlergetTmDtkJx is
                // not called.
                mXqView.setViewtoData(null);
            }

            @Override
            public void doResult(Void t) {
                Map<String,Object> map=new HashMap<>();
                map.put("tmUrl",tmUrl);
                map.put("tmJxUrl",tmJxUrl);
                map.put("mtStUrl",mtStUrl);
                map.put("daUrl",daUrl);
                map.put("dtkUrl",dtkUrl);
                map.put("wjlx",wjlx);
                map.put("ctUrl",cturl);
                // The map is delivered before myUrl, so the view already has its data when the
                // answer HTML arrives.
                mXqView.setViewtoData(map);
                mXqView.handlergetTmDtkJx(myUrl);
            }
        };
        getTmDtkJx.start();
    }

    @Override
    public void changeTsCt(Activity activity, Ts_Ctj ts_ct, Short zwzt, Short cwjb, String cwlx, String memo, String selectZsdIds, boolean zsdIsChanged, boolean isRefresh) {
        // A null ts_ct does nothing and fires no callback. Each other argument is applied only
        // when it is non-null and differs from the current value, and the changes are written into
        // the caller's own ts_ct.
        if (ts_ct != null) {
            if (zwzt != null) {
                if (zwzt.shortValue() != ts_ct.getZwzt()) {
                    ts_ct.setZwzt(zwzt);
                }
            }
            if (cwjb != null) {
                if (cwjb.shortValue() != ts_ct.getCwjb()) {
                    ts_ct.setCwjb(cwjb);
                }
            }
            if (cwlx != null) {
                if (!cwlx.equals(ts_ct.getCwlx())) {
                    ts_ct.setCwlx(cwlx);
                }
            }
            if (memo != null) {
                if (!memo.equals(ts_ct.getMemo())) {
                    ts_ct.setMemo(memo);
                }
            }
            if (zsdIsChanged) {
                // selectZsdIds must be non-null when zsdIsChanged is true. "a,b" becomes the list
                // [a, b], an empty string becomes a list holding one empty entry, and the new list
                // replaces the old one.
                String[] zsdIds = selectZsdIds.split(",");
                List<String> zsdhList = new ArrayList<>();
                for (String zsdId : zsdIds) {
                    zsdhList.add(zsdId);
                }
                ts_ct.setZsdhList(zsdhList);
            }
            // The record is saved even when no field changed.
            saveCt(activity, ts_ct,  isRefresh );
        }
    }

    /**
     * isRefresh plays no part in saving; it is passed through so handlerChangeCtTc can tell the
     * screen whether to reload.
     */
    public void saveCt(Activity activity, Ts_Ctj ts_ct, boolean isRefresh) {
        mRepository.saveCt(activity, ts_ct, new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                mXqView.handlerChangeCtTc(true, isRefresh);
            }

            @Override
            public void onFail(Exception e) {
                mXqView.handlerChangeCtTc(false, isRefresh);
            }
        });
    }

    @Override
    public void deleteCwlx(Activity activity, Ts_Ctj ts_ctj) {
        mRepository.deleteCwlx(ts_ctj, activity, new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                mXqView.handlerDeleteCtTc(true);
            }

            @Override
            public void onFail(Exception e) {
                // Failure shows a toast instead of calling handlerDeleteCtTc, so from here that
                // callback only ever receives true.
                mXqView.showToast("删除失败！");
            }
        });
    }
}
