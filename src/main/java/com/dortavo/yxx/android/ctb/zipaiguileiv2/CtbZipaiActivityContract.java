/*
 * Pairs the photo-question screen with its presenter: the view calls Presenter for subjects, error
 * types, saving and statistics, and MyView receives the results through its setters and callbacks.
 * CtbZipaiActivity chains them in this order: save, then saveCallBack(1), then queryZpStatistics,
 * then queryZpStatisticsCallBack.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;
import android.view.View;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.ArrayList;
import java.util.List;

public class CtbZipaiActivityContract {
	public interface Presenter extends BasePresenter {

		void getKm();
		
		void selectKm(View view);

		/**
		 * The error types come back through MyView.setLx.
		 */
		void getCwlx(String studentId, String selectKmh);

		/**
		 * cwlx may be "" when the placeholder is chosen, or null before any spinner selection.
		 */
		void save(String path, String kmh, String zsdid, String cwlx, String beizhu);
		
		//统计自拍总量，鼓励消息，和紧急消息列表
		void queryZpStatistics();
	}

	public interface MyView extends BaseView<Presenter> {

		void setKm(String mc, String kmh);
		
		void setZsd(String zsdMc);
		
		void setLx(List<Ts_Cwlx> cwlxs);

		void setBz(String bz);
		
		//返回页面对象
		public Activity getActivity();
		
		//参数1为成功，2为统计失败，其他为保存失败
		public void saveCallBack(int result);
		
		//获取自拍总量、鼓励信息、紧急信息列表
		public void queryZpStatisticsCallBack( String zpzs, String jtxz,ArrayList<CtbTabBean> beans);
	}
}
