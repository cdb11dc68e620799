/*
 * Pairs the detail screen with its presenter. The activity forwards collect, rate, test, download
 * and share actions to Presenter. The View methods let the presenter push back the collection
 * record, the rating result, messages and the test data.
 */
package com.dortavo.yxx.android.ts.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;

import java.util.Map;

public class TsXxbDetailPayOffActivityV2Contract {
	public interface Presenter extends BasePresenter {

		void collection(Ts_xxb ts_xxb_detail);

		void unCollection(Ts_xxb ts_xxb_detail);

		void uploadMyPingJia(Ts_xxb ts_xxb_detail, float chosenRating);

		void getCepingLxj(TsXxbDetailPayOffActivityV2 tsXxbDetailPayOffActivity, Ts_xxb ts_xxb_detail);

		void download(String fileurl, String filepath);

		void share(android.view.View parent);
		void reCreateShareUntils(Ts_xxb ts_xxb_detail);
	}

	public interface View extends BaseView<Presenter> {

		void setTsXxbSc(Ts_xxb_sc sc);

		/**
		 * The activity treats -1 as a failed rating and any other value as a score to draw as
		 * stars.
		 */
		void setTsXxbPj(Double result);

		void showToast(String msg);
		
		void goCeping(Map<String, Object> map);

		android.view.View getContainerView();
	}
}
