/*
 * Pairs the export screen's view and presenter interfaces: the presenter receives the date range
 * through upload, and the view reports the outcome through showToast or uploadFileToEmail.
 */
package com.dortavo.yxx.android.ctb.daochuv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

public class CtbDaoChuActivityContract {
    public interface Presenter extends BasePresenter {
        void upload(String startTime, String endTime);
    }

    public interface MyView extends BaseView<Presenter> {
        void showToast(String msg);
        void uploadFileToEmail(String fileName);

        Activity getActivity();
    }
}
