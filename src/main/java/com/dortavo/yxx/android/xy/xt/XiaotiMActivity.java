/*
 * Hosts four tabs, each an activity started by an intent that carries the same keys copied from
 * this activity's own extras. prepare reads the extras into fields, builds the intents and the
 * TabItem list, and keeps a layout inflater. The base class's callbacks then read each tab's
 * title, icon and intent from mItems by index, and updateTab pairs each tab with its hover and
 * normal icon. An options menu item opens UserMsg.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.UserMsg;

import java.util.ArrayList;
import java.util.List;

public class XiaotiMActivity extends TabHostActivity {
	/**
	 * The list order is the index used by every getTabItem callback and by updateTab; it holds
	 * four items, so valid indexes are 0 to 3.
	 */
	private List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;
	
	private String kmhh;
	private String kmmc;
	private String ksh;
	/**
	 * Stays 0 when the extras are missing or lack testh, because Bundle.getInt defaults to 0.
	 */
	private int testh;	
	private String bjf;
	private String xjf;
	private String chengji;
	private String manfen;

	@Override
	protected void prepare() {
		// 加载页卡管理数据
		initData();
		String sqMc = getIntent().getStringExtra("sqMc");
		
		// Each tab intent carries ksh, kmmc, kmhh, sqMc and testh, so every tab activity sees the
		// same selection.
		Intent intent1 = new Intent(this, XiaotTab1Activity.class);//小题
		intent1.putExtra("ksh", ksh);
		intent1.putExtra("kmmc", kmmc);
		intent1.putExtra("kmhh", kmhh);
		intent1.putExtra("sqMc", sqMc);
		intent1.putExtra("testh", testh);
		
		Intent intent2 = new Intent(this, XiaotTab2Activity.class);//知识点
		intent2.putExtra("ksh", ksh);
		intent2.putExtra("kmmc", kmmc);
		intent2.putExtra("kmhh", kmhh);
		intent2.putExtra("sqMc", sqMc);
		intent2.putExtra("testh", testh);
		
		
		Intent intent3 = new Intent(this, XiaotTab3Activity.class);//题型
		intent3.putExtra("ksh", ksh);
		intent3.putExtra("kmmc", kmmc);
		intent3.putExtra("kmhh", kmhh);
		intent3.putExtra("sqMc", sqMc);
		intent3.putExtra("testh", testh);
		
		Intent intent4 = new Intent(this, XiaotTab4Activity.class);//知识块
		intent4.putExtra("ksh", ksh);
		intent4.putExtra("kmmc", kmmc);
		intent4.putExtra("kmhh", kmhh);
		intent4.putExtra("sqMc", sqMc);
		intent4.putExtra("testh", testh);
		
		Intent intent5 = new Intent(this, XiaotTab5Activity.class);
		intent5.putExtra("ksh", ksh);
		intent5.putExtra("kmmc", kmmc);
		intent5.putExtra("kmhh", kmhh);
		intent5.putExtra("sqMc", sqMc);
		intent5.putExtra("testh", testh);
		intent5.putExtra("bjf", bjf);
		intent5.putExtra("xjf", xjf);
		intent5.putExtra("chengji", chengji);
		intent5.putExtra("manfen", manfen);
		
		TabItem xt = new TabItem("小题", R.drawable.tab_fx_xt,
				R.drawable.example_tab_item_bg, intent1);
		TabItem zsd = new TabItem("知识点", R.drawable.tab_fx_zsd,
				R.drawable.example_tab_item_bg, intent2);
		TabItem tx = new TabItem("题型", R.drawable.tab_fx_tx,
				R.drawable.example_tab_item_bg, intent3);
		TabItem zsk = new TabItem("知识块", R.drawable.tab_fx_zsk,
				R.drawable.example_tab_item_bg, intent4);

		mItems = new ArrayList<TabItem>();
		mItems.add(xt);
		mItems.add(zsd);
		mItems.add(tx);
		mItems.add(zsk);
		// Kept for getTop, which inflates the header with it, so getTop depends on prepare having
		// run.
		mLayoutInflater = getLayoutInflater();// 导入页卡xml布局
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the first tab, 小题, when the activity starts.
		setCurrentTab(0);
		initView();
		initViewData();
		initListener();
	}
	

	private void initViewData() {

	}

	/**
	 * 初始化View
	 */
	public void initView() {

	};

	/**
	 * 初始化监听器
	 */
	public void initListener() {

	};
	
	private void initData() {
		// With no extras, every field keeps its default: the strings stay null and testh stays 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			testh = bundle.getInt("testh");
			ksh = bundle.getString("ksh");
			kmhh = bundle.getString("kmhh");
			kmmc = bundle.getString("kmmc");
			xjf = bundle.getString("xjf");
			bjf = bundle.getString("bjf");
			chengji = bundle.getString("chengji");
			manfen = bundle.getString("manfen");
		}
		
	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView imageView, int index) {
		textView.setPadding(3, 0, 3, 0);
		// index must be within mItems, which means 0 to 3.
		textView.setText(mItems.get(index).getTitle());
		imageView.setBackgroundResource(mItems.get(index).getIcon());

	}

	@Override
	protected String getTabItemId(int index) {
		return mItems.get(index).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int index) {
		return mItems.get(index).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getTop() {

		// Inflated with no parent, so the layout's root parameters are not applied until the view
		// is attached.
		return mLayoutInflater.inflate(R.layout.xy_top, null);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 1 here is the id matched in onOptionsItemSelected.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);

			flag = true;

			break;
		default:
			// Any other item is left to the superclass, and its result is returned.
			flag = super.onOptionsItemSelected(item);
			break;

		}
		return flag;
	}

	@Override
	protected void updateTab(TabHost tabHost,String sel) {
		// Each call passes a TAB_NAMES entry, its index, the selected name sel, and a hover/normal
		// icon pair whose normal icon matches the one given to the same index in mItems.
		setTag(TAB_NAMES[0], 0, sel, R.drawable.tab_fx_xt_hover, R.drawable.tab_fx_xt);
		setTag(TAB_NAMES[1], 1, sel, R.drawable.tab_fx_zsd_hover, R.drawable.tab_fx_zsd);
		setTag(TAB_NAMES[2], 2, sel, R.drawable.tab_fx_tx_hover, R.drawable.tab_fx_tx);
		setTag(TAB_NAMES[3], 3, sel, R.drawable.tab_fx_zsk_hover, R.drawable.tab_fx_zsk);
	}
}
