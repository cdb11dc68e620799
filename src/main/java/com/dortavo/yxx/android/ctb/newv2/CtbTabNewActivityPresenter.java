/*
 * Acts as the presenter between a tabbed screen's view contract and CtbTabNewActivityRepository.
 * Each public method asks the repository for data through a DataSourceCallBack, turns the returned
 * maps into counts or CtbTabBean rows, and pushes them to the view. Failures reset the view or
 * show a toast. Shared state is the cached subject list kmDatas, reused by selectKm, and the popup
 * kmMenu, kept so its item click can close it. The summary loader getCtjShujv ends by calling
 * view.getKsList, and the four list loaders end with changeListType indexes 0 to 3.
 */
package com.dortavo.yxx.android.ctb.newv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.KmPopMenu;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtbTabNewActivityPresenter implements CtbTabNewActivityContract.Presenter{
    private CtbTabNewActivityContract.ActivityView view;
    private CtbTabNewActivityRepository repository;
    private Activity activity;
    /**
     * Preference file "znpc_sp", where a subject picked in the popup is saved under the key
     * "defaultKmh".
     */
    private SharedPreferences spZyse;
    /**
     * The popup built by selectKm; it is held here so the item-click listener can dismiss its
     * window after a pick.
     */
    private KmPopMenu kmMenu;
    /**
     * Subject list from the last successful getKmList call; selectKm reuses it when it is
     * non-empty instead of fetching again.
     */
    private List<Tkmbase> kmDatas;

    /**
     * Opens the preferences once and creates a new repository per presenter, so the callbacks
     * below all read the same fields.
     */
    public CtbTabNewActivityPresenter(CtbTabNewActivityContract.ActivityView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        repository = new CtbTabNewActivityRepository();
        spZyse = activity.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {

    }

    /**
     * Loads the subject list and shows the subject whose kmh equals the one returned by
     * AppMethod.getKmh, caching the list in kmDatas either way.
     */
    @Override
    public void getKm() {
        if (activity == null){
            view.getActivity();
        }
        repository.getKmList(activity, new DataSourceCallBack<List<Tkmbase>>() {
            @Override
            public void onSuccess(List<Tkmbase> list) {
                kmDatas = list;
                String defaulKmh = AppMethod.getKmh(activity);
                Tkmbase defaulKm = null;
                if (kmDatas != null){
                    for (Tkmbase km :kmDatas){
                        // Matching is by kmh string equality, and the first match wins because of
                        // the break.
                        if (km.getKmh().equals(defaulKmh)){
                            defaulKm = km;
                            break;
                        }
                    }
                    // If the list is non-null but holds no matching kmh, the view is left as it
                    // was.
                    if (defaulKm != null){
                        view.setKm(defaulKm.getMc(),defaulKm.getKmh());
                    }
                }else {
                    // A null list shows the placeholder label with an empty code, the same as the
                    // failure path below.
                    view.setKm("科目","");
                }
            }
            @Override
            public void onFail(Exception e) {
                view.setKm("科目","");
                DialogUtils.showShortToast(activity,"没有找到对应用户的科目号");
            }
        });
    }

    /**
     * Builds a subject popup anchored on v, using the cached list when it has entries and
     * otherwise fetching the list first.
     */
    @Override
    public void selectKm(View v) {
        if (activity == null){
            view.getActivity();
        }  //选择科目的回调
        AdapterView.OnItemClickListener kmItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long arg3) {
                Tkmbase tkmbase = (Tkmbase) parent.getItemAtPosition(position);
                view.setKm(tkmbase.getMc(),tkmbase.getKmh());

                // commit writes synchronously, so the new default kmh is stored before the
                // broadcast below goes out.
                spZyse.edit().putString("defaultKmh",tkmbase.getKmh()).commit();
                // kmMenu is assigned when the popup is constructed below, so it normally refers to
                // the popup that raised this click.
                if (kmMenu != null){
                    kmMenu.window.dismiss();
                }
                //发广播
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                // LocalBroadcastManager delivers the intent only inside this app process, to
                // receivers registered for this action.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        };
        // The popup is as wide as the first element of the array from getWidthandHeight.
        int popwidth = AppMethod.getWidthandHeight(activity)[0];
        View v1 = v;
        // An empty cached list counts as a miss and triggers a fresh fetch, the same as null.
        if (kmDatas != null && !kmDatas.isEmpty()){
            kmMenu =  new KmPopMenu(v1, activity,kmDatas, kmItemClick,popwidth);
        }else {
            repository.getKmList(activity, new DataSourceCallBack<List<Tkmbase>>() {
                @Override
                public void onSuccess(List<Tkmbase> list) {
                    kmDatas = list;
                    // The fetched list replaces the cache, so the next selectKm call builds the
                    // popup without a fetch.
                    kmMenu =  new KmPopMenu(v1, activity,kmDatas, kmItemClick,popwidth);
                }

                @Override
                public void onFail(Exception e) {
                    view.setKm("科目","");
                    DialogUtils.showShortToast(activity,"没有找到对应用户的科目号");
                }
            });
        }
    }

    @Override
    public void getCtjShujv(String kmh) {
        if (activity == null){
            view.getActivity();
        }
        repository.getCtbShujv(activity,kmh,new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // A null map means there is no data, so the bar and all seven counters are set to
                // zero.
                if (map == null){  //没有测试纠错题，数据为0
                    view.setBar(0,0);
                    view.setTms("0","0","0","0","0","0","0");
                }else {
                    //进度条总数
                    int total = (int) map.get("total");
                    //已做题数
                    int yzw = (int) map.get("yzw");
                    //未做题数
                    int wzw = (int) map.get("wzw");
                    int ksct = (int) map.get("ksct");
                    int zpct = (int) map.get("zpct");
                    int lxct = (int) map.get("lxct");
                    int xzct = (int) map.get("xzct");
                    int yzlct = (int) map.get("yzlct");
                    // The bar gets total as its range and yzw as its progress; for example, total
                    // 40 and yzw 10 show a quarter-full bar.
                    view.setBar(total,yzw);
                    // Counts reach the view as strings built by concatenation, in the same order
                    // they were read from the map.
                    view.setTms(""+yzw,""+wzw,""+ksct,""+zpct,""+lxct,""+xzct,""+yzlct);
                }

                //默认执行一次获取列表数据
                view.getKsList();
            }

            @Override
            public void onFail(Exception e) {
                view.setBar(0,0);
                view.setTms("0","0","0","0","0","0","0");
                // On failure the view is switched to list type 0 before loading, because the
                // success path does not change the type.
                view.changeListType(0);
                //默认执行一次获取列表数据
                view.getKsList();
            }
        });
    }

    @Override
    public void getKsShujv(String kmh) {
        if (activity == null){
            view.getActivity();
        }
        repository.getKsShujv(activity, kmh, new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> mapList) {
                // Each row takes testh as its id and an empty parent id; the constructor gets yzw
                // before num.
                List<CtbTabBean> ksList = new ArrayList<>();
                for (Map<String,Object> map:mapList){
                    String testh = ""+(int)map.get("testh");
                    String mc = (String) map.get("mc");
                    String num = ""+(int)map.get("num");
                    String yzw = ""+(int)map.get("yzw");
                    CtbTabBean bean = new CtbTabBean(testh,mc,yzw,num,"",true);
                    ksList.add(bean);
                }
                view.setKsList(ksList);
                // Index 0 is this list; the other loaders use 1, 2 and 3.
                view.changeListType(0);
            }

            @Override
            public void onFail(Exception e) {
                view.changeListType(0);
            }
        });
    }

    @Override
    public void getZsdShujv(String kmh) {
        if (activity == null){
            view.getActivity();
        }
        repository.getZsdShujv(activity, kmh, new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> mapList) {
                List<CtbTabBean> zsdList = new ArrayList<>();
                // Flattens a tree of up to three levels into one list in depth-first order; deeper
                // children are not read.
                for (Map<String,Object> map:mapList){
                    String zsdh = (String) map.get("zsdh");
                    String mc = (String) map.get("mc");
                    String num = ""+(int)map.get("num");
                    String yzw = ""+(int)map.get("yzw");
                    List<Map<String, Object>> childrenMapList = (List<Map<String, Object>>) map.get("children");
                    CtbTabBean bean;
                    // The last constructor flag is true only when the node has a non-empty
                    // children list.
                    if (childrenMapList != null && childrenMapList.size()>0){
                        bean = new CtbTabBean(zsdh,mc,yzw,num,"",true,1,true);
                    }else {
                        bean = new CtbTabBean(zsdh,mc,yzw,num,"",true,1,false);
                    }
                    zsdList.add(bean);
                    if (childrenMapList == null){
                        continue;
                    }
                    for (Map<String,Object> children:childrenMapList){
                        String zsdh2 = (String) children.get("zsdh");
                        String mc2 = (String) children.get("mc");
                        String num2 = ""+(int)children.get("num");
                        String yzw2 = ""+(int)children.get("yzw");
                        List<Map<String, Object>> threeChildrenMapList = (List<Map<String, Object>>) children.get("children");
                        CtbTabBean bean1;
                        if (threeChildrenMapList != null&& threeChildrenMapList.size()>0){
                            // Second-level rows record their first-level zsdh as the parent id.
                            bean1 = new CtbTabBean(zsdh2,mc2,yzw2,num2,zsdh,true,2,true);
                        }else {
                            bean1 = new CtbTabBean(zsdh2,mc2,yzw2,num2,zsdh,true,2,false);
                        }
                        zsdList.add(bean1);
                        if (threeChildrenMapList == null){
                            continue;
                        }
                        for (Map<String,Object> threeChildren:threeChildrenMapList){
                            String zsdh3 = (String) threeChildren.get("zsdh");
                            String mc3 = (String) threeChildren.get("mc");
                            String num3 = ""+(int)threeChildren.get("num");
                            String yzw3 = ""+(int)threeChildren.get("yzw");
                            // Third-level rows store the parent path joined by a colon; for root
                            // "A" with child "B", the parent path is "A:B". The level is then set
                            // to 3 through setZsdJb.
                            CtbTabBean bean2 = new CtbTabBean(zsdh3,mc3,yzw3,num3,zsdh+":"+zsdh2,3,true);
                            zsdList.add(bean2);
                            bean2.setZsdJb(3);
                        }
                    }
                }
                view.setZsdList(zsdList);
                view.changeListType(1);
            }

            @Override
            public void onFail(Exception e) {
                view.changeListType(1);
            }
        });
    }

    @Override
    public void getCyShujv(String kmh) {
        if (activity == null){
            view.getActivity();
        }
        repository.getCyShujv(activity, kmh, new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> mapList) {
                List<CtbTabBean> cyList = new ArrayList<>();
                // Rows are keyed by the string "id" field, and the parent id is empty.
                for (Map<String,Object> map:mapList){
                    String id = (String) map.get("id");
                    String mc = (String) map.get("mc");
                    String num = ""+(int)map.get("num");
                    String yzw = ""+(int)map.get("yzw");
                    CtbTabBean bean = new CtbTabBean(id,mc,yzw,num,"",true);
                    cyList.add(bean);
                }
                view.setCyList(cyList);
                view.changeListType(2);
            }
            @Override
            public void onFail(Exception e) {
                view.changeListType(2);
            }
        });
    }

    @Override
    public void getJbShujv(String kmh) {
        if (activity == null){
            view.getActivity();
        }
        repository.getJbShujv(activity, kmh, new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> mapList) {
                List<CtbTabBean> jbList = new ArrayList<>();
                for (Map<String,Object> map:mapList){
                    // cwjb is a Short, and each == comparison unboxes it; values 1 to 4 get fixed
                    // labels, and anything else gets the undefined label.
                    Short cwjb = (Short) map.get("cwjb");
                    String num = ""+(int)map.get("num");
                    String yzw = ""+(int)map.get("yzw");
                    String mc;
                    if (cwjb == 1){
                        mc = "轻微";
                    }else if (cwjb == 2){
                        mc = "一般";
                    }else if (cwjb == 3){
                        mc = "严重";
                    }else if (cwjb == 4){
                        mc = "0分";
                    }else {
                        mc = "未定义";
                    }
                    // The row id is the level number as a string; for example, cwjb 2 gives the id
                    // "2".
                    CtbTabBean bean = new CtbTabBean(""+cwjb,mc,yzw,num,"",true);
                    jbList.add(bean);
                }
                view.setJbList(jbList);
                view.changeListType(3);
            }

            @Override
            public void onFail(Exception e) {
                view.changeListType(3);
            }
        });
    }

    @Override
    public void getTestCtj(String testh, String mc, Map<String, Object> map) {
        if (activity == null){
            view.getActivity();
        }
        // The caller's map goes to the repository, and the view gets the original testh and mc
        // along with the map that comes back.
        repository.getTestCtj(activity, testh, map, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                view.getTestCtj(testh,mc,map);
            }
            @Override
            public void onFail(Exception e) {
                view.showToast("获取考试错题集出错");
            }
        });
    }

    @Override
    public void getCwlxCtj(String mc,String cwlx_id) {
        if (activity == null){
            view.getActivity();
        }
        // The view gets the caller's mc and cwlx_id along with the repository result, so it can
        // label what it shows.
        repository.getCwlxCtj(activity, cwlx_id, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                view.getCwlxCtj(mc,cwlx_id,map);
            }

            @Override
            public void onFail(Exception e) {
                view.showToast("获取错误原因错题集出错");
            }
        });
    }

    @Override
    public void getZsdCtj(String mc, String zsdh, Map<String, Object> map) {
        if (activity == null){
            view.getActivity();
        }
        // The callback parameter map shadows the method's map, so the view gets the repository
        // result, not the caller's map.
        repository.getZsdCtj(activity,zsdh,new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                view.getZsdCtj(mc,zsdh,map);
            }
            @Override
            public void onFail(Exception e) {
                view.showToast("获取知识点错题集出错");
            }
        });
    }

    @Override
    public void getCwjbCtj(String mc, short cwjb) {
        if (activity == null){
            view.getActivity();
        }
        // The cwjb short goes to the repository unchanged and is passed back to the view with the
        // result.
        repository.getCwjbCtj(activity, cwjb, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                view.getCwjbCtj(mc,cwjb,map);
            }
            @Override
            public void onFail(Exception e) {
                view.showToast("获取错误级别错题集出错");
            }
        });
    }
}
