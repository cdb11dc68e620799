/*
 * Connects the export screen to its repository: upload passes the date strings to getFileUrl and
 * turns the callback into view calls. On success the returned server path is prefixed with the
 * base URL from AppParam and handed to uploadFileToEmail; on failure the error is printed and an
 * "导出失败" (export failed) toast is shown.
 */
package com.dortavo.yxx.android.ctb.daochuv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.DataSourceCallBack;

import eb.android.AppParam;

public class CtbDaoChuActivityPresenter implements CtbDaoChuActivityContract.Presenter {
    private CtbDaoChuActivityContract.MyView view;
    private CtbDaoChuActivityRepository repository;
    private Activity activity;

    public CtbDaoChuActivityPresenter(CtbDaoChuActivityContract.MyView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        repository = new CtbDaoChuActivityRepository();
    }


    @Override
    public void start() {

    }

    @Override
    public void upload(String startTime, String endTime) {
        // The repository needs an activity for the progress executor and for reading kmh and ksh;
        // if the constructor got null, the view supplies it.
        if(activity == null) {
            activity = view.getActivity();
        }
        repository.getFileUrl(activity, startTime, endTime, new DataSourceCallBack<String>() {
            @Override
            public void onSuccess(String filePath) {
                view.uploadFileToEmail(AppParam.getInstance().getSpecAppUrl() + filePath);
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                view.showToast("导出失败");
            }
        });
    }
}
