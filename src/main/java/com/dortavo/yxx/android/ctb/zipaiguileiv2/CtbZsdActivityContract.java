/*
 * Declares the view and presenter pair for the zsd picker: the view asks for data with getZsdList,
 * the presenter loads it by kmh through getZsdShujv, and the result comes back through setZsdList.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;

import java.util.List;

public class CtbZsdActivityContract extends Activity {

	public interface Presenter extends BasePresenter {

		void getZsdShujv(String kmh);

	}

	public interface MyView extends BaseView<Presenter> {

		void getZsdList();

		void setZsdList(List<CtbTabBean> zsdList);

		void showHideZSD(String parentId, int position,int level);

		Activity getActivity();
	}
}
