/*
 * Hosts a ViewPager of per-question fragments under a custom title bar that shows the current
 * page. onCreate builds the presenter and starts loading before the layout exists; the presenter
 * later calls setTitle and initPage, and both use views that initView assigns. Page swipes go to
 * the presenter, which rebuilds the title. The toggle button flips isDtk, which each fragment
 * reads once when it first loads.
 */
package com.dortavo.yxx.android.xy.xt.dtk.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;

import eb.android.DialogUtils;

import java.util.List;

public class XiaotiDtkActivity extends BaseFragmentActivity implements XiaotiDtkContract.View {
    private XiaotiDtkContract.Presenter mPresenter;

    private FragmentPagerAdapter mAdapter;

    private ViewPager mViewPager;
    private TextView tvTitle;
    /**
     * Read by each tab fragment through getIsDtk only when that fragment first loads its views, so
     * a flip affects only pages loaded afterwards.
     */
    private boolean isDtk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity serves both as the view and as the Activity whose intent the repository
        // reads in loadData.
        mPresenter = new XiaotiDtkPresenter(new XiaotiDtkRepository(), this, this);
        mPresenter.loadData();

        // A window feature must be requested before setContentView, and the custom title layout is
        // installed only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.photo_list_show_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
        //initial
        initView();
        initListener();

    }

    private void initView() {
        ((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must be assigned before the presenter's setTitle callback runs, because setTitle
        // dereferences it directly.
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        ((Button) findViewById(R.id.btn_top_ok)).setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.pic_viewpager);
    }

    private void initListener() {
        ((Button) findViewById(R.id.btn_dtk_dtk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean oldIsDtk = isDtk;
                isDtk = !oldIsDtk;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title shows position plus one over the total, so the first page reads 1 over
                // N.
                mPresenter.pageChangeTitle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setPresenter(XiaotiDtkContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void initPage(final List<Fragment> tabs) {

        // The adapter keeps the presenter-built list itself, so getCount and getItem read it on
        // every call, and getItem returns the same fragment instance for a given position.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
    public void showExceptionToast(String message) {
        DialogUtils.showShortToast(this, message);
    }

    public boolean getIsDtk() {
        return isDtk;
    }
}
