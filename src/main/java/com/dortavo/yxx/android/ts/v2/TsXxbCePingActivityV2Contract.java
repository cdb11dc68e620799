/*
 * Defines the two halves of the test screen's view–presenter pair. The activity implements View to
 * supply the question fragments, show messages, open the report and drive its timer. The presenter
 * uploads the paper with every field the activity holds and reports back through View.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.ts.TsXxbCpDaBean;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * TsXxbCePingActivityV2 中的分隔接口类
 */
public class TsXxbCePingActivityV2Contract {

    public interface View extends BaseView<Presenter> {

        ArrayList<Fragment> getFragments();

        void showToast(String msg);

        /**
         * Called with the upload's integer result; the implementation opens the report unless the
         * result is 1.
         */
        void goDatika(Integer result);

        /**
         * Posts a message with the given code to the view's timer handler.
         */
        void sendHandler(int what);

        void releaseImageViewResouce(ImageView imageView);

    }

    public interface Presenter extends BasePresenter {

        /**
         * Submits the paper; timeUp tells whether the countdown ended it rather than the user.
         */
        void uploadShiJuan(Activity activity, Ts_xxb ts_xxb_detail, Date startTime, boolean timeUp, List<Map<String, Object>> lxdata, Map<Integer, TsXxbCpDaBean> mapDas, String lxjcjh, String kmh, String ztTime, short module, String pk);

    }
}
