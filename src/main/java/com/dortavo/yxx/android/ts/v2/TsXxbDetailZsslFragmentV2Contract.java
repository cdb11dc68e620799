/*
 * Pairs the zssl fragment's View and Presenter and adds nothing beyond the base interfaces.
 */
package com.dortavo.yxx.android.ts.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

public class TsXxbDetailZsslFragmentV2Contract {
    public interface View extends BaseView<Presenter> {

    }

    public interface Presenter extends BasePresenter {

    }

}
