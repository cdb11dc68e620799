/*
 * Shows one study package's detail screen: a video player on top, tabbed pages below, and controls
 * to rate, collect, download, share and start its test. onCreate sets up a presenter and reads the
 * package from the launching intent. It then builds the views once, starts the video from a URL
 * combined with the login token, and fills the pager. User actions go to the presenter. The View
 * methods below let it push results back, and these update the shared ts_xxb_detail and the icons.
 * The player is released in onStop and rebuilt in onRestart, and the full-screen button flips the
 * orientation, which hides or shows the lower layout.
 */
package com.dortavo.yxx.android.ts.v2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.ts.TsUtils;
import com.dortavo.yxx.android.ts.TsXxbCePingActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_pj;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;

import eb.android.DialogUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * 同步学习
 * <p>
 * 学习包详情--页面
 */
public class TsXxbDetailPayOffActivityV2 extends BaseFragmentActivity implements TsXxbDetailPayOffActivityV2Contract.View, TracksFragment.ITrackHolder, MediaController.onClickIsFullScreenListener {
    private static final String TAG = "TAG";
    private TsXxbDetailPayOffActivityV2Contract.Presenter presenter;
    private Ts_xxb ts_xxb_detail;

    private LinearLayout llPf;
    private LinearLayout llStars;
    private TranslateAnimation leftToRight;
    private TranslateAnimation rightToLeft;
    private RatingBar rbPf;
    /**
     * Star value taken from the rating bar; 0 means no choice, and the confirm tap treats that as
     * nothing to send. proData seeds it from the saved rating.
     */
    private float chosenRating = 0;
    /**
     * Screen width in pixels, read in onCreate before initData because the star panel's slide
     * animations travel three quarters of it.
     */
    private int windowWidth = 0;
    private TextView tvShowWord;
    /**
     * Both are download arguments; initView sets them to empty strings and the download button
     * passes them as they are.
     */
    private String fileurl;
    private String filepath;
    private ImageView ivCollection;
    private String ksh;
    // 视频播放
    private IjkVideoView mVideoView;
    private Uri mVideoUri;
    private String mVideoPath;
    private LinearLayout layoutGone;
    private View mContainerView;
    /**
     * Set by onBackPressed so that onStop releases the player even when background play is
     * enabled.
     */
    private boolean mBackPressed;
    /**
     * Set when onStop releases the player; onRestart clears it and rebuilds playback from
     * mVideoPath.
     */
    private boolean mPlayerReleased;
    private PagerSlidingTabStrips tabs;
    private ViewPager pager;
    private TsXxbDetailPayOffMyAdapter adapter;
    /**
     * Root of the inflated layout, kept so the share action has a view to pass to the presenter.
     */
    private View parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set before initData attaches listeners that call into it.
        setPresenter(new TsXxbDetailPayOffActivityV2Presenter(this, this));
        presenter.start();

