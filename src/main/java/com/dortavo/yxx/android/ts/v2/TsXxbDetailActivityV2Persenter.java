/*
 * Carries out collection toggling through TsXxbDetailActivityV2Repository and builds the share
 * setup for the detail screen. Each repository callback reports back through toasts on the view.
 * Only a result of exactly 1 also updates the view's collection record and icon; any other result
 * or an exception only reports failure. reCreateShare builds a ShareEntity from the item and the
 * app ids in YxxPayConstants, then creates ShareUntils anchored on the view's container.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dortavo.payandshare.share.ShareEntity;
import com.dortavo.payandshare.share.ShareUntils;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.pay.YxxPayConstants;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;

import eb.client.LoginUser;

import java.sql.Timestamp;
import java.util.Date;

public class TsXxbDetailActivityV2Persenter implements TsXxbDetailActivityV2Contract.Presenter {

    private Activity context;
    private TsXxbDetailActivityV2Contract.View mView;
    private ShareUntils shareutils;
    private ShareEntity shareEntity = null;
    private TsXxbDetailActivityV2Repository repository;

    public TsXxbDetailActivityV2Persenter(Activity context, TsXxbDetailActivityV2Contract.View mView) {
        this.context = context;
        this.mView = mView;
        repository = new TsXxbDetailActivityV2Repository();
    }

    @Override
    public void start() {

    }

    @Override
    public void unCollection(TsXxbDetailActivityV2 tsXxbDetailActivityV2, Ts_xxb ts_xxb_detail) {
        repository.unCollection(ts_xxb_detail, tsXxbDetailActivityV2, new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // Clearing the record to null and restoring the plain icon makes the view's next
                // tap call collection.
                if (result == 1) {
                    mView.showToast("取消收藏成功");
                    mView.setXxbScAndImg(null, R.drawable.ts_xxb_collection);
                } else {
                    mView.showToast("取消收藏失败");
                }
            }

            @Override
            public void onFail(Exception e) {
                mView.showToast("取消收藏失败");
                Log.e("", "", e);
            }
        });
    }

    @Override
    public void collection(TsXxbDetailActivityV2 tsXxbDetailActivityV2, Ts_xxb ts_xxb_detail) {
        repository.collection(ts_xxb_detail, tsXxbDetailActivityV2, new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (result == 1) {
                    mView.showToast("收藏成功");
                    // The collector id follows the same student-or-user rule as the payment order.
                    String ksh;
                    if (LoginUser.isStudent()) {
                        ksh = LoginUser.getStudent().getId();
                    } else {
                        ksh = LoginUser.getUserid();
                    }
                    // A record built locally from collector id, current time and item id is enough
                    // for the view's non-null check, so the next tap uncollects.
                    Ts_xxb_sc ts_xxb_sc = new Ts_xxb_sc();
                    ts_xxb_sc.setScr(ksh);
                    ts_xxb_sc.setScsj(new Timestamp(new Date().getTime()));
                    ts_xxb_sc.setXxbId(ts_xxb_detail.getId());
                    mView.setXxbScAndImg(ts_xxb_sc, R.drawable.ts_xxb_collection_allready);
                } else {
                    mView.showToast("收藏失败");
                }
            }

            @Override
            public void onFail(Exception e) {
                mView.showToast("收藏失败");
                Log.e("", "", e);
            }
        });
    }

    @Override
    public void share(View parent) {

    }

    @Override
    public void reCreateShare(Ts_xxb ts_xxb_detail) {
        shareEntity = new ShareEntity();
        shareEntity.setContent_id("test");
        shareEntity.setTitle(ts_xxb_detail.getName());
        shareEntity.setType_img(ts_xxb_detail.getSwdtUrl());
        shareEntity.setUrl(ts_xxb_detail.getShareUrl());
        shareEntity.setQqAppId(YxxPayConstants.QQ_APP_ID);
        shareEntity.setWxAppId(YxxPayConstants.WX_APP_ID);
        shareEntity.setWbAppId(YxxPayConstants.WB_APP_ID);


        // The helper is anchored on the view's container, so reCreateShare must run after the
        // activity's initView.
        shareutils = new ShareUntils(context, mView.getContainerView(), shareEntity);

    }
}
