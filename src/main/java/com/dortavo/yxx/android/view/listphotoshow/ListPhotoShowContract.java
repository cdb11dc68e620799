package com.dortavo.yxx.android.view.listphotoshow;

import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;

/**
 * Contract between the image pager activity and its presenter.
 */
public class ListPhotoShowContract {
	/**
	 * 上一级view
	 */
	public interface View extends BaseView<Presenter> {
		/**
		 * 初始化Fragment列表
		 * @param mTabs
		 */
		void initPage(List<Fragment> mTabs);
		/**
		 * 展示异常
		 * @param eMsg
		 */
		void showExceptionToast(String eMsg);
		/**
		 * 设置图片地址列表
		 * @param listUrl
		 */
		void setImageUrl(List<String> listUrl);
		/**
		 * 设置标题
		 * @param title
		 */
		void setTitle(String title);
	}
	/**
	 * 上一级presenter
	 */
	public interface Presenter extends BasePresenter {
		/**
		 * 加载数据
		 */
		void loadData();
		/**
		 * 翻页时更新标题
		 * @param pageNum
		 */
		void pageChangeTitle(int pageNum);
	}
}
