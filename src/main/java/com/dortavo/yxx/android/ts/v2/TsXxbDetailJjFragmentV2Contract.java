/*
 * Pairs the detail fragment's view, which must offer lazyLoad, with a presenter type that adds
 * nothing to BasePresenter.
 */
package com.dortavo.yxx.android.ts.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

public class TsXxbDetailJjFragmentV2Contract {
    public interface View extends BaseView<Presenter> {

        void lazyLoad();
    }

    public interface Presenter extends BasePresenter {

    }
}
