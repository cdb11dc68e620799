/*
 * Defines the two halves of the exam-results screen. View is implemented by the activity to show
 * data, menus and refresh states, and Presenter receives user actions and loading requests. The
 * int position passed to loadTestListData and listviewRefresh is the exam index that the view
 * receives back through setTestName.
 */
package com.dortavo.yxx.android.xy.xy.v2;

import android.app.Activity;
import android.content.Context;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import java.util.List;
import java.util.Map;

public class XueyeContract {

    public interface View extends BaseView<Presenter> {

        void showExceptionToast(String eMsg);

        /**
         * XueyeActivity passes w unchanged to the PopMenu it builds.
         */
        void showPopMenu(android.view.View v, List<Map<String, Object>> xialaDatas,int w);

        void dismissMenu();
        void refreshFinish(int state);

        void loadmoreFinish(int state);

        void setTestName(Vxsks vxsks, int position);
        void showKmzfData(List<DataKmZf> kmzfs);

        void gotoJiexi(List<DataKmSt> dataKmSt);

        Activity getActvity();
    }

    public interface Presenter extends BasePresenter {

        void loadTestListData(int position);
        void changeTest(Map<String, Object> map);
        void listviewRefresh(int position);
        void getPingYu(Context context);
        void gotoShitijiexi(Context context,DataKmZf kmzf);
        void gotoZuizhong(Context context,DataKmZf kmzf);
        void getKmSt(DataKmZf kmzf);
        void gotoDatika(Context context,DataKmZf kmzf);
        /**
         * listData is the full list currently shown, passed along with the clicked item.
         */
        void listViewItemClick(Context context, DataKmZf kmzf, List<DataKmZf> listData);
        void loadMoreData(Vxsks vxsks);
        void refreshData(Vxsks vxsks);

        void openPopMenu(android.view.View v,Activity context);
    }
}
