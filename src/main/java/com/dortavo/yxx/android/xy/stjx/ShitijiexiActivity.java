/*
 * Shows a test's question analyses as swipeable pages, one fragment per question, with a
 * "current/total" counter in a custom title bar. onCreate builds the presenter with a new
 * repository and starts loading, then sets up the views. The presenter later calls back into
 * setTitle, initPage and showExceptionToast. Each page swipe is passed to the presenter, which
 * works out the new counter text.
 */
package com.dortavo.yxx.android.xy.stjx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;

import eb.android.DialogUtils;

import java.util.List;

public class ShitijiexiActivity extends BaseFragmentActivity implements ShitijiexiContract.View {

    private ShitijiexiContract.Presenter mPresenter;
    private ViewPager mViewPager;
    private TextView tvTitle;
    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading starts before the layout exists, but the presenter's callbacks write to tvTitle
        // and mViewPager, so they must arrive only after initView has run.
        mPresenter = new ShitijiexiPresenter(new ShitijiexiRepository(), this, this);
        mPresenter.loadData();

        // The custom-title feature has to be requested before setContentView, and its layout is
        // applied with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.photo_list_show_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
        initView();
        initListener();
    }

    private void initView() {
        Button btnBack = (Button) findViewById(R.id.ib_top_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The shared layout's bottom bar and OK button are hidden, so only the back button and the
        // title stay on screen.
        LinearLayout layoutBottom = (LinearLayout) findViewById(R.id.bottom);
        layoutBottom.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        Button btnOk = (Button) findViewById(R.id.btn_top_ok);
        btnOk.setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.pic_viewpager);
    }

    private void initListener(){

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based and the presenter turns it into one-based text: position
                // 2 of 5 pages shows 3/5.
                mPresenter.pageChangeTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void setPresenter(ShitijiexiContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void initPage(final List<Fragment> tabs) {
        // The adapter reads the presenter's fragment list directly, so the page count and order
        // follow that list; calling initPage again installs a new adapter.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void showExceptionToast(String eMsg) {
        DialogUtils.showShortToast(ShitijiexiActivity.this, eMsg);
    }
}
