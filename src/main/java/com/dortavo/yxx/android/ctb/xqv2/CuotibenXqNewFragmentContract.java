/*
 * Groups the interfaces that CuotibenXqNewFragmentPresenter works with. Presenter lists the
 * requests it serves. View and XqView are the two screens it reports back to: View receives the
 * Ts_Ctj list, the Ts_Cwlx list and the pjmark URL, while XqView receives the detail map, the
 * answer HTML and the outcome of saving or deleting one Ts_Ctj.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.app.Activity;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivityContract;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.List;
import java.util.Map;

public class CuotibenXqNewFragmentContract {
    public interface View extends BaseView<CtbTabNewActivityContract.Presenter> {
        void showToast(String str); // 显示toast

        void handlerCtjList(List<Ts_Ctj> ctjList); //错题本列表

        void handlerCwlx(List<Ts_Cwlx> cwlxList); //错题类型

        void handlerPjmarkUrl(String url); //评卷链接

    }

    public interface Presenter extends BasePresenter {

        void queryCtjList(Activity activity, int type, Map<String, Object>map);

        void queryCwlx(Map<String, Object>map);

        void getPjmarkUrl();

        void getTmDtkJx(Activity activity, Ts_Ctj ctj,String cturl,boolean isFromXueYe);

        /**
         * A null Short or String argument means leave that field unchanged, and selectZsdIds is
         * read only when zsdIsChanged is true.
         */
        void changeTsCt(Activity activity,Ts_Ctj ts_ct,Short zwzt,Short cwjb,String cwlx,
        String memo,String selectZsdIds,boolean zsdIsChanged,boolean isRefresh);

        void deleteCwlx( Activity activity,Ts_Ctj ts_ctj);
    }


    public interface  XqView extends BaseView<CtbTabNewActivityContract.Presenter> {
        void setViewtoData(Map<String, Object> dataMap);

        void handlergetTmDtkJx(String myUrl);

        void handlerChangeCtTc(boolean isSuccess, boolean isRefresh);

        void handlerDeleteCtTc(boolean isdeleted);

        void showToast(String str); // 显示toast

    }
}
