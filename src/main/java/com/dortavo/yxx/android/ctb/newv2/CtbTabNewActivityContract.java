/*
 * Declares a presenter–view pair: the presenter loads subjects and per-subject data (each loader
 * takes a subject code, kmh) and opens wrong-question sets by error level, error type, test or
 * knowledge point. The view shows toasts, subject names, counts, a bar and row lists, switches
 * list type and toggles the visibility of child knowledge points.
 */
package com.dortavo.yxx.android.ctb.newv2;

import android.app.Activity;
import android.view.View;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;
import java.util.Map;

public class CtbTabNewActivityContract {
	public static interface Presenter extends BasePresenter {
		public void getKm();
		
		public void selectKm(View view);
		
		/**
		 * Takes the error level as a short, while the matching view method also takes a map.
		 */
		public void getCwjbCtj(String mc,short cwjb);
		
		public void getCwlxCtj(String mc,String cwlx);
		
		/**
		 * Same parameter order as the view method of the same name, so a presenter can pass its
		 * arguments straight through.
		 */
		public void getTestCtj(String testh,String mc,Map<String,Object> map);

		public void getZsdCtj(String mc,String zsdid,Map<String,Object> map);
	
		public void getCyShujv(String kmh);
		
		public void getZsdShujv(String kmh);
		
		public void getCtjShujv(String kmh);
		
		public void getKsShujv(String kmh);
		
		public void getJbShujv(String kmh);
	}

	public static interface ActivityView extends BaseView<Presenter> {
		public Activity getActivity();

		public void showToast(String msg);
		
		public void setKm(String name, String kmh);
		
		/**
		 * Seven separate count strings, each mapped by its position in the argument list.
		 */
		public void setTms(String yizhangwuo, String weizhangwuo, String kaoshicuoti, String yipaicuoti,  String lianxicuoti, String xingzencuoti, String zhenglicuoti);
		
		public void setLianXiVisible(int visible);
		
		/**
		 * Takes two ints: a total and a number to show.
		 */
		public void setBar(int zs, int xianshishuliang);
		
		public void getCwjbCtj(String mc,short cwjb, Map<String, Object> map);

		public void getCwlxCtj(String mc, String cwlx, Map<String, Object> map);
		
		public void getTestCtj(String testh,String mc,Map<String,Object> map);

		public void getZsdCtj(String mc, String zsdid, Map<String, Object> map);
		
		public void setCyList(List<CtbTabBean> list);
		
		public void setZsdList(List<CtbTabBean> list);
		
		public void setJbList(List<CtbTabBean> list);
		
		public void setKsList(List<CtbTabBean> list);
		
		public void getCyList();
		
		public void getZsdList();
		
		public void getJbList();
		
		public void getKsList();
		
		public void changeListType(int type);
		
		/**
		 * Takes a parent id, a list position and a level, the kinds of values a CtbTabBean row
		 * holds in parentId and zsdJb.
		 */
		public void showHideZSD(String parentId, int position, int level);
	}
}
