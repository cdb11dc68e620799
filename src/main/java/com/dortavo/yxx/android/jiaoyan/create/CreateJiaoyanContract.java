package com.dortavo.yxx.android.jiaoyan.create;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;
import java.util.Map;

/**
 * Pairs the View the activity implements with the Presenter that drives it for the create-jiaoyan
 * screen.
 */
public class CreateJiaoyanContract {
    /**
     * Through BaseView the activity exposes setPresenter, which replaces the presenter it created
     * itself.
     */
    public interface View extends BaseView<Presenter> {

        /**
         * 设置创建人名称
         * @param userName
         */
        void setCreateUserText(String userName);

        /**
         * 设置科目文字
         * @param KmData 科目数据
         */
        void setRkkmText(Map<String,Object> KmData);

        /**
         * 设置班级文字
         * @param NjData 班级数据
         */
        void setRkNjText(Map<String,Object> NjData);

        /**
         * 显示异常
         * @param msg 异常信息
         */
        void showExceptionToast(String msg);

        /**
         * 设置开始时间
         * @param startTime 开始时间
         */
        void setStartTime(String startTime);

        /**
         * 设置结束时间
         * @param endTime 结束时间
         */
        void setEndTime(String endTime);

        /**
         * 设置报名截止时间
         * @param applyEndTime 报名截止时间
         */
        void setApplyEndTime(String applyEndTime);

        /**
         * 设置选择科目对话框及数据
         * @param kmList
         */
        void showKemuDialog(List<Map<String,Object>> kmList);

        /**
         * 设置选择班级对话框及数据
         * @param njList
         */
        void showBanjiDialog(List<Map<String,Object>> njList);

        /**
         * 显示选择日期对话框
         * @param context 页面上下文
         * @param btn 点击的按钮
         * @param iconId 提示图标
         * @param title 提示标题
         * @param initDateTime 初始时间
         */
        void showDateTimeDialog(Context context
                          , Button btn
                          , int iconId
                          , String title
                          , String initDateTime);

    }
    /**
     * Menu and dialog calls take the view or activity as arguments, so the presenter holds no
     * widgets itself.
     */
    public interface Presenter extends BasePresenter {
        /**
         * 初始化界面
         */
        void initViewData();

        /**
         * 打开日期选择对话框
         */
        void openDateTimeDialog(Context context
                              , Button btn
                              , int iconId
                              , String title
                              , String initDateTime);

        /**
         * 打开科目菜单
         * @param v
         * @param activity
         */
        void openKemuMenu(android.view.View v, Activity activity);

        /**
         * 打开班级菜单
         * @param v
         * @param activity
         */
        void openBanjiMenu(android.view.View v, Activity activity);

    }
}
