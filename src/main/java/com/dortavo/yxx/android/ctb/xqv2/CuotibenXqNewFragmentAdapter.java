/*
 * Keeps its own copy of the pages; both the id and the position of a page are derived from the
 * page object, not from its index.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题详情的翻页适配器：每道错题一页（CuotibenXqNewFragment）。删除一题后用
 * {@link #UpdateList(List)} 换上新的页面列表，各页按新列表重新排位（每页以页面对象本身为标识，
 * 删除后后面的页不会错用前一页）。
 */
public class CuotibenXqNewFragmentAdapter extends FragmentPagerAdapter {

	private final Context context;
	private final List<Fragment> lists = new ArrayList<Fragment>();

	public CuotibenXqNewFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	/** 设置页面列表（复制一份）。 */
	public void setLists(List<Fragment> fragments) {
		lists.clear();
		if (fragments != null) {
			lists.addAll(fragments);
		}
	}

	/** 换上新的页面列表并刷新翻页。 */
	public void UpdateList(List<Fragment> fragments) {
		setLists(fragments);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return lists.get(position);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter tags each page in the FragmentManager by this id, so an id based on
		// position would let the page after a deleted one be found under the old tag.
		return System.identityHashCode(lists.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int i = lists.indexOf(object);
		// Without this override every page counts as unchanged and notifyDataSetChanged removes
		// nothing; here pages no longer in the list are removed and the others move to their new
		// index.
		return i < 0 ? POSITION_NONE : i;
	}
}
