package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.List;

/**
 * Pairs the my-courses screen with its presenter.
 */
public class TsMyActivityV2Contract {
	/**
	 * The second argument of refresh tells whether the load succeeded. The screen uses it to
	 * finish the refresh or load-more indicator.
	 */
	public interface View extends BaseView<Presenter>{

		/**
		 * 数据加载
		 * @param isRefresh
		 */
		void refresh(Boolean isRefresh,Boolean isSuccess);
		/**
		 * 设置学习状态text
		 */
		void setXueXiZhuangTaiText(String text);
		/**
		 * 设置学习状态 int
		 */
		void setXueXiZhuangTaiInt(int wczt);
		
		/**
		 * 设置学习状态 Drawable
		 */
		void setXueXiZhuangTaiDrawable(Drawable drawable);
		
		/**
		 * 设置学习状态颜色
		 */
		void setXueXiZhuangTaiColor(int color);
		
		
		/**
		 * Subject key used by the next refresh or load-more.
		 */
		void setKmh(String kmh);
		
		/**
		 * 设置科目text
		 */
		void setKmText(String text);
		
		/**
		 * 设置科目Drawable
		 */
		void setKmDrawable(Drawable drawable);
		
		/**
		 * 设置科目颜色
		 */
		void setKmColor(int color);
		
		void popClick();
		
		void showToast(String msg);
		
		void setList(List<Ts_xxb> list);
		
		void setTotalPage(int totalPage);
		
	}
	
	/**
	 * refresh and loadMore take the same arguments. wczt carries the chosen study state and may be
	 * null. The listing screen passes 1 or 2 as the type of showPopup.
	 */
	public interface Presenter extends BasePresenter{
		/**
		 * 刷新
		 * @param pageNumber 页数
		 * @param pageSize 页内记录数
		 */
		void refresh(String userid,int type,String name,String kmh,Integer free,Integer wczt,int pageNumber,int pageSize,Context context);
		
		/**
		 * 加载更多
		 * @param pageNumber 页数
		 * @param pageSize 页内记录数
		 */
		void loadMore(String userid,int type,String name,String kmh,Integer free,Integer wczt,int pageNumber,int pageSize,Context context);
		
		void createXxZt();
		
		void createKm();
		
		/**
		 * Call setReceiver once the view exists, and removeReceiver when the view is destroyed.
		 */
		void setReceiver(Context context);
		
		void removeReceiver(Context context);
		
		void showPopup(android.view.View v, Activity activity,int type);
		
	}
}
