/*
 * Loads the user's friend groups from HuDongLianXiRenRepository and searches them by keyword.
 * start() calls loadOrgabuzationData(), which keeps the raw list and gives the view a deduplicated
 * copy. filterFriend() records the query and mode, runs search() synchronously behind a progress
 * dialog, and pushes the result maps to the view. Friend maps carry friendid, zid, name and ztai
 * keys; group maps carry qid, name and ztai.
 */
package com.dortavo.yxx.android.hudong.hh.create.qunzu;

import android.content.Context;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenRepository;
import com.dortavo.yxx.android.utils.Utils;

import eb.android.view.DefaultProgressDialog;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.ChineseWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateTaolunzuPresenter implements CreateTaolunzuContract.Presenter {

    private Context mContext;
    private CreateTaolunzuContract.View mView;
    private HuDongLianXiRenRepository mHudonglianxirenRepository;
    /**
     * Null until the first successful load; it is replaced by each later one.
     */
    private List<IM_Group> mOrgabuzationDatas;
    private String mQueryText;
    /**
     * Set by filterFriend() and read by search(), so calling search() directly reuses the last
     * mode chosen.
     */
    private boolean mIsLxr;
    /**
     * Consulted only in group mode; search() returns nothing for groups while this is null.
     */
    private List<IM_Qun> mQuns;
    private String mUserId;
    private String mAppId;

    public CreateTaolunzuPresenter(Context context,
                                   CreateTaolunzuContract.View view,
                                   HuDongLianXiRenRepository hudonglianxirenRepository){
        this.mContext = context;
        this.mView = view;
        mHudonglianxirenRepository = hudonglianxirenRepository;
        // The presenter registers itself with the view in the constructor, so the view can call
        // back before start().
        mView.setPresenter(this);
        mUserId = LoginUser.getUserid();
        mAppId = ParamProviderFactory.getParamProvider().getAppURL();
    }

    @Override
    public void start() {
        loadOrgabuzationData();
    }

    @Override
    public void loadOrgabuzationData() {
        mHudonglianxirenRepository.getIMGroup(new DataSourceCallBack<List<IM_Group>>() {
            @Override
            public void onSuccess(List<IM_Group> result) {
                // Keeps the raw list for search, while the view gets a deduplicated copy. Search
                // lists each friend once even when several groups contain them.
                mOrgabuzationDatas = result;
                final List<IM_Group> list = Utils.removeDuplicate(result);
                mView.showOrgabuzationData(list);
            }

            @Override
            public void onFail(Exception e) {
                mView.showToastMsg(e.getMessage());
            }
        });
    }
    
    @Override
    public void filterFriend(String filterText, boolean isLxr) {
        // The dialog is shown and dismissed around a synchronous search; the finally block
        // dismisses it even if search() or the view throws.
        DefaultProgressDialog pd = new DefaultProgressDialog(mContext,R.drawable.progress_bar_loading, true);
        pd.show();
        try {
            mQueryText = filterText;
            mIsLxr = isLxr;
            List<Map<String, Object>> result = search(filterText);
            mView.showSearchData(result);
        } finally {
            pd.dismiss();
        }
    }
    public List<Map<String, Object>> search(String key) {
        List<Map<String, Object>> listInfo = new ArrayList<>();

        // A null or empty key returns an empty list without touching either data set.
        if(!eb.pub.Utils.isEmpty(key)){
            // The key, ids and names are all lowercased, so key "AB" matches id "AB01".
            String skey = key.toLowerCase();
            if (mIsLxr) {
                List<IM_Friend> vResult = new ArrayList<>();
                Set<String> seenIds = new HashSet<>();
                // This is empty until loadOrgabuzationData() has succeeded, so friend search
                // depends on it.
                List<IM_Group> vGroup = mOrgabuzationDatas != null ? mOrgabuzationDatas : new ArrayList<IM_Group>();
                for (IM_Group g : vGroup) {
                    List<IM_Friend> vFriend = g.listFriend();
                    if(vFriend!=null){
                        for (IM_Friend f: vFriend) {
                            // An id already seen in an earlier group is skipped before any match
                            // test, so a friend is judged only on its first occurrence.
                            if (!seenIds.add(f.getFriendid())) {
                                continue;
                            }
                            // The tests run in the order id, name, pinyin initials, and each hit
                            // jumps to the next friend. For example, key "zs" against a name whose
                            // initials are "zs" fails the first two tests and matches on the
                            // third.
                            if(f.getFriendid().toLowerCase().indexOf(skey)>=0){
                                vResult.add(f);
                                continue;
                            }
                            if(f.getXm().toLowerCase().indexOf(skey)>=0){
                                vResult.add(f);
                                continue;
                            }
                            // The initials from ChineseWord are compared as returned, without
                            // lowercasing, against the lowercased key.
                            if(ChineseWord.getFirstPinYin(f.getXm()).indexOf(skey)>=0){
                                vResult.add(f);
                            }
                        }
                    }
                }
                if (vResult != null && !vResult.isEmpty()) {
                    for (IM_Friend f : vResult) {
                        Map<String, Object> map=new HashMap();
                        map.put("friendid", f.getFriendid());
                        map.put("zid", f.getZid());
                        map.put("name", f.getXm());
                        // ztai is derived from isOnline() as one of two display labels.
                        map.put("ztai", f.isOnline() ? "在线" : "离线");
                        listInfo.add(map);
                    }
                }
            } else if (mQuns != null) {
                // 群列表未加载时不做匹配
                List<IM_Qun> vResult = new ArrayList<IM_Qun>();
                for (IM_Qun qun : mQuns) {
                    // A group is kept when the key appears in either the initials or the full
                    // pinyin of its name. The names themselves are not compared directly.
                    if (ChineseWord.getFirstPinYin(qun.getMc()).indexOf(skey)<0&&ChineseWord.getFullPinYin(qun.getMc()).indexOf(skey)<0) {
                        continue;
                    }
                    vResult.add(qun);
                    Map<String, Object> map=new HashMap();
                    map.put("qid", qun.getQid());
                    map.put("name", qun.getMc());
                    // Groups have no online state, so ztai is left blank to keep the same map
                    // shape as friends.
                    map.put("ztai", "");
                    listInfo.add(map);
                }
            }
        }

        // A new list is returned on each call, empty when nothing matched.
        return listInfo;
    }
}
