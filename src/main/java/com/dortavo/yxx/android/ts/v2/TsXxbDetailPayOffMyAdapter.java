/*
 * Feeds the detail screen's pager two fragment pages built from the same item: page 0 is the intro
 * fragment and page 1 is the zssl fragment. The titles are picked once, when the adapter is built,
 * and the second title depends on how many children the item has. The last intro fragment created
 * is kept so the host can reach it through the getter.
 */
package com.dortavo.yxx.android.ts.v2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

public class TsXxbDetailPayOffMyAdapter extends FragmentPagerAdapter {

    String[] TITLES ;
   private Ts_xxb ts_xxb_detail;
    private TsXxbDetailJjFragmentV2 tsXxbDetailJjFragment;

    public TsXxbDetailPayOffMyAdapter(FragmentManager fm,Ts_xxb ts_xxb_detail) {
        super(fm);
        this.ts_xxb_detail = ts_xxb_detail;
        // The titles are fixed here, so a later change to the item's children does not change the
        // tab names.
        this.TITLES = getTtitles();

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
        Fragment fragment = null;
        // getCount is always 2, so the pager never asks for another position. Any other position
        // would return null.
        switch (position) {
            case 0:
                // The stored reference is replaced each time the pager recreates page 0.
                tsXxbDetailJjFragment = TsXxbDetailJjFragmentV2.newInstance(0,ts_xxb_detail);
                fragment =  tsXxbDetailJjFragment;

                break;
            case 1:
                fragment = TsXxbDetailZsslFragmentV2.newInstance(1,ts_xxb_detail);
                break;
        }

        return fragment;
    }
    public    String[] getTtitles() {
    String[] TITLES ;
        // For example, two or more children give 详情 as the second title, while null, empty or one
        // child gives 知识梳理.
        if( ts_xxb_detail.getChildren()!=null&& ts_xxb_detail.getChildren().size()>1){

            TITLES =  new String[]{"简介", "详情"};
        }else{

            TITLES =  new String[]{"简介", "知识梳理"};
        }


        return TITLES;
    }

    public TsXxbDetailJjFragmentV2 getTsXxbDetailJjFragment() {
        return tsXxbDetailJjFragment;
    }

    public void setTsXxbDetailJjFragment(TsXxbDetailJjFragmentV2 tsXxbDetailJjFragment) {
        this.tsXxbDetailJjFragment = tsXxbDetailJjFragment;
    }
}
