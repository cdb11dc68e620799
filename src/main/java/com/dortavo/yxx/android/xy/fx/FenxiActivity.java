/*
 * Hosts a five-tab analysis screen on top of TabHostActivity. prepare() reads the "vrkkmList" list
 * from the launching intent, copies it into one intent per tab and stores the tabs in mItems; the
 * tab callbacks then read titles, icons and intents from mItems by position. The static fields
 * keep shared selection state for the whole process, and other classes reach it through the static
 * accessors. updateTab and initCheckedStatus switch tab icons between hover and normal drawables,
 * using the tab names as tab ids.
 */
package com.dortavo.yxx.android.xy.fx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.xy.xt.TabHostActivity;
import com.dortavo.yxx.android.xy.xt.TabItem;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分析
 */
@SuppressLint("InflateParams")
public class FenxiActivity extends TabHostActivity {
	/**
	 * Null until prepare() runs, so every getTabItem* and setTabItemTextView call depends on
	 * prepare() having been called first.
	 */
	private List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;
	private List<Vrkkm> vrkkmList;
	/**
	 * Static, so the value outlives this activity instance and is seen by every instance in the
	 * process.
	 */
	private static int testSize = 0;
	private static Vrkkm vrkkm;
	private static Vrkkmbj vrkkmbj;
	public static List<Vrkkm> vrkkms;
	public static List<Vrkkmbj> vrkkmbjs;

	/**
	 * The array index is the tab position used by updateTab, and each name also serves as that
	 * tab's id.
	 */
	private static String[] TAB_NAMES = new String[] { "试题", "题型", "知识点",
			"客观题", "成绩册" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens on the first tab, which matches the first tab being marked as checked in
		// initCheckedStatus.
		this.setCurrentTab(0);
	}
	public static int getTestSize() {
		return testSize;
	}

	public static void setTestSize(int testSize) {
		FenxiActivity.testSize = testSize;
	}

	public static Vrkkm getVrkkm() {
		return vrkkm;
	}

	public static void setVrkkm(Vrkkm vrkkm) {
		FenxiActivity.vrkkm = vrkkm;
	}

	public static Vrkkmbj getVrkkmbj() {
		return vrkkmbj;
	}

	public static void setVrkkmbj(Vrkkmbj vrkkmbj) {
		FenxiActivity.vrkkmbj = vrkkmbj;
	}

	public static List<Vrkkm> getVrkkms() {
		return vrkkms;
	}

	public static void setVrkkms(List<Vrkkm> vrkkms) {
		FenxiActivity.vrkkms = vrkkms;
	}

	public static List<Vrkkmbj> getVrkkmbjs() {
		return vrkkmbjs;
	}

	public static void setVrkkmbjs(List<Vrkkmbj> vrkkmbjs) {
		FenxiActivity.vrkkmbjs = vrkkmbjs;
	}

