/*
 * Pairs a Presenter, which loads group, organization and search data and filters friends by text,
 * with a View that shows those lists and toast messages; both are nested interfaces of the
 * contract.
 */
package com.dortavo.yxx.android.hudong.lianxiren;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;
import java.util.Map;

public class HuDongLianXiRenContract {
	public interface Presenter extends BasePresenter{
		
		public void loadGroupData();
		
		public void loadOrgabuzationData();
		
		public void loadSearchData(List<Map<String,Object>> searchListInfos);
		
		public void filterFriend(String filterText,boolean isLxr);
	}
	
	public interface View extends BaseView<Presenter>{
		
		public void showGroupData(List groupListInfos);
		
		public void showOrgabuzationData(List orgabuzationListInfos);
		
		public void showSearchData(List<Map<String,Object>> searchListInfos);
		
		public void showToastMsg(String msg);
		
	}
	
}
