/*
 * Declares the view and presenter interfaces for the item detail screen. The view shows toasts,
 * supplies its share anchor, opens a share activity and takes collection updates; the presenter
 * handles sharing and toggling collection.
 */
package com.dortavo.yxx.android.ts.v2;

import com.dortavo.payandshare.share.ShareEntity;
import com.dortavo.payandshare.share.weibo.WeiboShareActivity;
import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;

public class TsXxbDetailActivityV2Contract {
    public interface View extends BaseView<Presenter> {

        android.view.View getContainerView();

        void showToast(String message);

        void jumpActivity(Class<WeiboShareActivity> weiboShareActivityClass, ShareEntity shareEntity);

        /**
         * A null xxbSc marks the item as not collected, and collectionImg is the drawable that the
         * icon switches to.
         */
        void setXxbScAndImg(Ts_xxb_sc xxbSc, int collectionImg);
    }

    public interface Presenter extends BasePresenter {

        void share(android.view.View parent);

        void reCreateShare(Ts_xxb ts_xxb_detail);

        void unCollection(TsXxbDetailActivityV2 tsXxbDetailActivityV2, Ts_xxb ts_xxb_detail);

        void collection(TsXxbDetailActivityV2 tsXxbDetailActivityV2, Ts_xxb ts_xxb_detail);
    }
}