	/**
	 * The activity's layout must contain edTitleText and btBack; otherwise findViewById returns
	 * null and the calls that follow throw.
	 */
	public static void initTitle(final Activity context, String title) {
		TextView tvTitle = (TextView) context.findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) context.findViewById(R.id.btBack);
		tvTitle.setText(title);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.onBackPressed();
			}
		});
	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView imageView,
			int position) {
		textView.setPadding(0, 3, 0, 3);
		// position indexes mItems, so it must be in 0..getTabItemCount()-1.
		textView.setText(mItems.get(position).getTitle());
		imageView.setBackgroundResource(mItems.get(position).getIcon());
	}
	
	@Override
	protected void prepare() {
		Bundle extras = this.getIntent().getExtras();
		// The launching intent must carry extras, and "vrkkmList" must hold a List<Vrkkm>; the
		// cast is unchecked and only fails later, when an element is used.
		vrkkmList = (List<Vrkkm>) extras.get("vrkkmList");

		Intent stfxIntent = new Intent(this, StfxTab.class);
		// putExtra needs a Serializable, so the runtime list class must implement it or this cast
		// throws ClassCastException.
		stfxIntent.putExtra("vrkkmList", (Serializable) vrkkmList);
		// 从消息进入: the first tab selects the notice's exam and subject
		Bundle tz = getIntent().getBundleExtra("launchBundle");
		if (tz != null && tz.getString("kmhh") != null) {
			// testh and kmhh are forwarded only when kmhh is present; if testh is missing, getInt
			// returns 0.
			stfxIntent.putExtra("testh", tz.getInt("testh")).putExtra("kmhh", tz.getString("kmhh"));
		}
		TabItem stfx = new TabItem(TAB_NAMES[0], R.drawable.bzr_st,
				R.drawable.tab_item_bg, stfxIntent);

		Intent txfxIntent = new Intent(this, TxfxTab.class);
		txfxIntent.putExtra("vrkkmList", (Serializable) vrkkmList);
		TabItem txfx = new TabItem(TAB_NAMES[1], R.drawable.tab_fx_tx,
				R.drawable.tab_item_bg, txfxIntent);

		Intent kgtxzlIntent = new Intent(this, KgtxzlTab.class);
		kgtxzlIntent.putExtra("vrkkmList", (Serializable) vrkkmList);
		TabItem kgtxzl = new TabItem(TAB_NAMES[3], R.drawable.rkjskgt,
				R.drawable.tab_item_bg, kgtxzlIntent);

		Intent cjcIntent = new Intent(this, CjcTab.class);
		cjcIntent.putExtra("vrkkmList", (Serializable) vrkkmList);
		TabItem cjc = new TabItem(TAB_NAMES[4], R.drawable.tab_fx_fd,
				R.drawable.tab_item_bg, cjcIntent);

		Intent zsdfxIntent = new Intent(this, ZsdFxTab.class);
		zsdfxIntent.putExtra("vrkkmList", (Serializable) vrkkmList);
		TabItem zsdfx = new TabItem(TAB_NAMES[2], R.drawable.tab_fx_zsd,
				R.drawable.tab_item_bg, zsdfxIntent);

		
		// The add order fixes tab positions 0..4 and matches TAB_NAMES, so the indices passed in
		// updateTab refer to the same tabs.
		mItems = new ArrayList<TabItem>();
		mItems.add(stfx);
		mItems.add(txfx);
		mItems.add(zsdfx);
		mItems.add(kgtxzl);
		mItems.add(cjc);

		mLayoutInflater = getLayoutInflater();
	}

	@Override
	protected View getTop() {
		// Inflating with a null parent means the root layout params in titles are not applied.
		return mLayoutInflater.inflate(R.layout.titles, null);
	}

	@Override
	protected String getTabItemId(int position) {
		// The title becomes the tab id, so tab names must be distinct or tabs would share an id.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu.FIRST is the item id that onOptionsItemSelected checks to open the UserMsg screen.
		menu.add(0, Menu.FIRST, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case Menu.FIRST:
			final Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			result = true;
			break;
		default:
			// Any other item is left to the superclass, which decides whether it was handled.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	class BtUserMsgListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(FenxiActivity.this, UserMsg.class);
			startActivity(intent);
		}
	}

	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
		// Each call passes the tab's name, its position, the currently selected tab id, and its
		// hover and normal icons.
		setTag(TAB_NAMES[0], 0, tabId, R.drawable.bzrst_hover, R.drawable.bzr_st);
		setTag(TAB_NAMES[1], 1, tabId, R.drawable.tab_fx_tx_hover,
				R.drawable.tab_fx_tx);
		setTag(TAB_NAMES[2], 2, tabId, R.drawable.tab_fx_zsd_hover,
				R.drawable.tab_fx_zsd);
		setTag(TAB_NAMES[3], 3, tabId, R.drawable.rkjskgt_hover,
				R.drawable.rkjskgt);
		setTag(TAB_NAMES[4], 4, tabId, R.drawable.tab_fx_fd_hover,
				R.drawable.tab_fx_fd);
	}

	@Override
	protected void initCheckedStatus() {
		super.initCheckedStatus();
		// Treats the first tab as selected by passing its own name as the current tab id.
		setTag(TAB_NAMES[0], 0, TAB_NAMES[0], R.drawable.bzrst_hover,
				R.drawable.bzr_st);
	}
}
