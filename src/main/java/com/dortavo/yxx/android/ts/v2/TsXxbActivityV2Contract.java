package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.List;

/**
 * Pairs the list screen's view and presenter interfaces.
 */
public class TsXxbActivityV2Contract {
	
	public interface View extends BaseView<Presenter>{
		/**
		 * isRefresh picks which indicator to finish, pull-down or load-more. isSuccess picks the
		 * result code.
		 */
		void refresh(final boolean isRefresh , final boolean isSuccess) ; 
		void menuClick() ; 
		void jiageClick(android.view.View v , Context context) ; 
		void kemuClick(android.view.View v , Context context) ; 
		void listItemClick(int position) ;
		void setPage(int page);
		void setTotalPage(int totalPage);
		void setList(List<Ts_xxb> list);
		void setKemuDrawable(Drawable down);
		void setKemuColor(int color);
		/**
		 * kmh is the subject number as text, or "" for all subjects.
		 */
		void setKemuText(String text, String kmh);
		void setJiaGeDrawable(Drawable down);
		void setJiaGeColor(int color);
		/**
		 * free is the price filter: null for all, 2 for paid, 1 for free.
		 */
		void setJiaGeText(String text, Integer free);
	}
	
	public interface Presenter extends BasePresenter{
		void createJiaGeData() ;
		void createKeMuData() ;
		void refresh(String ksh, Integer sflx, String searchName, String kmh, Integer free, Integer wczt , int page, int pageSize, Context context) ;
		void loadMore(String ksh, Integer sflx, String searchName, String kmh, Integer free, Integer wczt , int page, int pageSize, Context context) ;
		/**
		 * type 1 opens the price menu and 2 the subject menu.
		 */
		void showMenu(android.view.View v , Activity context , int type);
		void removeReceiver(Context context);
		void startReceiver(Context context);
	}
}
