/*
 * Shows a four-page swipeable screen: a ViewPager holds four fragments, and four
 * ChangeColorIconWithText indicators mark the current page through icon alpha. Clicking an
 * indicator clears every alpha, lights that one and jumps straight to its page, while swiping
 * blends the alpha of neighbouring indicators in onPageScrolled. initView must run before
 * initDatas, which sets the adapter on the pager that initView found.
 */
package com.dortavo.yxx.android.xy.xt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;

import java.util.ArrayList;
import java.util.List;

public class XiaotiMainFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener,ViewPager.OnPageChangeListener {
	protected ViewPager mViewPager;
	protected FragmentPagerAdapter mAdapter;
	/**
	 * The page order is Gk, Xt, Zsk, Zsd; position i must match indicator i in mTabIndicators.
	 */
	protected List<Fragment> mTabs = new ArrayList<Fragment>();
	protected List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoti_activity_main);

		initView();
		initDatas();
		initEvent();
	}

	private void initEvent() {
		mViewPager.addOnPageChangeListener(this);
	}

	protected void initDatas() {
		XiaotiGkFrament xiaotiGkFrament = XiaotiGkFrament.newInstance(0);
		mTabs.add(xiaotiGkFrament);
		XiaotiXtFrament xiaotiXtFrament = XiaotiXtFrament.newInstance(1);
		mTabs.add(xiaotiXtFrament);
		
		XiaotiZskFrament xiaotiZskFrament = XiaotiZskFrament
				.newInstance(2);
		mTabs.add(xiaotiZskFrament);
		
		XiaotiZsdFrament xiaotiZsdFrament = XiaotiZsdFrament.newInstance(3);
		mTabs.add(xiaotiZsdFrament);

		// The adapter serves fragments straight from mTabs, so the page count is its size, 4.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};

		mViewPager.setAdapter(mAdapter);

	}

	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

		ChangeColorIconWithText one = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_one);
		mTabIndicators.add(one);
		ChangeColorIconWithText two = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_two);
		mTabIndicators.add(two);
		ChangeColorIconWithText three = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_three);
		mTabIndicators.add(three);
		ChangeColorIconWithText four = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_four);
		mTabIndicators.add(four);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);

		// The first indicator starts fully lit because the pager opens on page 0.
		one.setIconAlpha(1.0f);
	}

	@Override
	public void onClick(View v) {
		clickTab(v);
	}

	protected void clickTab(View v) {
		// Clearing all indicators first leaves exactly one at full alpha after the branch below.
		resetOtherTabs();
		if (v.getId() == R.id.ccit_indicator_one) {
			mTabIndicators.get(0).setIconAlpha(1.0f);
			// Passing false jumps to the page without a smooth scroll.
			mViewPager.setCurrentItem(0, false);
		} else if (v.getId() == R.id.ccit_indicator_two) {
			mTabIndicators.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
		} else if (v.getId() == R.id.ccit_indicator_three) {
			mTabIndicators.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
		}else if (v.getId() == R.id.ccit_indicator_four) {
			mTabIndicators.get(3).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(3, false);
		}
	}

	/**
	 * 重置其他的Tab
	 */
	protected void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setIconAlpha(0.0f);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The offset is above 0 only while between page position and position+1. For example,
		// position 1 with offset 0.3 sets indicator 1 to 0.7 and indicator 2 to 0.3, and in this
		// branch the two alphas always sum to 1.
		if (positionOffset > 0) {
			ChangeColorIconWithText left = mTabIndicators.get(position);
			ChangeColorIconWithText right = mTabIndicators.get(position + 1);

			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}
}
