/*
 * Pairs the view and presenter interfaces for the group-creation picker: the presenter loads
 * organization groups and filters friends, and the view shows lists and messages.
 */
package com.dortavo.yxx.android.hudong.hh.create.qunzu;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;
import java.util.Map;

public class CreateTaolunzuContract {

    public interface View extends BaseView<Presenter> {

        void showOrgabuzationData(List listData);

        void showToastMsg(String msg);

        void showSearchData(List<Map<String, Object>> listData);

    }

    public interface Presenter extends BasePresenter {

        void loadOrgabuzationData();

        void filterFriend(String queryText, boolean checkIsLxr);

    }

}
