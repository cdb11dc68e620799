/*
 * Pairs the upload-summary screen with its presenter. The presenter fetches a subject's questions
 * and the latest statistics, and the view receives both results, and toasts, through these
 * callbacks.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;

import java.util.ArrayList;
import java.util.Map;

public class CtbZiPaiUploadSuccessActivityContract {
	public interface Presenter extends BasePresenter {

		void getKmCtbList(String kmh);

		void queryZpStatistics();
	}

	public interface MyView extends BaseView<Presenter> {

		Activity getActivity();

		/**
		 * The presenter passes null here when the fetch fails.
		 */
		void setList(Map<String, Object> map);

		void queryZpStatisticsCallBack(String zpzs, String jtxz,
				ArrayList<CtbTabBean> beans);

		void showToast(String string);

	}
}
