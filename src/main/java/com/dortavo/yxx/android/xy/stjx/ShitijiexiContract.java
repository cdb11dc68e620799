/*
 * Declares the two sides of the question-analysis screen: a view that the presenter fills with a
 * title, a page list or an error message, and a presenter that the view calls for loading and page
 * changes.
 */
package com.dortavo.yxx.android.xy.stjx;

import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import java.util.List;

public class ShitijiexiContract {

    public interface View extends BaseView<Presenter>{
        void setTitle(String title);
        void showExceptionToast(String eMsg);
        void initPage(List<Fragment> tabs);
    }

    public interface Presenter extends BasePresenter{
        List<Fragment> createFragment(List<DataKmSt> kmsts);
        void pageChangeTitle(int pageNum);
        void loadData();
    }

}
