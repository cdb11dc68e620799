/*
 * Abstract TabActivity that builds a bottom tab bar from hooks the subclass supplies. onCreate
 * registers the activity with the application, removes the title, applies the theme and layout,
 * then calls prepare before initTabSpec. initTabSpec inflates one indicator per getTabItemCount.
 * For each index it lets the subclass fill the label and icon, and takes the tab tag and content
 * intent from the subclass. It then styles the first tab as selected and passes each tab change to
 * updateTab.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;

@SuppressLint("InflateParams")
public abstract class TabHostActivity_NjzJyj extends TabActivity {
	private LayoutInflater mLayoutflater;
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	/**
	 * Labels for four tabs. Only index 0 is used here, by initCheckedStatus.
	 */
	public static final String[] TAB_NAMES = { "小题", "知识点","题型","知识块" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZnpcApplication.getInstance().addActivity(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Tabhost);
		setContentView(R.layout.api_tab_host_njz_jyj);
		mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		// prepare runs before any abstract tab hook is called, so subclass state set there is
		// ready for them.
		prepare();
		initTabSpec();
	}

	/**
	 * 生成所有tab选项卡
	 */
	private void initTabSpec() {
		View tabItem;
		int count = getTabItemCount();
		TextView tvTabItem;
		ImageView ivTabItem;
		LinearLayout llTabBottom;
		for (int i = 0; i < count; i++) {
			tabItem = mLayoutflater.inflate(R.layout.api_tab_items, null);
			llTabBottom = (LinearLayout) tabItem.findViewById(R.id.ll_tab_bottom);
			// 初始化tab的背景的颜色
			initTabBottomBg(llTabBottom, R.color.gray_f6);
			tvTabItem = (TextView) tabItem.findViewById(R.id.tab_item_tv);
			ivTabItem = (ImageView) tabItem.findViewById(R.id.tab_item_iv);
			setTabItemTextView(tvTabItem, ivTabItem, i);
			String tabItemId = getTabItemId(i);
			// The tag from getTabItemId is the value later passed to onTabChanged and updateTab.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabItemId);
			tabSpec.setIndicator(tabItem);
			tabSpec.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
		// Runs after every tab is added, because setTag reads child 0 of the TabWidget.
		initCheckedStatus();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				//切换选项卡
				mTabHost.setCurrentTabByTag(tabId);
				// Passes the new tag on so the subclass can restyle the tabs.
				updateTab(mTabHost,tabId);
			}
		});
	}

	/**
	 * 初始化tab默认选中第一个
	 */
	protected void initCheckedStatus() {
		// Passing the same name as both tabName and clickTabName makes the equals check choose the
		// selected colour and drawable.
		setTag(TAB_NAMES[0], 0, TAB_NAMES[0], R.drawable.tab_fx_xt_hover, R.drawable.tab_fx_xt);
	}

	/*
	 * 初始化tab的底部背景颜色
	 */
	protected void initTabBottomBg(LinearLayout llTabBottom, int colorId) {
		// colorId is a color resource id, which is resolved here.
		llTabBottom.setBackgroundColor(getResources().getColor(colorId));
	}

	protected void prepare() {
	}

	protected int getTabCount() {
		return mTabHost.getTabWidget().getTabCount();
	}

	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected void focusCurrentTab(int index) {
		mTabWidget.focusCurrentTab(index);
	}

	/**
	 * tabIndex is the child index in the TabWidget. The tab is styled as selected only when
	 * clickTabName equals tabName.
	 */
	protected void setTag(String tabName, int tabIndex, String clickTabName, int selected, int normal) {
		// tabIndex must be an existing tab index, or view is null and the next line throws.
		View view = mTabHost.getTabWidget().getChildAt(tabIndex);
		ImageView iv = (ImageView) view.findViewById(R.id.tab_item_iv);
		TextView tv = (TextView) view.findViewById(R.id.tab_item_tv);
		tv.setText(tabName);
		if (clickTabName.equals(tabName)) {
			tv.setTextColor(getResources().getColor(R.color.zhuse));
			iv.setBackgroundDrawable(getResources().getDrawable(selected));
		} else {
			tv.setTextColor(getResources().getColor(R.color.tab_text_icon_color_normal));
			iv.setBackgroundDrawable(getResources().getDrawable(normal));
		}
	}

	protected abstract void setTabItemTextView(TextView tabTextView, ImageView tabImageView, int index);

	protected abstract Intent getTabItemIntent(int index);

	protected abstract String getTabItemId(int index);

	protected abstract int getTabItemCount();

	protected abstract void updateTab(TabHost tabHost, String s);
}
