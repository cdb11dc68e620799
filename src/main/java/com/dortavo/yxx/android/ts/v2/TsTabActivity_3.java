/*
 * Shows a paged list of Ts_xxb items under a header holding an auto-scrolling banner, three entry
 * links and a back button. onCreate builds the presenter, registers its receiver, asks it for
 * banner data and page 1; results come back through the View callbacks refresh, refreshError and
 * showFuns. Pull gestures post delayed messages to loadHandler, which resets or advances page
 * before calling the presenter. page and totalPage are shared by loadHandler, refreshError and
 * refresh. A Timer moves the banner every five seconds unless it is touched, and onDestroy
 * unregisters the receiver and cancels the timer.
 */
package com.dortavo.yxx.android.ts.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ts.TsUtils;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.yxx.android.view.banner.ADInfo;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.android.DialogUtils;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TsTabActivity_3 extends FragmentActivity implements
        TsTabActivity_3Contract.View {
    private PullToRefreshLayout ptrl;
    private LinearLayout head;
    private ListView lv;
    /**
     * Every loaded item in display order; a list view position minus one (the header) indexes into
     * it.
     */
    private List<Ts_xxb> list = new ArrayList<>();
    private TsListMyAdapter myAdapter;
    private TextView mTitle;
    /**
     * Sent with every request, so each page holds at most this many items.
     */
    private int pageSize = 10;

    private TsTabActivity_3Contract.Presenter presenter;

    @Override
    public void setPage(int page) {
        // Called by the presenter after its broadcast-driven reload of page 1, so the next
        // load-more asks for page 2.
        this.page = page;
    }

    /**
     * Last page requested: 1 after a refresh, raised by load-more, lowered again when a load-more
     * fails.
     */
    private int page = 1;
    /**
     * Taken from the last successful response and used to stop load-more past the end.
     */
    private int totalPage = 1;
    /**
     * Message codes for loadHandler, sent by the pull-to-refresh listener.
     */
    final int REFRESH = 1, LOAD_MORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_tab_activity);
        setPresenter(new TsTabActivity_3Presenter(this));
        presenter.setReceiver(this);
        // initView must come before getFuns, because the repository calls back synchronously and
        // showFuns needs allIndicator and mViewPager already set.
        initView();
        presenter.getFuns(this);
        // Students query by their student id; other users query by user id.
        String ksh;
        if (LoginUser.isStudent())
            ksh = LoginUser.getStudent().getId();
        else ksh = LoginUser.getUserid();
        // The first load uses this activity as context. Later refreshes from loadHandler pass
        // null.
        presenter.refresh(ksh, 1, null, null, null, null, page, pageSize, this);
        // Needs ptrl, lv and head, so it runs after initView.
        initListener();

        //开始轮播
        try {
            // The first tick comes after 5 s, then every 5 s, on the timer's own thread.
            mTimer.schedule(mTimerTask, 5000, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String ksh;
            if (LoginUser.isStudent())
                ksh = LoginUser.getStudent().getId();
            else ksh = LoginUser.getUserid();
            if (msg.what == REFRESH) {
                // A refresh always restarts from the first page and replaces the list.
                page = 1;
                presenter.refresh(ksh, 1, null, null, null, null, page, pageSize, null);
            } else if (msg.what == LOAD_MORE) {
                page++;
                // With totalPage 3 and page 3, page becomes 4, is set back to 3, and the gesture
                // ends with no request.
                if (page > totalPage) {
                    page = totalPage;
                    ptrl.loadmoreFinish(0);
                } else {
                    presenter.loadMore(ksh, 1, null, null, null, null, page, pageSize, TsTabActivity_3.this);
                }
            }
        }
    };

    @SuppressLint("NewApi")
    private final void initView() {
        ptrl = ((PullToRefreshLayout) this.findViewById(R.id.refresh_view));
        head = (LinearLayout) View.inflate(this, R.layout.ts_tab_activity_head, null);
        lv = ((ListView) this.findViewById(R.id.lv_tisheng));
        // The header is added before setAdapter, which older ListView versions require.
        lv.addHeaderView(head);
        myAdapter = new TsListMyAdapter(this);
        lv.setAdapter(myAdapter);

        // Holds all ten dot views; showFuns later decides how many are shown.
        for (int i = 0; i < allIndicator.length; i++) {
            allIndicator[i] = (ImageView) head.findViewById(AllIndicatorId[i]);
        }

        mViewPager = (ViewPager) head.findViewById(R.id.ll_main_img_view_pager);
        // pause auto-scrolling while the user touches the banner
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mIsUserTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsUserTouched = false;
                        break;
                    default:
                        break;
                }
                // Returning false lets the ViewPager still handle the touch, so swiping keeps
                // working.
                return false;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Keeps the timer's position in step with manual swipes so auto-scroll continues
                // from the page shown.
                mBannerPosition = position;
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setIndicator(int position) {
        // Maps a virtual page to a real banner: with 3 banners, page 7 lights dot 1.
        int pos = position % bannerCount;
        // mIndicator holds one dot per banner and is set by showFuns, so this needs showFuns to
        // have run.
        for (ImageView m : mIndicator) {
            m.setImageResource(R.drawable.dot_normal);
        }
        mIndicator[pos].setImageResource(R.drawable.dot_focused);
    }

    private int[] AllIndicatorId = {R.id.dot_indicator1, R.id.dot_indicator2,
            R.id.dot_indicator3, R.id.dot_indicator4, R.id.dot_indicator5, R.id.dot_indicator6,
            R.id.dot_indicator7, R.id.dot_indicator8, R.id.dot_indicator9, R.id.dot_indicator10
    };
    private ImageView[] allIndicator = new ImageView[10];
    private ImageView[] mIndicator;

    private final void initListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The one-second delay holds the refresh header visible before the request starts.
                Message msg = new Message();
                msg.what = REFRESH;
                loadHandler.sendMessageDelayed(msg, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                Message msg = new Message();
                msg.what = LOAD_MORE;
                loadHandler.sendMessageDelayed(msg, 1000);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // position 0 is the header view
                if (position < 1) return;
                // Shifts by one because position 1 is the first item in list.
                goXxbDetail(list.get(position - 1));
            }
        });
        head.findViewById(R.id.ll_ts_tab_xxb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goXxbList("学习包", 2);
            }
        });
        head.findViewById(R.id.ll_ts_tab_fxb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goXxbList("复习包", 3);
            }
        });
        head.findViewById(R.id.ll_ts_tab_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMyXxbList("我的", 4);
            }
        });
        head.findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setPresenter(TsTabActivity_3Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        DialogUtils.showShortToast(this, msg);
    }

    @Override
    public void refreshError(boolean isRefresh) {
        // Finishes with 1 on failure, as opposed to 0 on success in refresh.
        if (isRefresh) ptrl.refreshFinish(1);
        else {
            // the failed page is asked for again on the next load-more
            page--;
            ptrl.loadmoreFinish(1);
        }
    }

    @Override
    public void refresh(List<Ts_xxb> list, Integer totalPage, boolean isRefresh) {
        // A null totalPage keeps the previous limit.
        if (totalPage != null) this.totalPage = totalPage;
        // A refresh replaces the contents; a load-more appends to them.
        if (isRefresh) this.list.clear();
        this.list.addAll(list);
        myAdapter.notifyDate(this.list);
        if (isRefresh) ptrl.refreshFinish(0);
        else ptrl.loadmoreFinish(0);
    }


    //跳转详情
    @Override
    public void goXxbDetail(Ts_xxb xxb) {
        TsUtils.gotoTsDetail(this, xxb, false);
    }

    //跳转列表
    @Override
    public void goXxbList(String title, Integer type) {
        Intent intent = new Intent(this, TsXxbActivityV2.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void goMyXxbList(String title, Integer type) {
        Intent intent = new Intent(this, TsMyActivityV2.class);
        intent.putExtra("title", "我的");
        intent.putExtra("type", 4);
        startActivity(intent);
    }

    //轮播图
    private List<ADInfo> infos = new ArrayList<>();
    private ViewPager mViewPager;

    private Timer mTimer = new Timer();
    /**
     * Virtual page index 0 to 99, written by the timer thread and by onPageSelected on the UI
     * thread.
     */
    private int mBannerPosition = 0;

    /**
     * The adapter reports 100 pages, or none while there are no banners, so swiping seems endless.
     * Each page shows the banner at
     * position % bannerCount.
     */
    private final int FAKE_BANNER_SIZE = 100;

    /**
     * Zero until showFuns runs; the adapter then reports no pages, so nothing is taken modulo
     * zero.
     */
    private int bannerCount = 0;

    /**
     * Set by the touch listener and read by the timer task to skip ticks while the banner is held.
     */
    private boolean mIsUserTouched = false;
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (!mIsUserTouched) {
                // Steps forward and wraps within the 100 virtual pages.
                mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;

                // setCurrentItem changes views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On reaching page 99 it jumps without animation to bannerCount - 1: with
                        // 3 banners, to page 2.
                        if (mBannerPosition == FAKE_BANNER_SIZE - 1) {
                            mViewPager.setCurrentItem(bannerCount - 1, false);
                        } else {
                            mViewPager.setCurrentItem(mBannerPosition);
                        }

                    }
                });
            }
        }
    };

    /**
     * The repository makes one placeholder banner per entry here when the database has none.
     */
    public static String[] imageUrls = {
            "http://www.yxx.example/public/yxx/cjfx.png"};

    private BannerAdapter bannerAdapter;

    private class BannerAdapter extends PagerAdapter {

        private Context context;

        public BannerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 banners, virtual page 5 shows banner 2.
            int newPosition = position % bannerCount;
            SimpleDraweeView view = ViewFactory.getSimgpleImageView(TsTabActivity_3.this, infos.get(newPosition).getIconUrl());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return bannerCount == 0 ? 0 : FAKE_BANNER_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after each page change and moves the pager off both ends without animation, so
            // swiping never reaches an edge: with 3 banners, page 0 becomes 3 and page 99 becomes
            // 99 % 3 + 3 = 3, both showing banner 0.
            int position = mViewPager.getCurrentItem();
            if (position == 0) {
                position = bannerCount;
                mViewPager.setCurrentItem(position, false);
            } else if (position == FAKE_BANNER_SIZE - 1) {
                position = (FAKE_BANNER_SIZE - 1) % bannerCount + bannerCount;
                mViewPager.setCurrentItem(position, false);
            }
        }
    }

    @Override
    public void showFuns(List<ADInfo> infos) {
        // instantiateItem reads banners from this list.
        this.infos = infos;
        List<String> list = new ArrayList<>();

        int screenwidth = AppMethod.getWidthandHeight(this)[1];
        bannerCount = infos.size();

        // Hides all ten dots, then shows only the first infos.size() of them.
        for (int i = 0; i < allIndicator.length; i++) {
            allIndicator[i].setVisibility(View.GONE);
        }
        mIndicator = new ImageView[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            mIndicator[i] = allIndicator[i];
            allIndicator[i].setVisibility(View.VISIBLE);
        }
        // A new adapter makes the pager rebuild its pages with the new bannerCount.
        bannerAdapter = new BannerAdapter(this);
        mViewPager.setAdapter(bannerAdapter);
    }

    @Override
    protected void onDestroy() {
        // Removes the broadcast receiver so its callback no longer reaches this activity.
        presenter.removeReceiver(this);
        try {
            // Stops further banner ticks after the activity is gone.
            mTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
