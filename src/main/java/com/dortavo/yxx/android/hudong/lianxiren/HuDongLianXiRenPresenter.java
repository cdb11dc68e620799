/*
 * Drives the contacts screen: it loads friend groups and group chats from the repository into the
 * view, keeps the last results in fields, and filters them in memory. Each load shows a progress
 * dialog and dismisses it on both the success and the failure path. search reads whichever list
 * mIsLxr selects, so it finds nothing until the matching load has succeeded. mIsLxr starts false
 * and only filterFriend sets it, so a search made before any filterFriend call looks at group
 * chats.
 */
package com.dortavo.yxx.android.hudong.lianxiren;

import android.content.Context;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.Utils;

import eb.android.view.DefaultProgressDialog;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.ChineseWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HuDongLianXiRenPresenter implements HuDongLianXiRenContract.Presenter, MsgReceiveHandler {
    private Context mContext;
    private HuDongLianXiRenContract.View mView;
    private HuDongLianXiRenRepository mHudonglianxirenRepository;

    private String mUserId;
    private String mAppId;

    /**
     * Unfiltered friend groups from the last successful load. search walks these, duplicates
     * included.
     */
    private List<IM_Group> mOrgabuzationDatas;
    /**
     * Group chats from the last successful loadGroupData; this stays null until then.
     */
    private List<IM_Qun> mQuns;
    /**
     * True searches friends and false searches group chats.
     */
    private boolean mIsLxr; //好友
    private String mQueryText;

    public HuDongLianXiRenPresenter(Context context,
                                    HuDongLianXiRenContract.View view,
                                    HuDongLianXiRenRepository hudonglianxirenRepository) {
        this.mContext = context;
        this.mView = view;
        this.mHudonglianxirenRepository = hudonglianxirenRepository;
        // Registers with the view before any load, so the view can call back into this presenter.
        this.mView.setPresenter(this);

        this.mUserId = LoginUser.getUserid();
        this.mAppId = ParamProviderFactory.getParamProvider().getAppURL();
    }

    @Override
    public void start() {
        // start loads only friend groups; group chats wait for an explicit loadGroupData call.
        loadOrgabuzationData();
    }

    @Override
    public void loadOrgabuzationData() {
        final DefaultProgressDialog dialog = new DefaultProgressDialog(mContext, R.drawable.progress_bar_loading, true);
        dialog.show();
        //好友
        mHudonglianxirenRepository.getIMGroup(new DataSourceCallBack<List<IM_Group>>() {
            @Override
            public void onSuccess(List<IM_Group> result) {
                // Keeps the raw result for search and gives the view the list returned by
                // Utils.removeDuplicate.
                mOrgabuzationDatas = result;
                List<IM_Group> listTemp = Utils.removeDuplicate(result);
                mView.showOrgabuzationData(listTemp);
                dialog.dismiss();
            }

            @Override
            public void onFail(Exception e) {
                // On failure the exception message is shown as a toast, and the dialog is still
                // dismissed.
                mView.showToastMsg(e.getMessage());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void loadGroupData() {
        final DefaultProgressDialog dialog = new DefaultProgressDialog(mContext, R.drawable.progress_bar_loading, true);
        dialog.show();
        //群聊
        mHudonglianxirenRepository.getIMQunAndDiscusCache(new DataSourceCallBack<List<IM_Qun>>() {
            @Override
            public void onSuccess(List<IM_Qun> result) {
                // Kept so search can filter chats without asking the repository again.
                mQuns = result;
                mView.showGroupData(result);
                dialog.dismiss();
            }

            @Override
            public void onFail(Exception e) {
                mView.showToastMsg(e.getMessage());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void loadSearchData(List<Map<String, Object>> searchDates) {
    }


    /**
     * A null or empty query returns an empty list. The query, ids and names are lowercased; pinyin
     * is compared as stored.
     */
    public List<Map<String,Object>> search(String queryText){
        List<Map<String,Object>> listInfo = new ArrayList<Map<String,Object>>();
        if(!eb.pub.Utils.isEmpty(queryText))
        {
            // The query is lowercased once here. For example, "AB" becomes "ab", so a friend whose
            // id is "xAB1" matches on the first test, since "xab1" contains "ab".
            queryText = queryText.toLowerCase();
            if(mIsLxr){
                List<IM_Friend> vResult = new ArrayList<IM_Friend>();
                Set<String> seenIds = new HashSet<String>();
                // This stays null until loadOrgabuzationData succeeds, so searching friends before
                // that finds nothing.
                List<IM_Group> vGroup = mOrgabuzationDatas != null ? mOrgabuzationDatas : new ArrayList<IM_Group>();
                for(IM_Group g : vGroup)
                {
                    List lst = g.listFriend();
                    if(lst==null)
                        continue;
                    List<IM_Friend> vFriend = lst;
                    // A friend found in several groups is added once. The first matching test wins.
                    for (IM_Friend r : vFriend) {
                        // add returns false for an id already seen and runs before the tests, so
                        // each id is tested only at its first occurrence.
                        if (!seenIds.add(r.getFriendid()))
                        {
                            continue;
                        }
                        if (r.getFriendid().toLowerCase().indexOf(queryText)>=0)//识别码
                        {
                            vResult.add(r);
                        }else if(r.getXm().toLowerCase().indexOf(queryText) >= 0)//姓名
                        {
                            vResult.add(r);
                        }
                        else if(ChineseWord.getFirstPinYin(r.getXm()).indexOf(queryText) >= 0)//拼音
                        {
                            vResult.add(r);
                        }
                    }
                }
                if (vResult != null && !vResult.isEmpty()) {
                    Iterator<IM_Friend> vIt = vResult.iterator();
                    while (vIt.hasNext()) {
                        // Each friend becomes a map holding friendid, zid, name and an online or
                        // offline label under ztai. The adapter's Map rows read the "name" key.
                        Map<String, Object> itemMap = new HashMap<String, Object>();
                        IM_Friend vRen = vIt.next();
                        itemMap.put("friendid", vRen.getFriendid());
                        itemMap.put("zid", vRen.getZid());
                        itemMap.put("name", vRen.getXm());
                        itemMap.put("ztai", vRen.isOnline() ? "在线" : "离线");
                        listInfo.add(itemMap);
                    }
                }
            } else {
                List<IM_Qun> vResult = new ArrayList<IM_Qun>();
                // A list that has not loaded yet is treated as empty.
                Iterator it = (mQuns != null ? mQuns : new ArrayList<IM_Qun>()).iterator();
                while (it.hasNext()) {
                    IM_Qun vRen = (IM_Qun) it.next();
                    // Chats match only on the first-letter or full pinyin of their name, never on
                    // the raw name or the qid.
                    if (ChineseWord.getFirstPinYin(vRen.getMc()).indexOf(queryText)>=0
                            ||ChineseWord.getFullPinYin(vRen.getMc()).indexOf(queryText)>=0)
                    {
                        vResult.add(vRen);
                        Map<String, Object> itemMap = new HashMap<String, Object>();
                        itemMap.put("qid", vRen.getQid());
                        itemMap.put("name", vRen.getMc());
                        itemMap.put("ztai", "");
                        listInfo.add(itemMap);
                    }
                }
            }
        }
        return listInfo;
    }

    @Override
    public void filterFriend(String filterText, boolean isLxr) {
        final DefaultProgressDialog dialog = new DefaultProgressDialog(mContext, R.drawable.progress_bar_loading, true);
        dialog.show();

        // Both values are stored before search runs, because search takes its mode from mIsLxr
        // rather than from a parameter.
        this.mQueryText = filterText;
        this.mIsLxr = isLxr;
        // search runs on the calling thread, so the dialog is dismissed right after the view
        // receives the results.
        List<Map<String, Object>> result = search(mQueryText);
        mView.showSearchData(result);
        dialog.dismiss();
    }


    @Override
    public boolean acceptMsg(List<PushMessage> lstpush) {
        return false;
    }

    @Override
    public void onMessageReceived(List<PushMessage> list) {

    }
}
