/*
 * Drives the form for creating a teaching-research activity. initViewData fills in the creator's
 * name and preselects the first entry of the "ls_km" and "ls_nj" lists from the repository's map.
 * It also derives the default start, end and apply-end times from the current time. The two menu
 * openers fetch the same map again and hand one of those lists to a view dialog. The view gets its
 * values only inside asynchronous repository callbacks, so they may arrive in any order.
 */
package com.dortavo.yxx.android.jiaoyan.create;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dortavo.yxx.android.base.DataSourceCallBack;

import eb.client.LoginUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CreateJiaoyanPresenter implements CreateJiaoyanContract.Presenter {

    private CreateJiaoyanContract.View mView;
    private CreateJiaoyanRepository mRepository;

    public CreateJiaoyanPresenter(CreateJiaoyanContract.View view,
                                  CreateJiaoyanRepository createJiaoyanRepository) {
        this.mView = view;
        this.mRepository = createJiaoyanRepository;
        // The presenter registers itself with the view here, so the view holds a presenter as soon
        // as the constructor returns.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void initViewData() {
        final String userId = LoginUser.user.getUserid();
        String userName = LoginUser.user.getUserName();

        // Appending "" turns a null user name into the text "null" instead of passing null to the
        // view.
        mView.setCreateUserText(userName + "");
        //初始化科目、年级班级
        mRepository.loadKmNjBj(userId, new DataSourceCallBack<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                // Each check guards one missing piece: a null or empty map, or an absent or empty
                // list, simply leaves that field unset rather than failing.
                if (result != null && !result.isEmpty()) {
                    List<Map<String, Object>> kmList = (List<Map<String, Object>>) result.get("ls_km");
                    List<Map<String, Object>> njList = (List<Map<String, Object>>) result.get("ls_nj");

                    if (kmList != null && !kmList.isEmpty()) {
                        // Only the first entry is preselected; the full list is shown later by the
                        // menu dialogs.
                        mView.setRkkmText(kmList.get(0));
                    }

                    if (njList != null && !njList.isEmpty()) {
                        mView.setRkNjText(njList.get(0));
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });

        //初始化讨论开始时间
        mRepository.getCurrentTime(new DataSourceCallBack<Date>() {
            @Override
            public void onSuccess(Date result) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // 显示日期设为当前日期+2天
                String twoDaysLaterString = sdf.format(new Date(result.getTime() + 2l * 24 * 60
                        * 60 * 1000));
                String startTimeString = twoDaysLaterString + " 14:00";
                mView.setStartTime(startTimeString);

                String endTimeString = twoDaysLaterString + " 16:00";
                mView.setEndTime(endTimeString);

                // With 00:00 on the same day, the application deadline falls at the start of that
                // day, 14 hours before the 14:00 start time.
                String ApplyendTimeString = twoDaysLaterString + " 00:00";
                mView.setApplyEndTime(ApplyendTimeString);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }

    @Override
    public void openKemuMenu(View v, Activity activity) {
        String userId = LoginUser.user.getUserid();

        //加载科目
        mRepository.loadKmNjBj(userId, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> kmList = null;
                // Unlike initViewData, this path reads the "code" entry: "0" uses the "ls_km"
                // list, and any other value shows the dialog with an empty list.
                if (result.get("code").toString().equals("0")) {
                    kmList = (List<Map<String, Object>>) result.get("ls_km");
                } else {
                    kmList = new ArrayList<Map<String, Object>>();
                }

                mView.showKemuDialog(kmList);
            }

            @Override
            public void onFail(Exception exception) {
                mView.showExceptionToast(exception.getMessage() + "");
            }
        });

    }

    @Override
    public void openBanjiMenu(View v, Activity activity) {
        String userId = LoginUser.user.getUserid();

        //加载年级班级
        mRepository.loadKmNjBj(userId, new DataSourceCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> njList = null;
                // Same rule as the subject menu: the "ls_nj" list is used only when "code" is "0",
                // otherwise an empty list is shown.
                if (result.get("code").toString().equals("0")) {
                    njList = (List<Map<String, Object>>) result.get("ls_nj");
                } else {
                    njList = new ArrayList<Map<String, Object>>();
                }

                mView.showBanjiDialog(njList);
            }

            @Override
            public void onFail(Exception exception) {
                mView.showExceptionToast(exception.getMessage() + "");
            }
        });
    }

    @Override
    public void openDateTimeDialog(Context context, Button button, int iconId, String title, String initDateTime) {
        // This is forwarded unchanged; the presenter keeps no date or time state of its own.
        mView.showDateTimeDialog(context, button, iconId, title, initDateTime);
    }
}
