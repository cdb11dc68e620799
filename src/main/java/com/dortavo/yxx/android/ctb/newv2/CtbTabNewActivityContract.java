package com.dortavo.yxx.android.ctb.newv2;

import android.app.Activity;
import android.view.View;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;
import java.util.Map;

/**
 * Holds the presenter and view interfaces of the error-book tab screen as a pair.
 */
public class CtbTabNewActivityContract {
	public static interface Presenter extends BasePresenter {
		public void getKm();
		
		public void selectKm(View view);
		
		public void getCwjbCtj(String zdxtuuid,short cwdj);
		
		public void getCwlxCtj(String zdxtuuid,String cwlx);
		
		public void getTestCtj(String cwid,String cwlxid,Map<String,Object> map);

		/**
		 * The knowledge-point adapter fills map with "zsdh" (id), "mc" (name) and "num" (allNum as
		 * an Integer).
		 */
		public void getZsdCtj(String zdxtuuid,String zsdid,Map<String,Object> map);
	
		public void getCyShujv(String zdxtuuid);
		
		public void getZsdShujv(String zdxtuuid);
		
		public void getCtjShujv(String zdxtuuid);
		
		public void getKsShujv(String zdxtuuid);
		
		public void getJbShujv(String zdxtuuid);
	}

	public static interface ActivityView extends BaseView<Presenter> {
		public Activity getActivity();

		public void showToast(String msg);
		
		public void setKm(String name, String zdxtuuid);
		
		public void setTms(String badText, String xtext, String ztm, String stm,  String ptm, String ptt, String num);
		
		public void setLianXiVisible(int cyFlag);
		
		public void setBar(int zql, int jd);
		
		/**
		 * These mirror the presenter's requests but also take the map of row details built by the
		 * caller.
		 */
		public void getCwjbCtj(String zdxtuuid,short cwdj, Map<String, Object> map);

		public void getCwlxCtj(String zdxtuuid, String cwlx, Map<String, Object> map);
		
		public void getTestCtj(String cwid,String cwlxid,Map<String,Object> map);

		public void getZsdCtj(String zdxtuuid, String zsdid, Map<String, Object> map);
		
		public void setCyList(List<CtbTabBean> list);
		
		public void setZsdList(List<CtbTabBean> list);
		
		public void setJbList(List<CtbTabBean> list);
		
		public void setKsList(List<CtbTabBean> list);
		
		public void getCyList();
		
		public void getZsdList();
		
		public void getJbList();
		
		public void getKsList();
		
		public void changeListType(int zsdfs);
		
		public void showHideZSD(String zsdName, int Flag, int jb);
	}
}
