/*
 * Connects the activity to its repository and turns repository results into View calls. refresh
 * and loadMore make the same repository call and differ only in the isRefresh flag given to the
 * view, so success and failure handling follow the right gesture. setReceiver registers a
 * broadcast receiver whose callback reloads page 1 and resets the view's page counter;
 * removeReceiver undoes it.
 */
package com.dortavo.yxx.android.ts.v2;

import android.content.Context;
import android.content.IntentFilter;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.ts.TsFinishReceiver;
import com.dortavo.yxx.android.view.banner.ADInfo;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.client.LoginUser;

import java.util.List;
import java.util.Map;

/**
 * @类名：TsTabActivity_3Presenter
 * @描述：在线学习首页
 */

public class TsTabActivity_3Presenter implements TsTabActivity_3Contract.Presenter {
    private TsTabActivity_3Contract.View mView;
    private TsTabActivity_3Repository repository;

    public TsTabActivity_3Presenter(TsTabActivity_3Contract.View mView) {
        this.mView = mView;
        this.repository = new TsTabActivity_3Repository();
    }

    @Override
    public void start() {

    }

    private TsFinishReceiver finishReceiver = new TsFinishReceiver();
    /**
     * When the receiver fires, the list reloads page 1 with page size 10 and no progress context.
     */
    private TsFinishReceiver.TsFinishCallBack callBack = new TsFinishReceiver.TsFinishCallBack() {
        @Override
        public void onFinish() {
            //更新提示的页数为第一页
            String ksh;
            if (LoginUser.isStudent()) ksh = LoginUser.getStudent().getId();
            else ksh = LoginUser.getUserid();
            refresh(ksh, 1, null, null, null, null, 1, 10, null);
            // Brings the view's page counter in line with the page just requested.
            mView.setPage(1);
        }
    };
    private IntentFilter filter = new IntentFilter();

    @Override
    public void setReceiver(final Context context) {
        filter.addAction("com.txx.tsxxb.uoloadsj");
        // The callback is attached before registering, so a broadcast arriving right away has
        // somewhere to go.
        finishReceiver.setCallBack(callBack);
        context.registerReceiver(finishReceiver, filter);
    }

    @Override
    public void removeReceiver(Context context) {
        try {
            // Any throwable is swallowed, so calling this when the receiver is not registered does
            // not crash teardown.
            context.unregisterReceiver(finishReceiver);
        } catch (Error | Exception e) {
        }
    }

    @Override
    public void getFuns(Context context) {
        repository.getFuns(context, new DataSourceCallBack<List<ADInfo>>() {
            @Override
            public void onSuccess(List<ADInfo> result) {
                mView.showFuns(result);
            }

            // A banner failure is ignored and the banner area is left as it is.
            @Override
            public void onFail(Exception e) {

            }
        });
    }

    @Override
    public void refresh(String ksh, Integer type, String name, String kmh, Integer free, Integer wczt, int page, int pageSize, final Context context) {
        repository.refresh(ksh, type, name, kmh, free, wczt, page, pageSize, context, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // The result map must hold an Integer under "totalPage"; casting to int unboxes
                // it, so a missing value throws NullPointerException.
                int totalPage = (int) map.get("totalPage");
                List<Ts_xxb> list = (List<Ts_xxb>) map.get("list");
                mView.refresh(list, totalPage, true);
            }

            @Override
            public void onFail(Exception e) {
                mView.refreshError(true);
            }
        });
    }

    @Override
    public void loadMore(String ksh, Integer type, String name, String kmh, Integer free, Integer wczt, int page, int pageSize, final Context context) {
        // Uses the same repository query as refresh; only the view callback flag differs.
        repository.refresh(ksh, type, name, kmh, free, wczt, page, pageSize, context, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                int totalPage = (int) map.get("totalPage");
                List<Ts_xxb> list = (List<Ts_xxb>) map.get("list");
                mView.refresh(list, totalPage, false);
            }

            @Override
            public void onFail(Exception e) {
                mView.refreshError(false);
            }
        });
    }
}
