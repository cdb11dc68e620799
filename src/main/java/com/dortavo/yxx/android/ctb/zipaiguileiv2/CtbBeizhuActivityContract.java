/*
 * Declares empty view and presenter interfaces for the note screen, binding the view to its
 * presenter type.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

public class CtbBeizhuActivityContract extends Activity {
	public interface MyView extends BaseView<Presenter> {

	}

	public interface Presenter extends BasePresenter {

	}
}
