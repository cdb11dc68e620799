/*
 * Builds a tabbed analysis screen whose five tabs depend on the short "type" extra from the
 * launching intent. Type 0 uses one set of tab activities, and types 1 and 2 each use their own.
 * Type 2 also forwards scope extras to every child intent. The tab hooks all read mItems, so
 * prepare must fill it before any count, id, intent or label is asked for. updateTab and
 * initCheckedStatus pass each tab's hover and normal icons to setTag, and an options menu opens
 * UserMsg.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.xy.xt.TabItem;

import java.util.ArrayList;
import java.util.List;

public class FenxiMainActivity extends TabHostActivity_NjzJyj {
	/**
	 * Titles double as tab ids through getTabItemId. Types 1 and 2 list them in index order 5, 6,
	 * 1, 2, 3, so a tab's title is not its position in this array.
	 */
	private static String[] TAB_NAMES = { "分析", "成绩册", "偏科生", "临界生", "排名分布", "年级总表",
			"各班情况", "成绩册" };

	/**
	 * Compared against the "type" extra read in prepare. Any other value matches none of the
	 * branches in prepare, updateTab or initCheckedStatus.
	 */
	public static final short TYPE_BZR = 0;
	public static final short TYPE_NJZ = 1;
	public static final short TYPE_JYJ = 2;
	private short type;
	private List<TabItem> mItems;

	@Override
	protected void prepare() {
		mItems = new ArrayList<TabItem>();
		// Bundle.getShort returns 0 when the key is absent, so a missing "type" behaves as
		// TYPE_BZR. A value such as 5 leaves mItems empty and getTabItemCount returns 0.
		this.type = getIntent().getExtras().getShort("type");
		// Each branch adds exactly five items. The order they are added is the tab position used
		// by the index-based hooks and by setTag in updateTab.
		if (type == TYPE_BZR) {
			Intent intent1 = new Intent();
			intent1.setClass(this, Fenxi1bjzbActivity.class);
			Intent intent2 = new Intent();
			intent2.setClass(this, Fenxi2cjcActivity.class);
			Intent intent3 = new Intent();
			intent3.setClass(this, Fenxi3pjsActivity.class);
			Intent intent4 = new Intent();
			intent4.setClass(this, Fenxi4ljsActivity.class);
			Intent intent5 = new Intent();
			intent5.setClass(this, Fenxi5fdpmActivity.class); // 排名分布

			TabItem item1 = new TabItem(TAB_NAMES[0], R.drawable.bzrfx,
					R.drawable.example_tab_item_bg, intent1);
			TabItem item2 = new TabItem(TAB_NAMES[1], R.drawable.bzrcjc,
					R.drawable.example_tab_item_bg, intent2);
			TabItem item3 = new TabItem(TAB_NAMES[2], R.drawable.bzrpks,
					R.drawable.example_tab_item_bg, intent3);
			TabItem item4 = new TabItem(TAB_NAMES[3], R.drawable.bzrljs,
					R.drawable.example_tab_item_bg, intent4);
			TabItem item5 = new TabItem(TAB_NAMES[4], R.drawable.bzrpmfb,
					R.drawable.example_tab_item_bg, intent5);
			mItems.add(item1);
			mItems.add(item2);
			mItems.add(item3);
			mItems.add(item4);
			mItems.add(item5);
		} else if (type == TYPE_NJZ) {
			Intent intent1 = new Intent();
			intent1.setClass(this, NjzFenxiNjzbActivity.class);
			Intent intent2 = new Intent();
			intent2.setClass(this, NjzFenxiGbqkActivity.class);
			Intent intent3 = new Intent();
			intent3.setClass(this, NjzFenxiCjcActivity.class);
			Intent intent4 = new Intent();
			intent4.setClass(this, NjzFenxiPksActivity.class);
			Intent intent5 = new Intent();
			intent5.setClass(this, NjzFenxiLjsActivity.class);

			TabItem item1 = new TabItem(TAB_NAMES[5], R.drawable.bzrnjzb,
					R.drawable.example_tab_item_bg, intent1);
			TabItem item2 = new TabItem(TAB_NAMES[6], R.drawable.bzrgbqk,
					R.drawable.example_tab_item_bg, intent2);
			TabItem item3 = new TabItem(TAB_NAMES[1], R.drawable.bzrcjc,
					R.drawable.example_tab_item_bg, intent3);
			TabItem item4 = new TabItem(TAB_NAMES[2], R.drawable.bzrpks,
					R.drawable.example_tab_item_bg, intent4);
			TabItem item5 = new TabItem(TAB_NAMES[3], R.drawable.bzrljs,
					R.drawable.example_tab_item_bg, intent5);

			mItems.add(item1);
			mItems.add(item2);
			mItems.add(item3);
			mItems.add(item4);
			mItems.add(item5);
		} else if (type == TYPE_JYJ) {
			// The scope values are read once and copied onto every child intent, so all five tabs
			// get the same xdh, xxh, testh, kmh and xxmc. getInt and getShort yield 0 when a key
			// is absent, and getString yields null.
			short xdh = getIntent().getExtras().getShort("xdh");
			int xxh = getIntent().getExtras().getInt("xxh");
			int testh = getIntent().getExtras().getInt("testh");
			String kmh = getIntent().getExtras().getString("kmh");
			String xxmc = getIntent().getExtras().getString("xxmc");
			Intent intent1 = new Intent();
			intent1.putExtra("xdh", xdh);
			intent1.putExtra("testh", testh);
			intent1.putExtra("xxh", xxh);
			intent1.putExtra("kmh", kmh);
			intent1.putExtra("xxmc", xxmc);
			intent1.setClass(this, JyjFenxiNjzbActivity.class);
			Intent intent2 = new Intent();
			intent2.putExtra("xdh", xdh);
			intent2.putExtra("xxh", xxh);
			intent2.putExtra("testh", testh);
			intent2.putExtra("kmh", kmh);
			intent2.putExtra("xxmc", xxmc);
			intent2.setClass(this, JyjFenxiGbqkActivity.class);
			Intent intent3 = new Intent();
			intent3.putExtra("xdh", xdh);
			intent3.putExtra("xxh", xxh);
			intent3.putExtra("testh", testh);
			intent3.putExtra("kmh", kmh);
			intent3.putExtra("xxmc", xxmc);
			intent3.setClass(this, JyjFenxiCjcActivity.class);
			Intent intent4 = new Intent();
			intent4.putExtra("xdh", xdh);
			intent4.putExtra("kmh", kmh);
			intent4.putExtra("xxh", xxh);
			intent4.putExtra("testh", testh);
			intent4.putExtra("xxmc", xxmc);
			intent4.setClass(this, JyjFenxiPksActivity.class);
			Intent intent5 = new Intent();
			intent5.putExtra("xdh", xdh);
			intent5.putExtra("xxh", xxh);
			intent5.putExtra("kmh", kmh);
			intent5.putExtra("testh", testh);
			intent5.putExtra("xxmc", xxmc);
			intent5.setClass(this, JyjFenxiLjsActivity.class);

			// The titles and icons are the same as the type 1 branch. Only the target activities
			// and the forwarded extras differ.
			TabItem item1 = new TabItem(TAB_NAMES[5], R.drawable.bzrnjzb,
					R.drawable.example_tab_item_bg, intent1);
			TabItem item2 = new TabItem(TAB_NAMES[6], R.drawable.bzrgbqk,
					R.drawable.example_tab_item_bg, intent2);
			TabItem item3 = new TabItem(TAB_NAMES[1], R.drawable.bzrcjc,
					R.drawable.example_tab_item_bg, intent3);
			TabItem item4 = new TabItem(TAB_NAMES[2], R.drawable.bzrpks,
					R.drawable.example_tab_item_bg, intent4);
			TabItem item5 = new TabItem(TAB_NAMES[3], R.drawable.bzrljs,
					R.drawable.example_tab_item_bg, intent5);

			mItems.add(item1);
			mItems.add(item2);
			mItems.add(item3);
			mItems.add(item4);
			mItems.add(item5);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Selects position 0, which is item1 of whichever set prepare built.
		setCurrentTab(0);
	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView imageView,
			int index) {
		// index comes from the tab position and is used directly on mItems, so it must be below
		// getTabItemCount.
		textView.setPadding(3, 3, 3, 3);
		textView.setText(mItems.get(index).getTitle());
		imageView.setBackgroundResource(mItems.get(index).getIcon());
	}

	@Override
	protected String getTabItemId(int index) {
		// The title is the tab id. For example, index 0 under type 1 gives TAB_NAMES[5], the same
		// id initCheckedStatus passes for its first tab.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the value matched by case 1 in onOptionsItemSelected.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		Intent it = null;
		switch (item.getItemId()) {
		case 1:
			it = new Intent(this, UserMsg.class);
			this.startActivity(it);
			ret = true;
			break;
		default:
			// Any other item id is handed to the superclass, and its result is returned.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void updateTab(TabHost tabHost, String id) {
		// For every position, passes its title, index and the selected id along with the hover and
		// normal drawables. The titles and indexes here must stay in step with the order items
		// were added in prepare, or a tab gets another tab's icons.
		if (type == TYPE_BZR) {
			setTag(TAB_NAMES[0], 0, id, R.drawable.bzrfx_hover,
					R.drawable.bzrfx);
			setTag(TAB_NAMES[1], 1, id, R.drawable.bzrcjc_hover,
					R.drawable.bzrcjc);
			setTag(TAB_NAMES[2], 2, id, R.drawable.bzrpks_hover,
					R.drawable.bzrpks);
			setTag(TAB_NAMES[3], 3, id, R.drawable.bzrljs_hover,
					R.drawable.bzrljs);
			setTag(TAB_NAMES[4], 4, id, R.drawable.bzrpmfb_hover,
					R.drawable.bzrpmfb);
		} else if (type == TYPE_NJZ) {
			setTag(TAB_NAMES[5], 0, id, R.drawable.bzrnjzb_hover,
					R.drawable.bzrnjzb);
			setTag(TAB_NAMES[6], 1, id, R.drawable.bzrgbqk_hover,
					R.drawable.bzrgbqk);
			setTag(TAB_NAMES[1], 2, id, R.drawable.bzrcjc_hover,
					R.drawable.bzrcjc);
			setTag(TAB_NAMES[2], 3, id, R.drawable.bzrpks_hover,
					R.drawable.bzrpks);
			setTag(TAB_NAMES[3], 4, id, R.drawable.bzrljs_hover,
					R.drawable.bzrljs);
		} else if (type == TYPE_JYJ) {
			setTag(TAB_NAMES[5], 0, id, R.drawable.bzrnjzb_hover,
					R.drawable.bzrnjzb);
			setTag(TAB_NAMES[6], 1, id, R.drawable.bzrgbqk_hover,
					R.drawable.bzrgbqk);
			setTag(TAB_NAMES[1], 2, id, R.drawable.bzrcjc_hover,
					R.drawable.bzrcjc);
			setTag(TAB_NAMES[2], 3, id, R.drawable.bzrpks_hover,
					R.drawable.bzrpks);
			setTag(TAB_NAMES[3], 4, id, R.drawable.bzrljs_hover,
					R.drawable.bzrljs);
		}
	}

	@Override
	protected void initCheckedStatus() {
		// Passes the first tab's own title as the id, matching the tab chosen by setCurrentTab(0)
		// in onCreate. The types 1 and 2 branches use TAB_NAMES[5], because that is their position
		// 0.
		super.initCheckedStatus();
		if (type == TYPE_BZR) {
			setTag(TAB_NAMES[0], 0, TAB_NAMES[0], R.drawable.bzrfx_hover,
					R.drawable.bzrfx);
		} else if (type == TYPE_NJZ) {
			setTag(TAB_NAMES[5], 0, TAB_NAMES[5], R.drawable.bzrnjzb_hover,
					R.drawable.bzrnjzb);
		} else if (type == TYPE_JYJ) {
			setTag(TAB_NAMES[5], 0, TAB_NAMES[5], R.drawable.bzrnjzb_hover,
					R.drawable.bzrnjzb);
		}
	}

}
