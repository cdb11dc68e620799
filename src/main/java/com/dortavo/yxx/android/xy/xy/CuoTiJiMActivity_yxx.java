/*
 * Hosts two tabs, one sorting by question and one for statistics, each started by its own Intent.
 * Both Intents carry the "km" and "ksh" extras taken from this activity's launching intent.
 * prepare fills mItems and the inflater, and every tab getter answers from mItems by index, so
 * they rely on prepare having run. Tab order follows the order items are added.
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

public class CuoTiJiMActivity_yxx extends TabHostActivity {

    /**
     * These strings serve both as tab labels and as tab ids, since getTabItemId returns the title.
     */
    private static String[] TAB_NAMES = {
            "按小题排序", "错题集统计"
    };
    private Tkmbase km;
    List<TabItem> mItems;	
    private LayoutInflater mLayoutInflater;

    @Override
    protected void prepare() {
    	
    	// km and ksh are forwarded unchanged to both tabs.
    	km = (Tkmbase)getIntent().getExtras().get("km");
    	String ksh = getIntent().getExtras().getString("ksh");
    	Intent paixuIntent = new Intent(this, Cuotiji_PaixuActivity.class);
    	paixuIntent.putExtra("km", km);
    	paixuIntent.putExtra("ksh", ksh);
    	TabItem paixu = new TabItem(TAB_NAMES[0], R.drawable.tab_fx_tx, R.drawable.tab_item_bg, paixuIntent);
    	
    	Intent tongjiIntent = new Intent(this, Cuotiji_TongjiActivity.class);
    	tongjiIntent.putExtra("km", km);
    	tongjiIntent.putExtra("ksh", ksh);
    	TabItem tongji = new TabItem(TAB_NAMES[1], R.drawable.tab_ctj_tj, R.drawable.tab_item_bg, tongjiIntent);
    	
    	mItems = new ArrayList<TabItem>();
    	mItems.add(paixu);
    	mItems.add(tongji);
        mLayoutInflater = getLayoutInflater();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Opens on the sorting tab, index 0.
    	setCurrentTab(0);
    }

    @Override
    protected void setTabItemTextView(TextView textView, ImageView imageView, int position) {
        textView.setText(mItems.get(position).getTitle());
        imageView.setBackgroundResource(mItems.get(position).getIcon());
    }

    @Override
    protected String getTabItemId(int position) {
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
        return mLayoutInflater.inflate(R.layout.xy_top, null);
    }

    @Override
    protected void updateTab(TabHost tabHost, String tabId) {
    	// Both tabs get the currently selected tabId, together with their own hover and normal
    	// icons.
    	setTag(TAB_NAMES[0], 0, tabId, R.drawable.tab_fx_tx_hover, R.drawable.tab_fx_tx);
    	setTag(TAB_NAMES[1], 1, tabId, R.drawable.tab_ctj_tj_hover, R.drawable.tab_ctj_tj);
    }

    @Override
    protected void initCheckedStatus() {
        super.initCheckedStatus();
        // Passing the first tab's own name as the current id marks it as selected at start.
        setTag(TAB_NAMES[0], 0, TAB_NAMES[0], R.drawable.tab_fx_tx_hover, R.drawable.tab_fx_tx);
    }
}
