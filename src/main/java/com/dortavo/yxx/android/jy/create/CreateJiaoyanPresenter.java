/*
 * Drives the create screen for a jiaoyan: it takes the logged-in user from LoginUser, asks
 * CreateJiaoyanRepository for the current time and the user's Vrkkm and Vrkkmbj lists, and pushes
 * the formatted results into the view. Every repository call is asynchronous and answers through a
 * DataSourceCallBack, so the view setters run from onSuccess or onFail rather than in call order.
 * initViewData fills in the default values, the menu methods reload the same lists to build pick
 * dialogs, and the date-time request is handed straight to the view.
 */
package com.dortavo.yxx.android.jy.create;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.client.LoginUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateJiaoyanPresenter implements CreateJiaoyanContract.Presenter {
    private CreateJiaoyanContract.View mView;
    private CreateJiaoyanRepository mRepository;

    public CreateJiaoyanPresenter(CreateJiaoyanContract.View view,
                                    CreateJiaoyanRepository createJiaoyanRepository) {
        this.mView = view;
        this.mRepository = createJiaoyanRepository;
        // Registers itself with the view so the view can call back into initViewData and the menu
        // methods; mView must already be assigned when this runs.
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {

    }



    @Override
    public void initViewData() {
        final String userId= LoginUser.user.getUserid();
        String userName= LoginUser.user.getUserName();
        mView.setCreateUserText(""+userName);
        // The three loads start independently, so the time fields and the subject and class texts
        // can arrive in any order.
        mRepository.getCurrentTime(new DataSourceCallBack<Date>() {
            @Override
            public void onSuccess(Date result) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Start is the current time plus 24 hours (86,400,000 ms), end is two hours after
                // that, and the apply deadline equals the start. If it is 09:30 now, start and
                // apply end show 09:30 and end shows 11:30, all on the next day; the pattern drops
                // seconds.
                String startTimeString = sdf.format(new Date(result.getTime()+24*60*60*1000));
                mView.setStartTime(startTimeString);
                String endTimeString = sdf.format(new Date(result.getTime()+24*60*60*1000+2*60*60*1000));
                mView.setEndTime(endTimeString);
                String ApplyendTimeString = sdf.format(new Date(result.getTime()+24*60*60*1000));
                mView.setApplyEndTime(ApplyendTimeString);

            }

            @Override
            public void onFail(Exception e) {
                // Unlike the other onFail handlers, the message is passed without the ""+
                // concatenation, so a null message reaches the view as null.
                mView.showExceptionToast(e.getMessage());
            }
        });
        mRepository.loadRkkm(userId, new DataSourceCallBack<List<Vrkkm>>() {
            @Override
            public void onSuccess(List<Vrkkm> result) {
                // Only the first subject is preselected. A null or empty list passes null, which
                // leaves the text empty.
                if(result!=null&&!result.isEmpty()){
                    mView.setRkkmText(result.get(0));
                }else {
                    mView.setRkkmText(null);
                }
            }
            @Override
            public void onFail(Exception e) {
                // Concatenating with "" turns a null message into the text "null", so the view
                // always receives a String.
                mView.showExceptionToast(""+e.getMessage());

            }
        });
        mRepository.loadRkbj(userId,new DataSourceCallBack<List<Vrkkmbj>>() {
            @Override
            public void onSuccess(List<Vrkkmbj> result) {
                // Same rule as for subjects: the first class is preselected, or null is passed
                // when there is none.
                if(result!=null&&!result.isEmpty()){
                    mView.setRkbjText(result.get(0));
                }else {
                    mView.setRkbjText(null);
                }
            }
            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(""+e.getMessage());
            }
        });
    }

    /**
     * Fetches the subjects again, possibly as the repository's cached copy, and shows them as a
     * pick list.
     */
    @Override
    public void openKemuMenu(View v, Activity activity) {
        final String userId= LoginUser.user.getUserid();
        mRepository.loadRkkm(userId, new DataSourceCallBack<List<Vrkkm>>() {
            @Override
            public void onSuccess(List<Vrkkm> result) {
                List<String> dataList=new ArrayList<>() ;
                // The null check sits in the loop condition, so a null result gives an empty label
                // list. Each label keeps the same index as its item in the list passed alongside
                // it, which lets the dialog map a choice back to its Vrkkm.
                for (int i = 0; result!=null&&i <result.size(); i++) {
                    dataList.add(result.get(i).getJc());
                }
                mView.showKemuDialog(dataList, result);

            }
            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(""+e.getMessage());
            }
        });

    }
    @Override
    public void openBanjiMenu(View v, Activity activity) {
        final String userId= LoginUser.user.getUserid();
        mRepository.loadRkbj(userId, new DataSourceCallBack<List<Vrkkmbj>>() {
            @Override
            public void onSuccess(List<Vrkkmbj> result) {
                List<String> dataList=new ArrayList<>() ;
                for (int i = 0; result!=null&&i <result.size(); i++) {
                    // Adding "" turns a null class name into the text "null", so every entry is a
                    // String.
                    dataList.add(result.get(i).getBjmc()+"");
                }
                mView.showBanjiDialog(dataList, result);

            }
            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(""+e.getMessage());
            }
        });

    }

    @Override
    public void openDateTimeDialog(Context context, Button button, int iconId, String title, String initDateTime) {
        // The presenter adds no logic to the date-time dialog; all arguments go to the view
        // unchanged.
        mView.showDateTimeDialog(context,button,iconId,title,initDateTime);
    }




}
