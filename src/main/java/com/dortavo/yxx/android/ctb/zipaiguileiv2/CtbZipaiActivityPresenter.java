/*
 * Connects the zipai screen's view to CtbZipaiActivityRepository. Each public call first makes
 * sure an Activity is available, falling back to view.getActivity() when the constructor received
 * null. It then passes the request to the repository and turns the success or failure callback
 * into a call on the view. The km list loaded by getKm or selectKm is cached in kmDatas and shared
 * by both methods, so once it is loaded selectKm builds its KmPopMenu directly from the cache.
 * Picking a menu entry updates the view's km, dismisses the menu and sends a local broadcast.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.KmPopMenu;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 完成自拍试题上传
 *
 */
public class CtbZipaiActivityPresenter implements CtbZipaiActivityContract.Presenter {
    /**
     * May be null after construction; every method that needs it first falls back to
     * view.getActivity().
     */
    private Activity activity;
    private CtbZipaiActivityContract.MyView view;
    private CtbZipaiActivityRepository repository;
    /**
     * Replaced by a new KmPopMenu on each selectKm call; the item listener dismisses whichever
     * menu was built last.
     */
    private KmPopMenu kmMenu;
    /**
     * Cache filled by the success path of getKm or selectKm; selectKm only asks the repository
     * again when it is null or empty.
     */
    private List<Tkmbase> kmDatas;

    public CtbZipaiActivityPresenter(Activity activity, CtbZipaiActivityContract.MyView view) {
        this.activity = activity;
        this.view = view;
        repository = new CtbZipaiActivityRepository();
    }

    @Override
    public void start() {

    }

    @Override
    public void selectKm(final View v) {
        if (activity == null) {
            activity = view.getActivity();
        }
        AdapterView.OnItemClickListener kmItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu was built from kmDatas, so each row item is a Tkmbase.
                Tkmbase kmb = (Tkmbase) parent.getItemAtPosition(position);
                // The outer class name is needed because the listener's parameter `view` shadows
                // the presenter's field.
                CtbZipaiActivityPresenter.this.view.setKm(kmb.getMc(), kmb.getKmh());
                if (kmMenu != null) {
                    kmMenu.window.dismiss();
                }
                // Sent through LocalBroadcastManager, so only receivers registered in this app's
                // process get it.
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        };
        // Copied so the anonymous callback below can hold the anchor view.
        final View v1 = v;
        // The first element of the array from AppMethod.getWidthandHeight becomes the menu width.
        int popwidth = AppMethod.getWidthandHeight(activity)[0];
        if (kmDatas == null || kmDatas.isEmpty()) {
            repository.getKmList(activity, new DataSourceCallBack<List<Tkmbase>>() {
                @Override
                public void onSuccess(List<Tkmbase> list) {
                    kmDatas = list;
                    // The menu is only built after the data arrives; on failure no menu appears,
                    // the view's km is reset to the placeholder label and a toast is shown.
                    kmMenu = new KmPopMenu(v1, activity, kmDatas, kmItemClick, popwidth);
                }

                @Override
                public void onFail(Exception e) {
                    CtbZipaiActivityPresenter.this.view.setKm("科目", "");
                    DialogUtils.showShortToast(activity, "没有找到对应用户的科目号");
                }
            });
        } else {
            kmMenu = new KmPopMenu(v, activity, kmDatas, kmItemClick, popwidth);
        }
    }

    @Override
    public void getKm() {
        if (activity == null) {
            activity = view.getActivity();
        }
        repository.getKmList(activity, new DataSourceCallBack<List<Tkmbase>>() {
            @Override
            public void onSuccess(List<Tkmbase> list) {
                kmDatas = list;
                Tkmbase km = null;
                // The stored kmh is matched against each item in list order and the first match
                // wins; for example, items with kmh "01" and "02" and a stored "02" put the second
                // item's mc and kmh on the view. With no match the view is left unchanged.
                String kmh = AppMethod.getKmh(activity);
                if (CtbZipaiActivityPresenter.this.kmDatas != null) {
                    for (Tkmbase kmb : CtbZipaiActivityPresenter.this.kmDatas) {
                        if (kmb.getKmh().equals(kmh)) {
                            km = kmb;
                            break;
                        }
                    }
                    if (km != null) {
                        CtbZipaiActivityPresenter.this.view.setKm(km.getMc(), km.getKmh());
                    }
                } else {
                    CtbZipaiActivityPresenter.this.view.setKm("科目", "");
                }
            }

            @Override
            public void onFail(Exception e) {
                CtbZipaiActivityPresenter.this.view.setKm("科目", "");
                DialogUtils.showShortToast(activity, "没有找到对应用户的科目号");
            }
        });
    }

    @Override
    public void getCwlx(String ksh, String kmh) {
        if (activity == null) {
            activity = view.getActivity();
        }
        // The repository receives ksh then kmh and passes them on to queryCwlx as kmh, ksh.
        repository.getCwlxList(activity, ksh, kmh, new DataSourceCallBack<List<Ts_Cwlx>>() {
            @Override
            public void onSuccess(List<Ts_Cwlx> list) {
                CtbZipaiActivityPresenter.this.view.setLx(list);
            }

            @Override
            public void onFail(Exception e) {
                // On failure the view gets an empty list rather than keeping whatever it showed
                // before.
                CtbZipaiActivityPresenter.this.view.setLx(new ArrayList<Ts_Cwlx>());
            }
        });

    }

    @Override
    public void save(String picPathName, String kmh, String selectZsdId, String selectLxId, String bz) {
        if (activity == null) {
            activity = view.getActivity();
        }
        repository.save(activity, picPathName, kmh, selectZsdId, selectLxId, bz, new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer list) {
                CtbZipaiActivityPresenter.this.view.saveCallBack(list);

            }

            @Override
            public void onFail(Exception e) {
                // A failed save reaches the view as 0, through the same saveCallBack that carries
                // the server's result.
                CtbZipaiActivityPresenter.this.view.saveCallBack(0);

            }
        });
    }

    @Override
    public void queryZpStatistics() {
        if (activity == null) {
            activity = view.getActivity();
        }
        repository.queryZpStatistics(activity, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> kmaps) {
                // Concatenating with "" turns a missing key into the text "null" instead of
                // throwing.
                String zpzs = kmaps.get("total") + "";
                String jtxz = kmaps.get("jtxz") + "";
                // Each entry of "kms" is read as a map whose kmh, mc and num values become a
                // CtbTabBean's id, name and allNum, in list order.
                List<Map<String, Object>> kms = (List<Map<String, Object>>) kmaps.get("kms");
                ArrayList<CtbTabBean> beans = new ArrayList<>();
                CtbTabBean bean;
                for (Map<String, Object> item : kms) {
                    bean = new CtbTabBean();
                    bean.setId(item.get("kmh") + "");
                    bean.setName(item.get("mc") + "");
                    bean.setAllNum(item.get("num") + "");
                    beans.add(bean);
                }
                CtbZipaiActivityPresenter.this.view.queryZpStatisticsCallBack(zpzs, jtxz, beans);
            }

            @Override
            public void onFail(Exception e) {
                // Failure is reported through saveCallBack with code 2, not through
                // queryZpStatisticsCallBack.
                CtbZipaiActivityPresenter.this.view.saveCallBack(2);
            }
        });
    }

}
