/*
 * Shows the user's purchased packages as a list above a two-tab pager of all-subject and
 * single-subject packages to buy. onCreate inflates the layout, looks up the views, then asks the
 * presenter for the subscribable packages and the tip text. onResume reloads the purchased list.
 * The presenter calls back into setYhTc, setDyTc and setDyTip. The pager adapter is built only
 * once setDyTc receives a "qk" list, and it passes each list and the kmh extra into its fragment.
 */
package com.dortavo.yxx.android.setting.tcdy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.allutils.DateUtils;
import com.android.controls.allutils.Utils;
import com.android.controls.basetop.BaseFragmentActivity;
import com.android.controls.view.AutoHeightViewPager;
import com.android.controls.view.CustomListView;
import com.android.controls.view.CustomPagerSlidingTabStrip;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.setting.jyjl.TcDy_JyjlActivity;
import com.dortavo.yxx.dd.model.Dd_tc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TcDyFragmentActivity extends BaseFragmentActivity implements TcDyContract.View {

    private CustomListView mLvTc;
    private CustomPagerSlidingTabStrip mTab;
    private AutoHeightViewPager mPager;
    private TcPagerAdapter tcAdapter;
    private Button mBtnJyjl;
    private int mCurrentChildFragmentIndex = 0;
    private TextView mTipBottom;
    private TextView mTipTop;
    private List<Dd_tc> mDkTc;
    private List<Dd_tc> mQkTc;
    private TcDyFragmentActivityAdapter tcDyFragmentActivityAdapter;
    /**
     * Built during field initialization with this view and the repository singleton. setPresenter
     * below is empty, so this field is the only presenter the activity uses.
     */
    private TcDyPresenter mPresenter = new TcDyPresenter(this, TcDyRepository.getInstance());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById needs the inflated views.
        // initData uses mPager, so it must run after initView.
        setContentView(R.layout.activity_tcdy_main);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. The purchased list is
        // therefore rebuilt each time the activity returns to the foreground.
        mPresenter.getYhTc();
        // tcAdapter stays null until setDyTc receives a non-null "qk" list.
        if (tcAdapter!=null){
            tcAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        tvTitle.setText("套餐订阅");
        mBtnJyjl = (Button) findViewById(R.id.btn_tcdy_jyjl);
        mLvTc = (CustomListView) findViewById(R.id.lv_tcdy_ygm);
        mTab = (CustomPagerSlidingTabStrip) findViewById(R.id.pagerslidingtab_tcdy);
        mPager = (AutoHeightViewPager) findViewById(R.id.viewpager_tcdy);
        mTipBottom = (TextView) findViewById(R.id.tv_tcdy_tip_three);
        mTipTop = (TextView) findViewById(R.id.tv_tcdy_tip_two);
        // This is the default bottom tip. setDyTip replaces it only when the tip data has more
        // than one segment.
        mTipBottom.setText("1.成功购买后不支持退款\n2.自动购买之时5分钟内生效\n"
                + "3.购买之后若还是无法使用，请尝试重启\n" + "4.客服电话、QQ:4000000000");
    }

    /**
     * Stays "" unless the launching intent carries a "kmh" extra. It is read in initData before
     * getDyTc is requested, so the pager adapter built in setDyTc passes it to both fragments.
     */
    private String kmh = "";

    /**
     * 初始化数据
     */
    private void initData() {

        if (getIntent().hasExtra("kmh")) {
            kmh = getIntent().getExtras().getString("kmh");
        }
        // There are only two pages, so a limit of 1 keeps the other page alive while one is shown.
        mPager.setOffscreenPageLimit(1);
        mPager.addOnPageChangeListener(pagerChangeListener);
        // Converts 4 dp to pixels for the current density, e.g. density 2.0 gives 8 px. The int
        // cast truncates any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mPager.setPageMargin(pageMargin);
        // The subscribable packages and the tip are requested once per creation, unlike the
        // purchased list, which reloads on each resume.
        mPresenter.getDyTc(getBaseContext());
        mPresenter.getTip();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mBtnJyjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到交易记录
                Intent jyjlIntent = new Intent(TcDyFragmentActivity.this, TcDy_JyjlActivity.class);
                startActivity(jyjlIntent);
            }
        });
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setYhTc(List<Dd_tc> list) {
        // An empty result hides the purchased list. Otherwise each call builds a fresh adapter
        // over the given list.
        if (Utils.isEmpty(list)) {
            mLvTc.setVisibility(View.GONE);
        } else {
            mLvTc.setVisibility(View.VISIBLE);
            tcDyFragmentActivityAdapter = new TcDyFragmentActivityAdapter(TcDyFragmentActivity.this, list);
            mLvTc.setAdapter(tcDyFragmentActivityAdapter);
        }
    }

    public String[] getTtitles() {
        String[] TITLES = new String[]{"全科套餐", "单科套餐"};
        return TITLES;
    }

    @Override
    public void setDyTc(Map<String,List<Dd_tc>> map) {
        // Only a missing "qk" entry counts as failure. In that case a toast is shown and the pager
        // gets no adapter. A null "dk" entry is still handed to the single-subject fragment.
        this.mQkTc=map.get("qk");
        if (mQkTc==null){
            showToast("获取套餐失败");
        }else {
            this.mDkTc=map.get("dk");
            // The adapter constructor reads mQkTc, mDkTc and kmh, so both lists must be assigned
            // before this line.
            tcAdapter = new TcPagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(tcAdapter);
            mTab.setViewPager(mPager);
        }
    }

    @Override
    public void setDyTip(String data) {
        if (!Utils.isEmpty(data)) {
            // The regex matches a literal backslash followed by n, not a newline character. For
            // example, the text Top\nOne\nTwo puts "Top" in the top tip and "One", "Two" (each
            // followed by a real newline) in the bottom tip.
            String[] strs = data.split("\\\\n");
            String tempStr = "";
            for (int i = 0; i < strs.length; i++) {
                if (i == 0) {
                    mTipTop.setText(strs[i]);
                } else {
                    tempStr += strs[i] + "\n";
                    // The bottom text is rewritten after each segment, so it ends up holding every
                    // segment after the first. With a single segment, the default bottom text set
                    // in initView is kept.
                    mTipBottom.setText(tempStr);
                }
            }
        }
    }

    @Override
    public void setPresenter(TcDyContract.Presenter presenter) {

    }

    /**
     * ViewPager切换监听方法
     */
    private ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1,
                                   int arg2) {
        }

        @Override
        public void onPageSelected(final int position) {
            // The index is posted to the pager's message queue, so it changes only after
            // onPageSelected has returned.
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    mCurrentChildFragmentIndex = position;
                }
            });
        }
    };

    /**
     * Both fragments are created once, in the constructor. getItem returns these prebuilt
     * instances.
     */
    public class TcPagerAdapter extends FragmentPagerAdapter {
        String[] TITLES = getTtitles();
        List<Fragment> fragments = new ArrayList<>();
        public TcPagerAdapter(FragmentManager fm) {
            super(fm);

            PayListViewSelected pay = new PayListViewSelected();
            pay.setListDdTc(mQkTc);
            fragments.add(TcDy_QKFragment.newInstance(pay, kmh));
            PayListViewSelected pay2 = new PayListViewSelected();
            pay2.setListDdTc(mDkTc);
            fragments.add(TcDy_DkFragment.newInstance(pay2, kmh));
        }
        @Override
        public int getCount() {
            // The two titles match the two fragments added in the constructor. Position 0 is the
            // all-subject tab and position 1 is the single-subject tab.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    /**
     * Backs the purchased-package list. Each row shows the package name and its expiry date.
     */
    class TcDyFragmentActivityAdapter extends BaseAdapter {
        private List<Dd_tc> kmDatas;
        private Context mCtx;
        public LayoutInflater mInflater;

        public TcDyFragmentActivityAdapter(Context ctx, List<Dd_tc> kmDatas) {
            mCtx = ctx;
            this.kmDatas = kmDatas;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            return kmDatas.size();
        }

        @Override
        public Object getItem(int position) {

            return kmDatas.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.activity_tcdy_listitem, parent, false);
                // The holder is kept as the row's tag so a recycled row can get it back in the
                // else branch.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Dd_tc kmData = kmDatas.get(position);
            holder.tvTcdyMc = (TextView) convertView.findViewById(R.id.tv_tcdy_ygm_left);
            holder.tvTcdyJg = (TextView) convertView.findViewById(R.id.tv_tcdy_ygm_right);
            holder.tvTcdyMc.setText("" + kmData.getMc());
            // The result is the day distance that DateUtils computes between today's date string
            // and the package's yxq. Values strictly between 0 and 5 (for example 3) use the
            // button_bg color. Values of 0, 5 or more, or negative values use gray_6.
            long time = DateUtils.getDistanceTimeDay(DateUtils.dateToString(new Date()), kmData.getYxq());
            if (time < 5 && time > 0) {
                holder.tvTcdyJg.setTextColor(mCtx.getResources().getColor(R.color.button_bg));
            } else {
                holder.tvTcdyJg.setTextColor(mCtx.getResources().getColor(R.color.gray_6));
            }
            holder.tvTcdyJg.setText(kmData.getYxq() + "到期");
            return convertView;
        }
    }

    class ViewHolder {
        public TextView tvTcdyJg;
        public TextView tvTcdyMc;
    }
}
