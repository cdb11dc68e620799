/*
 * Turns the three-level tree of maps that the repository loads for a given kmh into one flat list
 * of CtbTabBean for the view. getZsdShujv passes the activity and kmh to CtbZsdActivityRepository.
 * Its success callback walks each top map, then that map's "children", then their "children", and
 * adds every node right after its parent, so the list is in depth-first pre-order. On failure the
 * view gets an empty list, so each callback run ends in exactly one setZsdList call.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtbZsdActivityPresenter implements CtbZsdActivityContract.Presenter {
    private CtbZsdActivityRepository repository;

    private CtbZsdActivityContract.MyView view;
    private Activity activity;

    public CtbZsdActivityPresenter(Activity activity, CtbZsdActivityContract.MyView view) {
        this.activity = activity;
        this.view = view;
        repository = new CtbZsdActivityRepository();
    }

    @Override
    public void start() {

    }

    @Override
    public void getZsdShujv(String kmh) {

        // The constructor may be given a null activity. In that case the view's activity is used
        // and cached in the field for later calls.
        if (activity == null) {
            activity = view.getActivity();
        }
        repository.getZsdShujv(activity, kmh, new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> mapList) {

                // Example: one top node A whose child B has a child C gives [A (depth 1, third
                // argument ""), B (depth 2, third argument "A"), C (depth 3, third argument
                // "A:B")].
                List<CtbTabBean> zsdList = new ArrayList<>();

                for (Map<String, Object> map : mapList) {
                    String zsdh = (String) map.get("zsdh");
                    String mc = (String) map.get("mc");

                    // Each "children" value must be a List of Maps or null. Any other type throws
                    // ClassCastException inside this callback.
                    List<Map<String, Object>> childrenMapList = (List<Map<String, Object>>) map.get("children");
                    CtbTabBean bean = null;
                    // The last constructor argument is true only when the node has a non-empty
                    // children list. A missing key or an empty list gives false.
                    if (childrenMapList != null && childrenMapList.size() > 0) {
                        bean = new CtbTabBean(
                                zsdh,
                                mc,
                                "",
                                true,
                                1,
                                true
                        );
                    } else {
                        bean = new CtbTabBean(
                                zsdh,
                                mc,
                                "",
                                true,
                                1,
                                false
                        );
                    }
                    zsdList.add(bean);
                    // A null children list is swapped for an empty one, so the loop simply runs
                    // zero times instead of throwing.
                    for (Map<String, Object> children : childrenMapList != null ? childrenMapList : new ArrayList<Map<String, Object>>()) {
                        String zsdh2 = (String) children.get("zsdh");
                        String mc2 = (String) children.get("mc");
                        List<Map<String, Object>> threeChildrenMapList = (List<Map<String, Object>>) children.get("children");
                        CtbTabBean bean1 = null;

                        if (threeChildrenMapList != null && threeChildrenMapList.size() > 0) {
                            // For second-level nodes the third argument is the parent's zsdh.
                            bean1 = new CtbTabBean(
                                    zsdh2,
                                    mc2,
                                    zsdh,
                                    true,
                                    2,
                                    true
                            );
                        } else {
                            bean1 = new CtbTabBean(
                                    zsdh2,
                                    mc2,
                                    zsdh,
                                    true,
                                    2,
                                    false
                            );
                        }

                        zsdList.add(bean1);
                        for (Map<String, Object> threeChildren : threeChildrenMapList != null ? threeChildrenMapList : new ArrayList<Map<String, Object>>()) {
                            String zsdh3 = (String) threeChildren.get("zsdh");
                            String mc3 = (String) threeChildren.get("mc");
                            // Third-level nodes are leaves here: any "children" key at this depth
                            // is never read. Their third argument joins both ancestors' zsdh with
                            // a colon, and the fourth is false, unlike the upper levels.
                            CtbTabBean bean2 = new CtbTabBean(
                                    zsdh3,
                                    mc3,
                                    zsdh + ":" + zsdh2,
                                    false,
                                    3,
                                    true
                            );

                            bean2.setZsdJb(3);
                            zsdList.add(bean2);
                        }

                    }
                }
                view.setZsdList(zsdList);
            }

            @Override
            public void onFail(Exception e) {
                // The view is always called, so a failed load clears the list rather than leaving
                // old items.
                view.setZsdList(new ArrayList<>());
            }
        });
    }
}
