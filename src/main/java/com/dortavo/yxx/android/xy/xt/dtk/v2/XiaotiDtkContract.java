/*
 * Declares both halves of a view and presenter pair. The view shows a title, fragment pages and
 * error toasts, while the presenter loads the data and turns page changes into titles.
 */
package com.dortavo.yxx.android.xy.xt.dtk.v2;

import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;

public class XiaotiDtkContract {

    public interface View extends BaseView<Presenter> {

        // 设置标题
        void setTitle(String title);

        // 初始化页面
        void initPage(List<Fragment> tabs);

        //展示异常信息
        void showExceptionToast(String message);

    }

    public interface Presenter extends BasePresenter {

        void loadData();

        // 页面变化改标题
        void pageChangeTitle(int pageNum);

    }
}
