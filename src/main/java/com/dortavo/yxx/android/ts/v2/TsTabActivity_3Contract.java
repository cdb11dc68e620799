/*
 * Defines the View and Presenter interfaces for the online-learning home screen. The activity
 * implements View and the presenter implements Presenter. The presenter fetches the banners and
 * the paged list, then answers through View methods; the view asks again through Presenter.
 */
package com.dortavo.yxx.android.ts.v2;

import android.content.Context;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.view.banner.ADInfo;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.List;

/**
 * @类名：TsTabActivity_3Contract
 * @描述：在线学习首页
 */

public class TsTabActivity_3Contract {

    public interface View extends BaseView<Presenter> {
        void setPage(int page);//将刷新的页数传递给View保存

        /**
         * A null totalPage leaves the previous limit; isRefresh true replaces the list, false
         * appends to it.
         */
        void refresh(List<Ts_xxb> list, Integer totalPage, boolean isRefresh);//刷新数据并关闭刷新头

        void refreshError(boolean isRefresh);//刷新失败并处理错误

        void showToast(String msg);//弹出toast提示

        void goXxbList(String title, Integer type);//进入list页面

        void goXxbDetail(Ts_xxb xxb);//进入详情页面

        void showFuns(List<ADInfo> infos);//显示轮播图

        void goMyXxbList(String title, Integer type);
    }


    public interface Presenter extends BasePresenter {

        void setReceiver(Context context);//注册广播

        void removeReceiver(Context context);//解注广播

        void getFuns(Context context);//从本地加载数据到轮播图数据源

        /**
         * The same arguments are sent to the data query; null filters are passed through as null.
         */
        void refresh(String ksh, Integer type, String name, String kmh, Integer free, Integer wczt, int page, int pageSize, Context context);//刷新数据

        void loadMore(String ksh, Integer type, String name, String kmh, Integer free, Integer wczt, int page, int pageSize, Context context);//加载更多数据

    }
}
