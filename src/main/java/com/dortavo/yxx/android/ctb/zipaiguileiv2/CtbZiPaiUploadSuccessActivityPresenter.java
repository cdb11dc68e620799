/*
 * Connects the upload-summary view to the repository. Each request is started with an activity for
 * the progress UI, and each answer is reshaped and sent back to the view. A subject query hands
 * the raw map, or null on failure, to setList. A statistics query becomes count strings plus one
 * CtbTabBean per subject for queryZpStatisticsCallBack.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtbZiPaiUploadSuccessActivityPresenter implements
		CtbZiPaiUploadSuccessActivityContract.Presenter {

	private CtbZiPaiUploadSuccessActivityContract.MyView view;
	private Activity activity;
	private CtbZiPaiUploadSuccessActivityRepository repository;

	public CtbZiPaiUploadSuccessActivityPresenter(Activity activity,
			CtbZiPaiUploadSuccessActivityContract.MyView view) {
		this.activity = activity;
		this.view = view;
		repository = new CtbZiPaiUploadSuccessActivityRepository();
	}

	@Override
	public void start() {

	}

	@Override
	public void getKmCtbList(String kmh) {
		// Falls back to the view's activity when none was given at construction.
		if (activity == null) {
			activity = view.getActivity();
		}
		repository.getkmList(activity, kmh,
				new DataSourceCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						view.setList(map);

					}

					@Override
					public void onFail(Exception e) {
						// Sending null lets the view show its "no questions" toast for failures
						// too.
						view.setList(null);
					}
				});
	}

	@Override
	public void queryZpStatistics() {
		if (activity == null) {
			activity = view.getActivity();
		}
		repository.queryZpStatistics(activity,
				new DataSourceCallBack<Map<String, Object>>() {

					public void onSuccess(Map<String, Object> map) {
						// String concatenation turns a missing value into the text "null" instead
						// of failing.
						String zpzs = map.get("total") + "";
						String jtxz = map.get("jtxz") + "";
						List<Map<String, Object>> kms = (List<Map<String, Object>>) map
								.get("kms");
						ArrayList<CtbTabBean> beans = new ArrayList<CtbTabBean>();
						// Each subject map gives kmh as id, mc as name and num as allNum, kept in
						// list order.
						for (Map<String, Object> item : kms) {
							CtbTabBean bean = new CtbTabBean();
							bean.setId(item.get("kmh") + "");
							bean.setName(item.get("mc") + "");
							bean.setAllNum(item.get("num") + "");
							beans.add(bean);
						}
						view.queryZpStatisticsCallBack(zpzs, jtxz, beans);
					};

					public void onFail(Exception e) {
						view.showToast("获取最新数据失败");
					};

				});
	}

}
