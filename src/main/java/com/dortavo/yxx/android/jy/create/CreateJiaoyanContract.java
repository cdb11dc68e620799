/*
 * Pairs the create-session screen's view and presenter interfaces. The presenter receives user
 * actions such as filling initial data, opening the subject or class menu, or opening the
 * date-time picker. It answers by calling view methods that set field text or show selection
 * dialogs.
 */
package com.dortavo.yxx.android.jy.create;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import java.util.List;

public class CreateJiaoyanContract {
	public interface View extends BaseView<Presenter>{

		void setCreateUserText(String realName);
		void setRkkmText(Vrkkm vrkkm);
		void setRkbjText(Vrkkmbj vrkkmbj);
		
		/**
		 * 显示Toast提示异常
		 * @param msg
		 */
		void showExceptionToast(String msg);
		void setStartTime(String startTime);
		void setEndTime(String endTime);
		void setApplyEndTime(String applyEndTime);
		/**
		 * dataList holds the labels shown to the user, and it must follow the same order as kmList
		 * so that a chosen label maps to its subject. showBanjiDialog works the same way with
		 * bjList.
		 */
		void showKemuDialog(List<String> dataList, List<Vrkkm> kmList);
		void showBanjiDialog(List<String> dataList, List<Vrkkmbj> bjList);
		void showDateTimeDialog(Context context,Button btn,int iconId,String title,String initDateTime);
		
	}
	public interface Presenter extends BasePresenter{

		void initViewData();
		/**
		 * v is the clicked field, and context is the activity that will host the menu or dialog.
		 */
		void openKemuMenu(android.view.View v, Activity context);
		void openBanjiMenu(android.view.View v, Activity context);
		void openDateTimeDialog(Context context,Button btn,int iconId,String title,String initDateTime);
	}
}
