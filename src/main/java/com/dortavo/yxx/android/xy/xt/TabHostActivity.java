/*
 * Abstract TabActivity base that builds its tabs from subclass hooks. onCreate registers the
 * activity with the application, sets the theme and layout, calls prepare, then builds the tabs.
 * For each index below getTabItemCount it inflates an indicator, lets the subclass fill its text
 * and icon, and adds a spec tagged with getTabItemId(i) whose content is getTabItemIntent(i).
 * After all tabs exist, the first tab is styled as selected and later tab changes are forwarded to
 * updateTab.
 */
package com.dortavo.yxx.android.xy.xt;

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

/**
 * TabHost
 */
@SuppressLint("InflateParams")
public abstract class TabHostActivity extends TabActivity {
	/**
	 * Only index 0 is used here, to style the first tab as selected.
	 */
	public static final String[] TAB_NAMES = { "小题", "知识点","题型","知识块"};

	private LayoutInflater mLayoutflater;
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZnpcApplication.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView, which is why
		// this line comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Tabhost);
		setContentView(R.layout.api_tab_host);

		mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		// Runs before any tab is built, so state a subclass sets up here is ready when the
		// getTabItem hooks are called.
		prepare();

		initTabSpec();

	}


	private void initTabSpec() {
		int total = getTabItemCount();
		for (int i = 0; i < total; i++) {
			// Inflated without a parent, which is why the InflateParams lint check is suppressed
			// on the class.
			View tabItem = mLayoutflater.inflate(R.layout.api_tab_items, null);
			LinearLayout llTabBottom = (LinearLayout) tabItem
					.findViewById(R.id.ll_tab_bottom);
			// Every tab's bottom strip starts with the gray_f6 background.
			initTabBottomBg(llTabBottom, R.color.gray_f6);
			TextView tvTabItem = (TextView) tabItem
					.findViewById(R.id.tab_item_tv);
			ImageView ivTabItem = (ImageView) tabItem
					.findViewById(R.id.tab_item_iv);

			setTabItemTextView(tvTabItem, ivTabItem, i);

			String id = getTabItemId(i);
			TabHost.TabSpec itemSpec = mTabHost.newTabSpec(id);
			itemSpec.setIndicator(tabItem);
			itemSpec.setContent(getTabItemIntent(i));
			mTabHost.addTab(itemSpec);

		}

		// Must run after the loop, because setTag reads the TabWidget's child views and those
		// exist only once the tabs are added.
		initCheckedStatus();

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				mTabHost.setCurrentTabByTag(tabId);
				updateTab(mTabHost, tabId);

			}
		});

	}

	protected void initCheckedStatus() {
		// The same string is passed as both the normal and the current text, so setTag always
		// takes its selected branch here: tab 0 gets the zhuse text colour and the hover icon.
		setTag(TAB_NAMES[0], 0, TAB_NAMES[0], R.drawable.tab_fx_xt_hover,
				R.drawable.tab_fx_xt);
	}

	/**
	 * Called once per tab during initTabSpec to fill that tab's text and icon views.
	 */
	protected abstract void setTabItemTextView(TextView tvTabItem,
			ImageView ivTabItem, int i);

	/**
	 * 初始化Tab下面bottom的背景色值
	 */
	protected void initTabBottomBg(LinearLayout llTabBottom, int colorId) {
		llTabBottom.setBackgroundColor(getResources().getColor(colorId));

	}

	/**
	 * Receives every tab change after the host has been set to that tab, so subclasses can restyle
	 * the indicators.
	 */
	protected abstract void updateTab(TabHost tabHost, String tabId);

	protected abstract String getTabItemId(int i);

	protected abstract Intent getTabItemIntent(int i);

	protected abstract int getTabItemCount();

	protected void prepare() {

	}

	protected View getTop() {
		return null;
	}

	/**
	 * 获得Tab的数量
	 */
	protected int getTabCount() {
		return mTabHost.getTabWidget().getTabCount();

	}

	/**
	 * 设置当前的Tab
	 */
	protected void setCurrentTab(int num) {
		mTabHost.setCurrentTab(num);

	}

	/**
	 * FoucsWidget on Current Tab Item
	 * 
	 * @param num
	 */
	protected void focusCurrentTab(int num) {
		mTabWidget.focusCurrentTab(num);

	}

	/**
	 * 设置选中和没有选中Tab时的图标和字体颜色
	 * 
	 * @param nomalText
	 * @param curText
	 * @param selectedIcon
	 * @param nomalIcon
	 */
	protected void setTag(String nomalText, int tabIndex, String curText,
			int selectedIcon, int nomalIcon) {
		
		// getChildAt returns null for an index with no tab, and the next line would then throw.
		View view=mTabHost.getTabWidget().getChildAt(tabIndex);
		
		ImageView iv=(ImageView) view.findViewById(R.id.tab_item_iv);
		TextView tv=(TextView) view.findViewById(R.id.tab_item_tv);		
		tv.setText(nomalText);
		
		// For example, setTag("知识点", 1, "小题", ...) sets tab 1's label to "知识点" with the normal
		// colour and icon, because the two texts differ.
		if (curText.equals(nomalText)) {// 选中当前的tab	
			tv.setTextColor(getResources().getColor(R.color.zhuse));
			iv.setBackgroundDrawable(getResources().getDrawable(selectedIcon));
	        
		} else {
			tv.setTextColor(getResources().getColor(
					R.color.tab_text_icon_color_normal));
			iv.setBackgroundDrawable(getResources().getDrawable(nomalIcon));
						
		}
		
	}

}
