package com.dortavo.yxx.android.hudong.tz.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;

/**
 * Contract of the notice page (互动 → 通知): the notice types with their counts.
 */
public interface HuDongTongZhiContract {

	interface View extends BaseView<Presenter> {

		/** Shows the notice types. */
		void setTongZhiData(List<GroupBean> groups);

		/** Shows or hides the refresh indicator. */
		void setRefreshView(boolean refreshing);

		void showExceptionToast(Exception e);

		/** Whether the page is on screen (then received notices need no notification). */
		boolean isWindowVisible();
	}

	interface Presenter extends BasePresenter {

		/** Loads the notice types from the server. */
		void loadTongZhiData();
	}
}
