/*
 * Declares the presenter and view interfaces for the package subscription screen. The presenter
 * requests the user's packages, the subscribable packages (from a context-based source or a local
 * one) and a tip text. The view receives these through setYhTc, setDyTc and setDyTip, and can show
 * a toast.
 */
package com.dortavo.yxx.android.setting.tcdy;

import android.content.Context;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.dd.model.Dd_tc;

import java.util.List;
import java.util.Map;

public class TcDyContract {
    interface Presenter extends BasePresenter {
        void getYhTc();
        void getDyTc(Context context);
        void getDyTcLocal(Context context);
        void getTip();
    }

    interface View extends BaseView<Presenter> {
        void showToast(String msg);
        void setYhTc(List<Dd_tc> list);
        void setDyTc(Map<String,List<Dd_tc>> map);
        void setDyTip(String data);
    }

    /**
     * QkView and DkView add only showToast to BaseView and are bound to the same Presenter type as
     * View.
     */
    interface QkView extends BaseView<Presenter>{
        void showToast(String msg);
    }
    interface DkView extends BaseView<Presenter>{
        void showToast(String msg);
    }

}
