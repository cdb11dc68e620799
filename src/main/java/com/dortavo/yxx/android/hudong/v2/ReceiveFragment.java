/*
 * A base fragment that tracks whether its pager page is selected and whether it is between
 * onResume and onPause. isFragmentVisble reports true only when both hold.
 */
package com.dortavo.yxx.android.hudong.v2;

import com.dortavo.jsxx.imc.android.BaseFragment;

/**
 * 记录fragment是否可见状态
 *
 */
public abstract class ReceiveFragment extends BaseFragment {
	/** * 是否被选中状态 */
	protected boolean mSelectFlag = false;
	/** * 是否可见状态 */
	protected boolean mFragmentVisible = false;

	@Override
	public void onResume() {
		super.onResume();
			mFragmentVisible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		mFragmentVisible = false;
	}

	/**
	 * 设置viewpager选中状态
	 */
	public void setPagerViewSelected(boolean flag) {
		// Called from outside when the pager selection changes; onResume and onPause do not touch
		// this flag.
		this.mSelectFlag = flag;
	}

	/**
	 * 当前Fragment是否是可见状态
	 */
	public boolean isFragmentVisble() {
		return mSelectFlag && mFragmentVisible;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
