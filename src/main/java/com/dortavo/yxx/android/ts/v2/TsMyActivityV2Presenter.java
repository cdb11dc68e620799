/*
 * Drives a paged list of study records filtered by two drop-down menus, one for learning status
 * and one for subject. start builds the repository and the two row listeners, and createXxZt and
 * createKm fill the menu rows. Each row is a map whose "key" entry holds a Vxsks carrying the
 * label. showPopup opens one menu and attaches a dismiss handler that restyles that menu's header,
 * while picking a row pushes filter values and header text into the view and calls popClick to
 * reload. The current menu, the open-menu flag and the two highlight flags are shared between the
 * row listeners and the dismiss handler.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.ts.TsFinishReceiver;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.TsPopMenu;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsMyActivityV2Presenter implements TsMyActivityV2Contract.Presenter {

    /**
     * Created in start, so refresh and loadMore must not run before start.
     */
    private TsMyActivityV2Repository repository;

    private TsMyActivityV2Contract.View mView;
    /**
     * Gets its two actions in setReceiver.
     */
    private IntentFilter filter = new IntentFilter();
    private TsFinishReceiver finishReceiver = new TsFinishReceiver();
    /**
     * Any broadcast matching the filter in setReceiver triggers this, asking the view to load the
     * list again from page 1 with its current filters (popClick).
     */
    private TsFinishReceiver.TsFinishCallBack callBack = new TsFinishReceiver.TsFinishCallBack() {
        @Override
        public void onFinish() {
            mView.popClick();
        }
    };
    /**
     * Both listeners are built in start, and showPopup hands one of them to the menu it creates.
     */
    private AdapterView.OnItemClickListener xuexizhuangtaiClickListener;
    private AdapterView.OnItemClickListener kemuClickListener;
    /**
     * Decide whether the status or subject header gets the highlight color after its menu closes;
     * each is true once a row other than the first is picked.
     */
    private boolean xuexizhuangtaiBlueText = false;
    private boolean kemuBlueText = false;
    /**
     * True while the subject menu is the one opened last. It is set when a menu opens, so
     * dismissing a menu without picking restores the header of the menu just closed.
     */
    private boolean kemuOrJiage = false;
    // 学习状态下拉框的值
    private ArrayList<Map<String, Object>> jiageXialaDatas;
    // 科目下拉框的值
    private ArrayList<Map<String, Object>> kemuXialaDatas;
    // 科目
    private List<Tkmbase> listKm;
    /**
     * Replaced on each showPopup call; the row listeners and the dismiss handler act on the most
     * recent one.
     */
    private TsPopMenu menu;//弹出菜单对象

    public TsMyActivityV2Presenter(TsMyActivityV2Contract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
        repository = new TsMyActivityV2Repository();
        xuexizhuangtaiClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kemuOrJiage = false;
                // The Vxsks under "key" carries the label through its test name.
                Vxsks ks = (Vxsks) (((Map<String, Object>) parent.getItemAtPosition(position))
                        .get("key"));
                final String clickZhuangTaiMc = ks.getTestmc();
                // Row 0 is the placeholder added first in createXxZt; picking it clears the filter
                // and sends 0.
                if (position == 0) {
                    xuexizhuangtaiBlueText = false;
                    mView.setXueXiZhuangTaiText("学习状态");
                    mView.setXueXiZhuangTaiInt(0);
                } else {
                    // The status code does not follow row order: row 1 (已学习) sends 2 and row 2
                    // (未学习) sends 1, so reordering rows in createXxZt changes the codes sent.
                    if (position == 1) {
                        mView.setXueXiZhuangTaiInt(2);
                    } else {
                        mView.setXueXiZhuangTaiInt(1);
                    }
                    xuexizhuangtaiBlueText = true;
                    mView.setXueXiZhuangTaiText(clickZhuangTaiMc);
                }
                // Reloads with the new filter, then closes the menu; closing fires the dismiss
                // handler, which reads the highlight flag just set.
                mView.popClick();
                menu.closeMenu();
            }
        };
        kemuClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kemuOrJiage = true;
                Vxsks ks = (Vxsks) (((Map<String, Object>) parent.getItemAtPosition(position))
                        .get("key"));
                String clickKmMc = ks.getTestmc();
                // Rows after the first were built from listKm in createKm, so they exist only when
                // listKm was not null.
                if (position != 0) {
                    kemuBlueText = true;
                    // Matches by display name, so the first subject with that name wins; if none
                    // matches, the subject code and text stay as they were, though the highlight
                    // flag is still set.
                    for (Tkmbase km : listKm) {
                        if (km.getMc().equals(clickKmMc)) {
                            mView.setKmh(km.getKmh() + "");
                            mView.setKmText(clickKmMc);
                            break;
                        }
                    }
                } else {
                    kemuBlueText = false;
                    // An empty subject code means no subject filter.
                    mView.setKmh("");
                    mView.setKmText("科目");
                }
                mView.popClick();
                menu.closeMenu();
            }
        };
    }


    @Override
    public void createKm() {
        kemuXialaDatas = new ArrayList<>();
        // Kept so kemuClickListener can map a picked name back to its subject code.
        listKm = KmClientCache.cache.sequenceValues();
        Map<String, Object> map = new HashMap<String, Object>();
        Vxsks vxskm = new Vxsks();
        Map<String, Object> mapKm = new HashMap<String, Object>();
        // The all-subjects row always comes first, so row n for n greater than 0 is the subject at
        // index n-1 of listKm.
        vxskm.setTestmc("全部科目");
        mapKm.put("key", vxskm);
        kemuXialaDatas.add(mapKm);
        if (listKm != null) {
            for (Tkmbase km : listKm) {
                Vxsks vxskm1 = new Vxsks();
                Map<String, Object> mapKm1 = new HashMap<String, Object>();
                vxskm1.setTestmc(km.getMc());
                mapKm1.put("key", vxskm1);
                kemuXialaDatas.add(mapKm1);
            }
        } else {
            // With no cached subjects the menu holds only the all-subjects row.
            mView.showToast("科目数据丢失");
        }


    }

    @Override
    public void createXxZt() {
        // 学习状态下拉框
        jiageXialaDatas = new ArrayList<>();

        // Row order matters, because xuexizhuangtaiClickListener derives the status code from the
        // row position.
        Map<String, Object> map1 = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        Map<String, Object> map3 = new HashMap<String, Object>();
        Vxsks vxsks = new Vxsks();
        vxsks.setTestmc("学习状态");
        map1.put("key", vxsks);
        jiageXialaDatas.add(map1);
        Vxsks vxsks2 = new Vxsks();
        vxsks2.setTestmc("已学习");
        map2.put("key", vxsks2);
        jiageXialaDatas.add(map2);
        Vxsks vxsks3 = new Vxsks();
        vxsks3.setTestmc("未学习");
        map3.put("key", vxsks3);
        jiageXialaDatas.add(map3);
    }

    @Override
    public void refresh(String ksh, int type, String name, String kmh, Integer free, Integer wczt, int page, int pageSize, Context context) {
        repository.loadData(ksh, type, name, kmh, free, wczt, page, pageSize, context, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {
                // Reads the result by the keys "totalPage" and "list"; the first flag passed to
                // the view is true here, marking a refresh rather than a load-more.
                int totalPage = (int) stringObjectMap.get("totalPage");
                List<Ts_xxb> list = (List<Ts_xxb>) stringObjectMap.get("list");
                mView.setList(list);
                mView.setTotalPage(totalPage);
                mView.refresh(true, true);
            }

            @Override
            public void onFail(Exception ex) {
                // On failure the list and total page count in the view are left unchanged.
                mView.refresh(true, false);
            }
        });
    }

    /**
     * Same request as refresh; only the caller's page number differs, and the view finishes the
     * load-more indicator.
     */
    @Override
    public void loadMore(String ksh, int type, String name, String kmh, Integer free, Integer wczt, int page, int pageSize, Context context) {
        repository.loadData(ksh, type, name, kmh, free, wczt, page, pageSize, context, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {
                int totalPage = (int) stringObjectMap.get("totalPage");
                List<Ts_xxb> list = (List<Ts_xxb>) stringObjectMap.get("list");
                mView.setList(list);
                mView.setTotalPage(totalPage);
                mView.refresh(false, true);
            }

            @Override
            public void onFail(Exception ex) {
                mView.refresh(false, false);
            }
        });
    }

    @Override
    public void showPopup(View v, Activity activity, int type) {
            // Index 0 of the returned pair is used as the menu width.
            int w = AppMethod.getWidthandHeight(activity)[0];
            // Type 1 opens the status menu and type 2 the subject menu. The flag is set first, so
            // dismissing without a pick restores the right header. createXxZt and createKm must
            // already have built the row lists.
            switch (type) {
                case 1:
                    kemuOrJiage = false;
                    menu = new TsPopMenu(v, activity, jiageXialaDatas, xuexizhuangtaiClickListener, w);
                    break;
                case 2:
                    kemuOrJiage = true;
                    menu = new TsPopMenu(v, activity, kemuXialaDatas, kemuClickListener, w);
                    break;
                default:
                    break;
            }
            menu.changPopState(v);
            // Each showPopup creates a new window, so the dismiss handler is attached to every new
            // menu.
            initMenuListener(activity);

    }

    private void initMenuListener(final Activity activity ) {
        menu.window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether by a pick or by tapping outside, and resets the
                // menu's open state and background dim.
                menu.isOpenPop = false;
                if (menu.mImageView != null) {
                    menu.mImageView.setBackgroundResource(0);
                }
                menu.backgroundAlpha(1f);
                if (kemuOrJiage == true) {
                    Drawable down = activity.getResources().getDrawable(
                            R.drawable.ts_down);
                    // The drawable's minimum size is set as its bounds, so it has a size to draw
                    // at.
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    mView.setKmDrawable(down);
                    // The header color shows whether a filter is active: the highlight color when
                    // a non-first row was chosen, the other color otherwise.
                    if (kemuBlueText) {
                        mView.setKmColor(Color.parseColor("#35a3dd"));
                    } else {
                        mView.setKmColor(Color.parseColor("#666666"));
                    }
                } else {
                    Drawable down = activity.getResources().getDrawable(
                            R.drawable.ts_down);
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    mView.setXueXiZhuangTaiDrawable(down);
                    if (xuexizhuangtaiBlueText) {
                        mView.setXueXiZhuangTaiColor(Color.parseColor("#35a3dd"));
                    } else {
                        mView.setXueXiZhuangTaiColor(Color.parseColor("#666666"));
                    }
                }


            }
        });
    }
    @Override
    public void setReceiver(Context context) {
        // Broadcasts with either action make callBack ask the view to reload.
        filter.addAction("com.txx.tsxxb.uoloadsj");
        filter.addAction("com.txx.tsxxb.uoloadzgtzt");
        // The callback is set before registering, so the receiver has it once it can receive.
        finishReceiver.setCallBack(callBack);
        context.registerReceiver(finishReceiver, filter);
    }

    @Override
    public void removeReceiver( Context context) {
        // Errors and exceptions are both ignored, so calling this when the receiver is not
        // registered does not crash.
        try {
            context.unregisterReceiver(finishReceiver);
        } catch (Error e) {
        } catch (Exception e) {
        }
    }
}
