/*
 * Builds a tabbed analysis screen in which a sliding tab strip is bound to a ViewPager. The pages
 * come from an inner FragmentPagerAdapter, and its titles and fragments are both chosen from the
 * role reported by LoginUser. The title array is fixed when the adapter is constructed, so the
 * role at that moment decides the tab count. The layout, pager and adapter are built by initData,
 * which onCreate calls; the tabs==null guard keeps that setup to one run per activity instance.
 */
package com.dortavo.yxx.android.xy.xy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.client.LoginUser;

public class XyTabActivity extends BaseFragmentActivity {

	 public static final double JTU = 0.01;
	private PagerSlidingTabStrips tabs;
	private xyPagerAdapter adapter;
	private ViewPager pager;
	private TextView tvLogin=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// A repeat call from here changes nothing once the tabs exist, because initData only runs
		// its body while tabs is null.
		if(tvLogin!=null&&LoginUser.user!=null){
			initData();
		}
	}

	public void setContentViews() {
		setContentView(R.layout.xy_tab_main);
	}

	private void initData()
	{
		// Without this guard a second call would inflate the layout again and attach a new adapter
		// to a new pager.
		if (tabs == null) {
			setContentViews();
			AppMethod.initBaseTitle(this, "分析");

			tabs = (PagerSlidingTabStrips) findViewById(R.id.xy_tabs);
			tabs.setShouldExpand(true);

			pager = (ViewPager) findViewById(R.id.xy_pager);
			// One page on each side of the current page is kept alive, so moving to a neighbouring
			// tab does not recreate its fragment.
			pager.setOffscreenPageLimit(1);
			adapter = new xyPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);
			// Converts 4 dp to pixels for this screen's density; at density 2.0 this gives 8 px.
			final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			pager.setPageMargin(pageMargin);

			// The strip is bound last, after the pager already has its adapter and margin.
			tabs.setViewPager(pager);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

    /**
     * Roles are tested in a fixed order: teacher, then the Jyj check, then everyone else. This
     * gives 3, 1 or 2 titles, and each index lines up with a case in getItem.
     */
    public String[] getTtitles() {
    	String[] TITLES = null;
		 if(LoginUser.isTeacher()){
			 TITLES = new String[] {"分析","追踪","错题集"};
		 }else if(LoginUser.isJyjUser()){
			 TITLES = new String[] {"分析"};
		 }else{
			 TITLES = new String[] {"分析", "追踪"};
		 }
    	 return TITLES;
    }
 
    /**
     * getCount is the length of the title array, so the pager only asks getItem for positions from
     * 0 up to that length minus one.
     */
    public class xyPagerAdapter extends FragmentPagerAdapter {
    	String TITLES[] ;
    	
        public xyPagerAdapter(FragmentManager fm) {
            super(fm);
            TITLES = getTtitles();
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
        public Fragment getItem(int position)
        {
        	// A position outside 0–2 matches no case, so f stays null.
        	BaseFragment f = null;
            switch (position) {
                case 0:
                	// The role checks use the same order as getTtitles, so the first page matches
                	// the title "分析" for every role.
                	if(LoginUser.isTeacher()){
                		f = FenxiFragment_js.newInstance(0);
                		break;
                	}else if(LoginUser.isJyjUser()){
                		f = FenxiFragment_jyj.newInstance(0);
                		break;
                	}
                	f = FenxiFragment.newInstance(0);
                	break;
                case 1:
                	if(LoginUser.isTeacher()){
                		f = ZhuizongFragment_js.newInstance(1);
                	}else if(LoginUser.isParent()){
                		f = ZhuizongFragment_jz.newInstance(1);
                	}else{
                		f = ZhuizongFragment_jz.newInstance(1);
                	}
                	break;
                case 2:
                	if(LoginUser.isTeacher()){
                		f = CuotijiFragment_js2.newInstance(1);
                	}else {
                		f = CuotijiFragment.newInstance(2);
                	}
                	break;
            }
        	return f;
        }

	}
}
