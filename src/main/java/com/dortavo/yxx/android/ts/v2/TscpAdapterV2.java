/*
 * A state-saving pager adapter whose pages come from the view's fragment list. The list is read
 * again on every getItem and getCount, so changes appear once the pager is notified. When a page
 * is destroyed, the view is asked to release the image held in that page's first picture view.
 */
package com.dortavo.yxx.android.ts.v2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortavo.yxx.android.R;

public class TscpAdapterV2 extends FragmentStatePagerAdapter {

	private TsXxbCePingActivityV2Contract.View mView;
	
	public TscpAdapterV2(FragmentManager fm,TsXxbCePingActivityV2Contract.View view) {
		super(fm);
		mView = view;
	}

	@Override
	public Fragment getItem(int position) {
		// The position must be within the view's current fragment list.
		return mView.getFragments().get(position);
	}

	
	@Override
	public int getCount() {
		return mView.getFragments().size();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The fragment is destroyed first. Then the image in that page's view is released,
		// if such a view exists.
		super.destroyItem(container, position, object);
		ViewPager vpContainer = (ViewPager) container;
		View view = ((Fragment) object).getView();
		if (view != null) {
			// Only the first picture view is looked up. If the page layout lacks that id, null is
			// passed on.
			ImageView imageView1 = (ImageView) view.findViewById(R.id.iv_ts_cp_zizhu_show_pic1);
			mView.releaseImageViewResouce(imageView1);

		}
	}

}