        windowWidth = AppMethod.getWidthandHeight(this)[0];
        // proData dereferences this package right away, so the launching intent must carry it
        // under this key.
        ts_xxb_detail = (Ts_xxb) getIntent().getSerializableExtra("ts_xxb_detail");
        // This id is stamped as the rater on a new rating record: the student id for students,
        // otherwise the user id.
        if (LoginUser.isStudent()) {
            ksh = LoginUser.getStudent().getId();
        } else {
            ksh = LoginUser.getUserid();
        }
        // initData builds the screen, so ts_xxb_detail, ksh and windowWidth must already be set.
        initData();
    }

    public void setContentViews() {
        parent = View.inflate(this, R.layout.ts_xxb_detail_payoff_activity, null);
        setContentView(parent);

        // Views can be looked up only after setContentView, and listeners are attached after
        // lookup because they capture these fields.
        initView();
        initListener();
    }

    @Override
    public View getContainerView() {
        // This is the lower part of the screen, which onConfigurationChanged hides in landscape so
        // the video can fill it.
        return layoutGone;
    }

    private void initView() {
        tabs = (PagerSlidingTabStrips) findViewById(R.id.ts_tabs);
        tabs.setShouldExpand(true);
        pager = (ViewPager) findViewById(R.id.ts_pager);
        // Keeps one page on each side of the current tab alive.
        pager.setOffscreenPageLimit(1);

        llPf = (LinearLayout) findViewById(R.id.ll_tx_xxb_detail_pf);
        llStars = (LinearLayout) findViewById(R.id.ll_ts_xxb_stars);

        layoutGone = (LinearLayout) findViewById(R.id.layout_g);
        rbPf = (RatingBar) findViewById(R.id.rb_tx_xxb_detail_pf);
        ivCollection = (ImageView) findViewById(R.id.iv_collection);
        tvShowWord = (TextView) findViewById(R.id.tv_ts_xxb_detail_payoff_showword);

        fileurl = "";
        filepath = "";
    }

    private void initListener() {
        llPf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both opens and confirms. A first tap slides the stars in and
                // relabels the button. A second tap compares the choice with the saved rating
                // truncated to an int. Example: a saved 3.0 gives 3, so a choice of 4.5 differs
                // and is uploaded, and setTsXxbPj closes the panel; a choice of 3.0 or 0 only
                // slides the panel out.
                if (llStars.getVisibility() == View.GONE) {
                    llStars.setVisibility(View.VISIBLE);
                    llStars.startAnimation(rightToLeft);
                    tvShowWord.setText("确定");
                } else {
                    tvShowWord.setText("评分");
                    int mypingjia = 0;
                    if (ts_xxb_detail.getXxbPj() != null) {
                        mypingjia = ts_xxb_detail.getXxbPj().getPj().intValue();
                    }
                    if (chosenRating != 0 && mypingjia != chosenRating) {
                        presenter.uploadMyPingJia(ts_xxb_detail, chosenRating);
                    } else {
                        llStars.startAnimation(leftToRight);
                    }
                }
            }
        });

        // An empty listener still makes the star row clickable, so taps on it are consumed there.
        llStars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.download(fileurl, filepath);
            }
        });

        ivCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ts_xxb_detail == null) {
                    showToast("数据获取失败，请等待或重新进入");
                } else {
                    // A present collection record means the package is already collected, so a tap
                    // asks to remove it; otherwise it asks to add it.
                    if (ts_xxb_detail.getXxbSc() != null) {// 取消收藏
                        presenter.unCollection(ts_xxb_detail);
                    } else {// 收藏
                        presenter.collection(ts_xxb_detail);
                    }
                }
            }
        });

        findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share content is rebuilt only when the package has a non-empty icon URL;
                // sharing itself runs either way.
                if (ts_xxb_detail.getIconUrl() != null && !ts_xxb_detail.getIconUrl().isEmpty()) {
                    presenter.reCreateShareUntils(ts_xxb_detail);
                }
                presenter.share(parent);
            }
        });

        rbPf.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // This listener is attached before proData calls setRating, so it fires for that
                // call as well as for user drags, and chosenRating follows the bar.
                chosenRating = rating;
            }
        });
    }

    private void initData() {
        // tabs is null only until setContentViews has run, so this block builds the screen once.
        // Example: on a 1080-pixel-wide screen both animations move 810 pixels in 200 ms.
        // leftToRight slides the stars out and its end callback hides them; rightToLeft slides
        // them back in.
        if (tabs == null) {
            setContentViews();
            proData();
            leftToRight = new TranslateAnimation(0, windowWidth * 3 / 4, 0, 0);
            leftToRight.setDuration(200l);
            rightToLeft = new TranslateAnimation(windowWidth * 3 / 4, 0, 0, 0);
            rightToLeft.setDuration(200l);
            leftToRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llStars.setVisibility(View.GONE);
                }
            });
            // The star panel starts hidden; the first tap on the rating button shows it.
            llStars.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void proData() {

        // The video URL is the app base URL plus the package's relative path, later combined with
        // the login token by genSsoUrl. Without a token nothing below runs, so there is no video
        // and no pager.
        String weikeUrl = ParamProviderFactory.getParamProvider().getAppURL() + ts_xxb_detail.getWkUrl();
        System.out.println("" + ClientFactory.getUserToken());

        if (ClientLoginUser.user.getUser().getToken() != null) {
            weikeUrl = Utils.genSsoUrl(weikeUrl, ClientLoginUser.user.getUser().getToken());
            // 播放视频
            initVideo(weikeUrl, true);

            //生成适配器
            adapter = new TsXxbDetailPayOffMyAdapter(getSupportFragmentManager(), ts_xxb_detail);
            //数据源
            pager.setAdapter(adapter);

            //默认选中第一个
            pager.setCurrentItem(0);

            // 2 dp is converted to pixels for the current density; for example it becomes 6 px at
            // density 3.0.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            pager.setPageMargin(pageMargin);

            tabs.setViewPager(pager);

            // The icon is changed here only when a collection record exists.
            if (ts_xxb_detail.getXxbSc() != null) {
                ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
            }
            if (ts_xxb_detail.getXxbPj() != null) {
                // The saved rating is truncated to a whole number before it seeds the bar and
                // chosenRating.
                chosenRating = ts_xxb_detail.getXxbPj().getPj().intValue();
                rbPf.setRating(chosenRating);
            }
        } else {
            showToast("会话丢失，请重新登录");
        }
    }

    /**
     * 视频播放
     */
    @Override
    public void initVideo(String url, boolean isStart) {
        // The passed URL is the default source. An intent launched with ACTION_VIEW replaces it
        // with the intent's data string, and ACTION_SEND supplies a stream URI.
        mVideoPath = url;
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Below Ice Cream Sandwich only android.resource URIs are turned into a path; an
                // empty, content or other scheme closes the screen.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        Log.e(TAG, "Null unknown ccheme\n");
                        finish();
                        return;
                    }
                    if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        Log.e(TAG, "Can not resolve content below Android-ICS\n");
                        finish();
                        return;
                    } else {
                        Log.e(TAG, "Unknown scheme " + scheme + "\n");
                        finish();
                        return;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(mVideoPath)) {
            // Each non-empty source is recorded in recent media storage asynchronously.
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        // init player
        AndroidMediaController mMediaController = new AndroidMediaController(this, true);
        mMediaController.setClickIsFullScreenListener(TsXxbDetailPayOffActivityV2.this);
        // The native player libraries are loaded once per process, and the profiling begun here is
        // ended in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);


        // A path wins over a URI, and mVideoPath already holds url, so the URI is used only when
        // url was null. With neither, the screen closes.
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        } else if (mVideoUri != null) {
            mVideoView.setVideoURI(mVideoUri);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
            return;
        }
        // isStart controls autoplay; both calls in this class pass true.
        if (isStart) {
            mVideoView.start();
        }
        mVideoView.setFragmentActivity(this);
    }

    @Override
    public void setPresenter(TsXxbDetailPayOffActivityV2Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    public Ts_xxb getTsXxb() {
        return ts_xxb_detail;
    }

    /**
     * 随堂测评
     *
     * @param v
     */
    public void testonclick(View v) {
        // A null or "0" time limit means no limit, so the test lookup starts at once; any other
        // value asks for confirmation first.
        if (ts_xxb_detail.getTimeLimitString() != null && !"0".equals(ts_xxb_detail.getTimeLimitString())) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, R.drawable.icon_warning, "提示", "该评测有限时条件，是否开始进行评测？", "确定", "取消");
            confirmDialog.show();
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    presenter.getCepingLxj(TsXxbDetailPayOffActivityV2.this, ts_xxb_detail);
                    confirmDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    confirmDialog.dismiss();
                }
            });
        } else {
            presenter.getCepingLxj(this, ts_xxb_detail);
        }
    }

    @Override
    public void goCeping(Map<String, Object> map) {
        // The map carries the question list under stList and a value under lxjcjh; both are read
        // before anything is checked.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> sjTemps = (List<Map<String, Object>>) map.get("stList");

        String lxjcjh = (String) map.get("lxjcjh");

        // lxjcjh is stored on the package before the emptiness check, so it is kept even when
        // there are no questions.
        ts_xxb_detail.getXxbXs().setLxjcjh(lxjcjh);
        if (sjTemps == null ||
                sjTemps.size() == 0) {
            showToast("该学习包没有评测题目");
        } else {
            // The activity registers itself in a shared static map under this key before the test
            // screen starts.
            TsUtils.jxxxContexts.put("TsXxbDetailPayOffActivity", TsXxbDetailPayOffActivityV2.this);
            Intent intent = new Intent(TsXxbDetailPayOffActivityV2.this,
                    TsXxbCePingActivity.class);

            intent.putExtra("xxb", ts_xxb_detail);
            intent.putExtra("lxdata", (Serializable) sjTemps);
            intent.putExtra("lxjcjId", ts_xxb_detail.getSjId());
            intent.putExtra("lxjcjh", ts_xxb_detail.getXxbXs().getLxjcjh());
            intent.putExtra("endoftime", ts_xxb_detail.getEndTime());
            intent.putExtra("time", ts_xxb_detail.getTimeLimitString());
            // The test screen receives the package, the question list, its ids, the deadline, the
            // time limit, module 2 as a short and the package id as pk.
            intent.putExtra("module", (short) 2);
            intent.putExtra("pk", ts_xxb_detail.getId());
            TsXxbDetailPayOffActivityV2.this.startActivity(intent);
        }
    }

    @Override
    public void setOnClickIsFullScreen() {
        // The full-screen button only flips orientation; onConfigurationChanged then adjusts the
        // layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape the back button returns to portrait instead of leaving, and the lower
        // layout is hidden. Portrait restores finish() on back and shows the layout again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
            layoutGone.setVisibility(View.GONE);
        } else {//横向变成竖向会走
            findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            layoutGone.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
        mVideoView.refreshDrawableState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // The track queries return null or -1 before the player exists, while selectTrack and
        // deselectTrack use mVideoView without a check.
        if (mVideoView == null)
            return null;

        return mVideoView.getTrackInfo();
    }

    @Override
    public void selectTrack(int stream) {
        mVideoView.selectTrack(stream);
    }

    @Override
    public void deselectTrack(int stream) {
        mVideoView.deselectTrack(stream);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (mVideoView == null)
            return -1;

        return mVideoView.getSelectedTrack(trackType);
    }

    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public void showToast(String str) {
        DialogUtils.showShortToast(this, str);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // Playback is torn down when leaving by back or when background play is off; otherwise
            // the player keeps running in the background. Either way, the native profiling started
            // in initVideo ends here.
            if (mBackPressed || !mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.stopPlayback();
                mVideoView.getCurrentTime();

                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
                mPlayerReleased = true;
            } else {
                mVideoView.enterBackground();
            }
            IjkMediaPlayer.native_profileEnd();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player released in onStop is set up again when the screen comes back.
        if (mPlayerReleased) {
            mPlayerReleased = false;
            initVideo(mVideoPath, true);
        }
    }

    @Override
    public void setTsXxbSc(Ts_xxb_sc sc) {
        ts_xxb_detail.setXxbSc(sc);
        // A null record means not collected. The model and the icon are both updated, so the next
        // tap on the collection button picks the opposite action.
        if (sc == null) {
            ivCollection.setImageResource(R.drawable.ts_xxb_collection);
        } else {
            ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
        }
    }

    @Override
    public void setTsXxbPj(Double result) {
        if (result == -1) {
            showToast("评价失败");
            // The local rating stays as it was, so confirming the same stars again sends them.
            this.llStars.startAnimation(leftToRight);
            return;
        } else {
            showToast("评价成功");
            // The digit after the decimal point decides how buildStar is called. Example: 3.5
            // gives 5, so the call is (3.5, 3, true); 3.1 gives 1, so (3.1, 3, false); 3.9 gives
            // 9, so (3.9, 4, false).
            String str = "" + result;
            str = str.substring(str.indexOf(".") + 1, str.indexOf(".") + 2);
            int tenths = Integer.valueOf(str);

            if (tenths >= 2 && tenths <= 8) {
                // Fragment failures are only printed, so the local record below is still updated.
                try {
                    adapter.getTsXxbDetailJjFragment().buildStar(result, result.intValue(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tenths < 2) {
                try {
                    adapter.getTsXxbDetailJjFragment().buildStar(result, (result.intValue()), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    adapter.getTsXxbDetailJjFragment().buildStar(result, (result.intValue() + 1), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // On success the local rating is updated from chosenRating, so the next confirm tap compares
        // against the value just sent. A new record is stamped with ksh and the current time.
        if (ts_xxb_detail.getXxbPj() != null) {
            ts_xxb_detail.getXxbPj().setPj((chosenRating + 0.0));
        } else {
            Ts_xxb_pj pj = new Ts_xxb_pj();
            pj.setPj(chosenRating + 0.0);
            pj.setPjr(ksh);
            pj.setPjsj(new Timestamp(new Date().getTime()));
            pj.setXxbId(ts_xxb_detail.getId());
            ts_xxb_detail.setXxbPj(pj);
        }
        // Closing the star panel is the last step on both success and failure.
        this.llStars.startAnimation(leftToRight);
    }
}
