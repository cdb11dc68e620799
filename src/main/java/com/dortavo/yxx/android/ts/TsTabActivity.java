/*
 * Hosts a two-tab pager. initData sets the layout and the title, attaches a FragmentPagerAdapter
 * whose titles come from getTtitles, and binds the tab strip to the pager. Page 0 is a
 * TsXxbMyFragment and page 1 a TsXxbTjFragment, each created with its own index. The
 * Drawable.Callback applies redrawn drawables as the action bar background and runs drawable
 * animation steps through the activity's handler.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.PagerSlidingTabStripimg;

public class TsTabActivity extends BaseFragmentActivity {
	
	private MyPagerAdapter adapter;

	private ViewPager pager;
	
	private PagerSlidingTabStripimg tabs;
	
	private SharedPreferences spZyse;

	private final Handler handler = new Handler();

	/**
	 * invalidateDrawable sets the drawable as the action bar background. scheduleDrawable and
	 * unscheduleDrawable post and remove runnables on handler at the requested uptime.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		@SuppressLint("NewApi")
		public void invalidateDrawable(Drawable who) {
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setContentViews() {
		setContentView(R.layout.ts_tab_main);
	}

	private void initData() {
		// The null check on tabs makes the setup run only once per instance; a repeated call
		// leaves the existing pager and adapter in place.
		if (tabs == null) {
			setContentViews();
			AppMethod.initBaseTitle(this, "提升");
			tabs = (PagerSlidingTabStripimg) findViewById(R.id.ts_tabs);
			tabs.setShouldExpand(true);
			pager = (ViewPager) findViewById(R.id.ts_pager);
			// Keeps one page on each side of the current page alive, which with two tabs keeps
			// both fragments alive.
			pager.setOffscreenPageLimit(1);
			adapter = new MyPagerAdapter(getSupportFragmentManager());

			pager.setAdapter(adapter);
			pager.setCurrentItem(0);

			// Converts 2 dp into pixels for the screen density, so a density of 2.0 gives a 4 px
			// margin.
			final int pageMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
							.getDisplayMetrics());
			pager.setPageMargin(pageMargin);

			// Runs after the adapter is set so the strip can read the page count and titles from
			// it.
			tabs.setViewPager(pager);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Filled when the adapter is constructed, by calling the enclosing activity's getTtitles.
		 * Its length drives getCount, and its indices must match the cases in getItem.
		 */
		final String[] TITLES = getTtitles();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 return null. With two titles, getCount never asks for
			// any other position.
			ReceiveFragment fragment = null;
			switch (position) {
			case 0:
				fragment = TsXxbMyFragment.newInstance(0);
				break;
			case 1:
				fragment = TsXxbTjFragment.newInstance(1);
				break;
			default:
				break;
			}
			return fragment;
		}
	}

	/**
	 * Returns a TsXxbMyFragment built with the given position, whatever that position is.
	 */
	public Fragment skipToTab(int position) {
		return TsXxbMyFragment.newInstance(position);
	}

	/**
	 * 获取tab的title
	 * 
	 * @return
	 */
	public String[] getTtitles() {
		return new String[] { "我的学习包",
				"推荐学习包" };
	}

}
