/*
 * Uploads a finished paper's answers and then hands the paper in, doing all of it inside one
 * background ProgressExecutor job. The job clears stored answers for lxjcjh, then walks lxdata by
 * position and pairs each entry with the answer in mapDas stored under the same index. Each answer
 * is saved through ZzxxService, or through LxServiceDispatcher with module and pk when isTask is
 * true. Wrong or missing answers collect as Ts_Ctj records, which are batch-saved before start and
 * end timestamps are submitted. The caller learns the outcome only through dataSourceCallBack, and
 * each lxdata map is changed in place by the "pgfs" key written into it.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.util.Log;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.ts.TsXxbCpDaBean;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;
import com.dortavo.zypt2.zzxx.service.ZzxxService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TsXxbCePingActivityV2Repository {

    /**
     * mapDas is keyed by position in lxdata, not by "sth", and a position with no key counts as
     * unanswered. startTime must be non-null because its getTime feeds both the elapsed time and
     * the submitted timestamps. Each lxdata map must hold "sth" as a String, and it needs "kgtda",
     * "df" or "tx" depending on which branch the item takes.
     */
    public void uploadShiJuan(Activity mActivity,
                              final Ts_xxb ts_xxb_detail,
                              Date startTime,
                              boolean isTask, List<Map<String, Object>> lxdata,
                              Map<Integer, TsXxbCpDaBean> mapDas,
                              final String lxjcjh, final String kmh, String ztTime, short module, String pk,
                              final DataSourceCallBack<Integer> dataSourceCallBack){

        // execute does the service calls and returns a code, and doResult and doException pass the
        // outcome to dataSourceCallBack.
        new ProgressExecutor<Integer>(mActivity, false, R.drawable.progress_bar_loading) {

            @Override
            public Integer execute() throws Exception {
                Ts_Ctj ts_ctj = new Ts_Ctj();
                List<Ts_Ctj> ctjList = new ArrayList<Ts_Ctj>();
                // 1.清除已经作答的信息
                if (!isTask) {
                    // The clear runs before either loop saves anything, so it cannot remove the
                    // answers this call writes.
                    ClientFactory.createService(LxServiceDispatcher.class).clearLxjMx(lxjcjh, module, pk);
                } else {
                    ClientFactory.createService(LxServiceDispatcher.class).clearLxjMx(lxjcjh, module, pk);
                }

                boolean fileErrorFlag = false;
                if (fileErrorFlag) {
                    return 1;
                }
                if (!isTask) {
                    for (int i = 0;
                         i < lxdata.size(); i++) {
                        Map<String, Object> st = lxdata.get(i);
                        String sth = (String) st.get("sth");
                        // For example, the fourth item in lxdata (i = 3) counts as answered only
                        // if mapDas contains key 3.
                        if (mapDas.containsKey(i)) {
                            TsXxbCpDaBean value = mapDas.get(i);
                            // Every answered item gets pgfs 0, whatever kind its answer is.
                            st.put("pgfs", (short)0);

                            // df stays 0 unless a tap answer matches, so text, voice and picture
                            // answers are always sent with a score of 0.
                            double df = 0;
                            //判断作答的类型
                            if (value.getTx() == 0) {//点选题
                                // A missing "kgtda" makes the equals call throw, which ends the
                                // upload at this item.
                                String kgtda = (String) st.get("kgtda");
                                if (kgtda.equals(value.getDxtDa())) {//点选题和客观题答案吻合
                                    // "df" is unboxed from the map, so it must be a Double there.
                                    df = (Double) st.get("df");
                                } else {
                                    //见错题本
                                    Ts_Ctj ctj = new Ts_Ctj();
                                    ctj.setKmh(kmh);
                                    ctj.setSth(sth);
                                    ctj.setSjtm(sth);
                                    ctj.setCwjb((short) 4);
                                    ctj.setZwzt((short) 0);
                                    ctj.setMemo("");
                                    ctj.setCwlx("");
                                    ctj.setLyh(lxjcjh);
                                    ctjList.add(ctj);
                                }
                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, value.getDxtDa(), df, (short) 0);
                            } else if (value.getZdtDaStr() != null && !value.getZdtDaStr().isEmpty()) {//文本
                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth,
                                        value.getZdtDaStr(), df, (short) 0);
                            } else if (value.getZdtDaVoicePath() != null && !value.getZdtDaVoicePath().isEmpty()) {//语音
                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth,
                                        null, df, (short) 0, (short) 2, value.getZdtDaVoicePath(),
                                        eb.io.IOUtils.loadFromFile(value.getZdtDaVoicePath()));
                            } else if (value.getZgtDaPicPath() != null && !value.getZgtDaPicPath().isEmpty()) {
                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth,
                                        null, df, (short) 0, (short) 1, value.getZgtDaPicPath(),
                                        IOUtils.loadFromFile(value.getZgtDaPicPath()));
                            }
                        } else {
                            // 见错题本;
                            Ts_Ctj ctj = new Ts_Ctj();
                            ctj.setKmh(kmh);
                            ctj.setSth(sth);
                            ctj.setSjtm(sth);
                            ctj.setCwjb((short) 4);
                            ctj.setZwzt((short) 0);
                            ctj.setMemo("");
                            ctj.setCwlx("");
                            ctj.setLyh(lxjcjh);
                            ctjList.add(ctj);
                            // pgfs starts at 0 and becomes 1 only when Tk_St.isKgt rejects the
                            // "tx" value. That value is passed as a string, so a missing "tx"
                            // passes "null".
                            short pgfs = 0;
                            Short type = (Short) st.get("tx");
                            if (!Tk_St.isKgt("" + type)) {
                                pgfs = 1;
                            }
                            st.put("pgfs", pgfs);
                            // An unanswered item is still saved, with an empty answer, a score of
                            // 0.0 and the pgfs chosen above.
                            ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, "",
                                    0.0, pgfs);
                        }
                    }
                } else {
                    // This loop follows the same steps as the one above, but it calls
                    // LxServiceDispatcher and adds module and pk to each save.
                    for (int i = 0;
                         i < lxdata.size(); i++) {
                        Map<String, Object> st = lxdata.get(i);
                        String sth = (String) st.get("sth");

                        if (mapDas.containsKey(i)) {
                            TsXxbCpDaBean value = mapDas.get(i);
                            st.put("pgfs", (short)0);

                            double df = 0;
                            //判断作答的类型
                            if (value.getTx() == 0) {//点选题
                                String kgtda = (String) st.get("kgtda");
                                if (kgtda.equals(value.getDxtDa())) {//点选题和客观题答案吻合
                                    df = (Double) st.get("df");
                                } else {
                                    //见错题本
                                    Ts_Ctj ctj = new Ts_Ctj();
                                    ctj.setKmh(kmh);
                                    ctj.setSth(sth);
                                    ctj.setSjtm(sth);
                                    ctj.setCwjb((short) 4);
                                    ctj.setZwzt((short) 0);
                                    ctj.setMemo("");
                                    ctj.setCwlx("");
                                    ctj.setLyh(lxjcjh);
                                    ctjList.add(ctj);
                                }


                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, value.getDxtDa(), df, (short) 0, module, pk);
                            } else if (value.getZdtDaStr() != null && !value.getZdtDaStr().isEmpty()) {//文本
                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth,
                                        value.getZdtDaStr(), df, (short) 0, module, pk);
                            } else if (value.getZdtDaVoicePath() != null && !value.getZdtDaVoicePath().isEmpty()) {//语音
                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth,
                                        null, df, (short) 0, (short) 2, value.getZdtDaVoicePath(),
                                        eb.io.IOUtils.loadFromFile(value.getZdtDaVoicePath()), module, pk);
                            } else if (value.getZgtDaPicPath() != null && !value.getZgtDaPicPath().isEmpty()) {
                                //3、将作答的答案信息上传至服务器
                                ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth,
                                        null, df, (short) 0, (short) 1, value.getZgtDaPicPath(),
                                        IOUtils.loadFromFile(value.getZgtDaPicPath()), module, pk);
                            }
                        } else {
                            // 见错题本;
                            Ts_Ctj ctj = new Ts_Ctj();
                            // This Ts_Ctj matches the mismatch record above field for field.
                            ctj.setKmh(kmh);
                            ctj.setSth(sth);
                            ctj.setSjtm(sth);
                            ctj.setCwjb((short) 4);
                            ctj.setZwzt((short) 0);
                            ctj.setMemo("");
                            ctj.setCwlx("");
                            ctj.setLyh(lxjcjh);
                            ctjList.add(ctj);
                            short pgfs = 0;
                            Short type = (Short) st.get("tx");
                            // As in the other loop, pgfs becomes 1 only when isKgt rejects the
                            // string form of "tx".
                            if (!Tk_St.isKgt("" + type)) {
                                pgfs = 1;
                            }
                            st.put("pgfs", pgfs);
                            ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, "",
                                    0.0, pgfs, module, pk);
                        }
                    }
                }

                // The count covers both wrong tap answers and unanswered items.
                Log.e("push", "客观题错数量：" + ctjList.size());
                // The batch call is skipped when nothing went wrong, so an empty list is never
                // sent.
                if (ctjList.size() > 0) {
                   ClientFactory.createService(XsCtjService.class).batchSaveLxCt(ctjList);
                }
                // 4、交卷
                // Without a time limit (ztTime null) the paper ends now, when it is handed in.
                long endTimeHS = new Date().getTime() - startTime.getTime();
                if (ztTime != null) {
                    int hour = Integer.valueOf(ztTime.split(":")[0]);
                    int minutes = Integer.valueOf(ztTime.split(":")[1]);
                    int second = Integer.valueOf(ztTime.split(":")[2]);
                    // ztTime is the time limit as "H:M:S", turned into milliseconds. For example
                    // "01:02:03" gives 3600000 + 120000 + 3000 = 3723000, so the end timestamp is
                    // startTime plus that. Fewer than three fields, or a non-number, throws and
                    // reaches doException.
                    endTimeHS = hour * 60 * 60 * 1000 + minutes * 60 * 1000 + second * 1000;
                }
                // The end timestamp is startTime plus endTimeHS. That offset is either the time
                // elapsed until now or the whole parsed limit.
                if (!isTask) {
                    ClientFactory.createService(ZzxxService.class).submitLxjCj(lxjcjh, new Timestamp(startTime.getTime()),
                            new Timestamp(startTime.getTime() + endTimeHS));
                } else {
                    // The task path submits through the dispatcher, passing module and pk as the
                    // saves did.
                    ClientFactory.createService(LxServiceDispatcher.class).submitLxjCj(lxjcjh, new Timestamp(startTime.getTime()),
                            new Timestamp(startTime.getTime() + endTimeHS), module, pk);
                }
                // The value 0 reaches onSuccess through doResult.
                return 0;
            }

            @Override
            public void doException(Exception ex) {
                // This method does not roll back items already saved before the exception, and it
                // does not retry.
                ex.printStackTrace();
                // onFail receives the exception as thrown, and onSuccess is not called for this
                // run.
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Integer result) {
                // The result is passed on unchanged.
                dataSourceCallBack.onSuccess(result);
            }
        }.start();
    }
}
