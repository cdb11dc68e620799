/*
 * Serves a fixed list of prebuilt page views to a ViewPager, using each view itself as its page
 * key and attaching or removing it as the pager creates and drops pages.
 */
package com.dortavo.yxx.android.login;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of prepared page views (the guide pages).
 */
public class InitAppAdapter extends PagerAdapter {
	private final List<View> views;

	public InitAppAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// Skipped when the view is still attached, because adding a view that has a parent throws.
		if (v.getParent() == null) {
			container.addView(v, 0);
		}
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
