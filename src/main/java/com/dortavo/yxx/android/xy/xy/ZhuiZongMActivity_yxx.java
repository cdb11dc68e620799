/*
 * Builds a two-tab screen on TabHostActivity. Each tab launches its own activity with the same
 * "km" and "ksh" extras from this activity's intent. prepare fills mItems, which the count, title,
 * icon and intent callbacks index by position. updateTab and initCheckedStatus switch each tab
 * between its hover and normal icon against the selected tab id.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.xy.xt.TabHostActivity;
import com.dortavo.yxx.android.xy.xt.TabItem;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：学生追综模块 tab 设置
 */
public class ZhuiZongMActivity_yxx extends TabHostActivity {
    /**
     * Used both as the tab labels and as the tab ids, since getTabItemId returns the title;
     * updateTab matches against these names.
     */
    private static String[] TAB_NAMES = new String[] {"科目追踪", "知识点追踪" };

    private LayoutInflater mLayoutInflater;

    List<TabItem> mItems;

    private Tkmbase km;
    

    @Override
    protected void prepare() {

	// Needs intent extras; if there are none, getExtras() returns null and this line throws.
	km = (Tkmbase) getIntent().getExtras().get("km");
	String ksh = getIntent().getExtras().getString("ksh");

	Intent kmzzIntent = new Intent(this, Zhuizhong_KemuActivity.class);
	kmzzIntent.putExtra("km", km);
	kmzzIntent.putExtra("ksh", ksh);

	TabItem kemu = new TabItem(TAB_NAMES[0], R.drawable.tab_zz_kmzz,
		R.drawable.tab_item_bg, kmzzIntent);

	Intent zsdzzIntent = new Intent(this, Zhuizhong_ZhishidianActivity.class);
	zsdzzIntent.putExtra("km", km);
	zsdzzIntent.putExtra("ksh", ksh);

	TabItem zsd = new TabItem(TAB_NAMES[1], R.drawable.tab_zz_zsdzz,
		R.drawable.tab_item_bg, zsdzzIntent);

	mItems = new ArrayList<TabItem>();
	mItems.add(kemu);
	mItems.add(zsd);

	mLayoutInflater = getLayoutInflater();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Selects the first tab after the base class has set up the host.
	setCurrentTab(0);

    }


    @Override
    protected void setTabItemTextView(TextView textView, ImageView imageView,
	    int position) {
	textView.setPadding(3, 3, 3, 3);
	textView.setText(mItems.get(position).getTitle());
	imageView.setBackgroundResource(mItems.get(position).getIcon());
    }

    @Override
    protected String getTabItemId(int position) {
	// The tab id is the tab's title, which is one of the TAB_NAMES strings.
	return mItems.get(position).getTitle();
    }

    @Override
    protected Intent getTabItemIntent(int position) {
	return mItems.get(position).getIntent();
    }

    @Override
    protected int getTabItemCount() {
	return mItems.size();
    }

    @Override
    protected View getTop() {
	// Inflated with no parent view.
	return mLayoutInflater.inflate(R.layout.xy_top, null);
    }

    @Override
    protected void updateTab(TabHost tabHost, String tabId) {
	// Passes each tab's name, index, hover icon and normal icon along with the selected tabId.
	setTag(TAB_NAMES[0], 0, tabId, R.drawable.tab_zz_kmzz_hover,
		R.drawable.tab_zz_kmzz);
	setTag(TAB_NAMES[1], 1, tabId, R.drawable.tab_zz_zsdzz_hover,
		R.drawable.tab_zz_zsdzz);
    }

    @Override
    protected void initCheckedStatus() {
	super.initCheckedStatus();
	// Passes tab 0's own name as the selected id, marking it checked at start to match
	// setCurrentTab(0).
	setTag(TAB_NAMES[0], 0, TAB_NAMES[0], R.drawable.tab_zz_kmzz_hover,
		R.drawable.tab_zz_kmzz);

    }

}
