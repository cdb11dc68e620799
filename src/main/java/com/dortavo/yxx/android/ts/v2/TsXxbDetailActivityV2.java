/*
 * Renders the detail screen for one Ts_xxb item passed in the launching intent under
 * "ts_xxb_detail": rating stars and percentage, learner count, introduction, price and collection
 * icon, then an IjkVideoView stream whose URL joins the app base URL, the item's wkUrl and the
 * login token. Click handlers open a payment screen, hand collection and sharing to the presenter,
 * or show a purchase-first toast. Playback is released in onStop and rebuilt in onRestart through
 * mPlayerReleased. Full-screen taps flip the orientation, and onConfigurationChanged hides the
 * layout_g container in landscape.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.payandshare.share.ShareEntity;
import com.dortavo.payandshare.share.ShareUntils;
import com.dortavo.payandshare.share.weibo.WeiboShareActivity;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.paydy.PayDyOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;

import eb.android.DialogUtils;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.sql.Timestamp;
import java.util.Date;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Serves as the contract's View for the presenter, supplies track data to TracksFragment, and
 * receives full-screen taps from the media controller.
 */
public class TsXxbDetailActivityV2 extends Activity implements TsXxbDetailActivityV2Contract.View, TracksFragment.ITrackHolder, MediaController.onClickIsFullScreenListener {

    private String mVideoPath;
    private Uri mVideoUri;
    private AndroidMediaController mMediaController;
    private IjkVideoView mVideoView;
    private View parent, mContainerView;
    private TextView tvBaifenbi, tvZaixueRenshu, tvJianJie, tvMoney, tvZhishishuli;
    private ImageView ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, ivCollection;
    /**
     * ts_xxb_detail is the item the whole screen is built from, and its xxbSc field decides
     * whether the collection icon collects or uncollects; ts_xxb is read from the "xxb" extra but
     * only stored.
     */
    private Ts_xxb ts_xxb_detail, ts_xxb;
    private LinearLayout llPay;
    private TsXxbDetailActivityV2Contract.Presenter presenter;
    private LinearLayout layoutGone;
    private static final String TAG = "TAG";

    /**
     * The presenter is set before initView because the click listeners and getContainerView rely
     * on it, and initView must run before initData because initData writes to the views it looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new TsXxbDetailActivityV2Persenter(this, this));
        ts_xxb = (Ts_xxb) getIntent().getSerializableExtra("xxb");
        ts_xxb_detail = (Ts_xxb) getIntent().getSerializableExtra("ts_xxb_detail");
        parent = View.inflate(this, R.layout.ts_xxb_detail_activity, null);
        setContentView(parent);

        // A null ts_xxb_detail makes initData throw NullPointerException; that lands here, so the
        // screen only shows an error toast and keeps whatever initData had already written.
        try {
            initView();
            presenter.start();
            initListener();
            initData();
        } catch (Exception e) {
            DialogUtils.showShortToast(this, "出现异常，请重新加载或联系管理员");
        }

    }

    /**
     * The presenter uses this as the share anchor, and it stays null until initView has run.
     */
    @Override
    public View getContainerView() {
        return layoutGone;
    }

    private void initView() {
        llPay = (LinearLayout) findViewById(R.id.ll_tx_xxb_detail_by);
        tvZhishishuli = (TextView) findViewById(R.id.tv_ts_xxb_detail_zhishishuli);
        tvZaixueRenshu = (TextView) findViewById(R.id.tv_ts_xxb_detail_zaizuerenshu);
        tvMoney = (TextView) findViewById(R.id.tv_ts_xxb_detail_money);
        tvBaifenbi = (TextView) findViewById(R.id.tv_ts_xxb_detail_baifenbi);
        layoutGone = (LinearLayout) findViewById(R.id.layout_g);
        tvJianJie = (TextView) findViewById(R.id.tv_ts_xxb_detail_jj);
        ivStar1 = (ImageView) findViewById(R.id.iv_star1);
        ivStar2 = (ImageView) findViewById(R.id.iv_star2);
        ivStar3 = (ImageView) findViewById(R.id.iv_star3);
        ivStar4 = (ImageView) findViewById(R.id.iv_star4);
        ivStar5 = (ImageView) findViewById(R.id.iv_star5);
        ivCollection = (ImageView) findViewById(R.id.iv_collection);
    }

    /**
     * Shows the same "please purchase first" toast as the locked detail and download actions.
     */
    public void testonclick(View view) {
        showToast("请先购买");
    }

    private void initListener() {
        //Pay
        llPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra can be absent, so paying is refused rather than building an order
                // without a price.
                if (ts_xxb_detail == null) {
                    showToast("数据获取失败，请等待或重新进入");
                    return;
                }
                Intent intent = new Intent(TsXxbDetailActivityV2.this, PayDyOrderActivity.class);
                Bundle b = new Bundle();
                PayListViewSelected payListViewSelected = new PayListViewSelected();
                Dy_tc dy_tc = new Dy_tc();
                dy_tc.setId("");
                dy_tc.setSxh(0);
                // The price goes through its string form into a Double, so a price of 9.9 becomes
                // "9.9" and then 9.9 whatever its declared type.
                dy_tc.setJg(Double.valueOf(ts_xxb_detail.getPrice() + ""));
                dy_tc.setZt(new Short("1"));
                dy_tc.setCjsj(new Timestamp(new Date().getTime()));
                String userId;
                // The order creator is the student id when a student is logged in, otherwise the
                // plain user id.
                if (LoginUser.isStudent()) {
                    userId = LoginUser.getStudent().getId();
                } else {
                    userId = LoginUser.getUserid();
                }
                dy_tc.setCrj(userId);

                payListViewSelected.setDytc(dy_tc);
                payListViewSelected.setOrderId("10000000000");
                b.putSerializable("tc", payListViewSelected);
                b.putString("money", ts_xxb_detail.getPrice() + "");
                b.putString("mc", "提升包");
                b.putString("ms", "提升包");
                intent.putExtras(b);
                startActivity(intent);
                // This screen finishes, so leaving the payment screen does not return here.
                finish();
            }
        });
        tvZhishishuli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("请先购买");
            }
        });
        //Back
        findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Download
        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("请先购买");
            }
        });

        //Collection
        ivCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ts_xxb_detail == null) {
                    showToast("数据获取失败，请等待或重新进入");
                } else {
                    // A non-null collection record means the item is already collected, so the tap
                    // removes it; setXxbScAndImg later updates that record, so the next tap goes
                    // the other way.
                    if (ts_xxb_detail.getXxbSc() != null) {
                        presenter.unCollection(TsXxbDetailActivityV2.this, ts_xxb_detail);
                    } else {
                        presenter.collection(TsXxbDetailActivityV2.this, ts_xxb_detail);
                    }
                }

            }
        });

        //Share
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ts_xxb_detail == null) {
                    showToast("数据获取失败，请等待或重新进入");
                    return;
                }
                // The share entity is rebuilt only when an icon URL exists; otherwise the
                // presenter keeps whatever entity it already had.
                if (ts_xxb_detail.getIconUrl() != null && !ts_xxb_detail.getIconUrl().isEmpty()) {
                    presenter.reCreateShare(ts_xxb_detail);
                }
                presenter.share(parent);
            }
        });
    }

    private void initData() throws Exception {
        //Content
        tvZaixueRenshu.setText(ts_xxb_detail.getXxrs() + "人在学");

        String strPingjia = ts_xxb_detail.getAvgPj() + "";
        Double avgPj = ts_xxb_detail.getAvgPj();
        // The first digit after the dot picks the star pattern: 0–1 rounds down, 2–8 adds a half
        // star, 9 rounds up. For example 3.5 gives tenths 5, so buildStar(3, true) shows three
        // full stars and a half fourth; 4.9 gives buildStar(5, false); 2.1 gives two full stars.
        if (strPingjia.indexOf(".") == -1) {
            buildStar(avgPj.intValue(), false);
        } else {
            // Only that single digit is read, so 3.95 is treated as tenths 9 and rounds up to four
            // stars.
            String tenthsText = strPingjia.substring(strPingjia.indexOf(".") + 1, strPingjia.indexOf(".") + 2);
            int tenths = Integer.valueOf(tenthsText);
            if (tenths >= 2 && tenths <= 8) {
                buildStar(avgPj.intValue(), true);
            } else if (tenths < 2) {
                buildStar(avgPj.intValue(), false);
            } else {
                buildStar(avgPj.intValue() + 1, false);
            }
        }

        if (ts_xxb_detail.getJs() != null) {
            // Two full-width spaces indent the text, and joining the Spanned from fromHtml to a
            // String keeps only its plain text, not its styling.
            tvJianJie.setText("　　" + Html.fromHtml(ts_xxb_detail.getJs()));
        }

        tvMoney.setText(ts_xxb_detail.getPrice() + "");

        // With more than one child item, the label changes to a "details" caption.
        if (ts_xxb_detail.getChildren() != null && ts_xxb_detail.getChildren().size() > 1) {
            tvZhishishuli.setText("详情");
        }

        //Collection
        if (ts_xxb_detail.getXxbSc() != null) {
            ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
        }

        //Play
        if (ClientLoginUser.user.getUser().getToken() != null) {
            String weikeUrl = ParamProviderFactory.getParamProvider().getAppURL() + ts_xxb_detail.getWkUrl();
            weikeUrl = Utils.genSsoUrl(weikeUrl, ClientLoginUser.user.getUser().getToken());
            initVideo(weikeUrl, true);
        } else {
            showToast("会话丢失，请重新登录");
        }
    }

    /**
     * All five stars are reset to star2, then the switch falls through from the whole-star count
     * down to case 1, giving each star the full drawable. isHalf is cleared after the first case
     * it reaches, so only the star just above the count gets star3. A count outside 0–5 matches no
     * case and leaves every star at star2.
     */
    private void buildStar(int zhengshuwei, boolean isHalf) {
        ivStar5.setImageResource(R.drawable.star2);
        ivStar4.setImageResource(R.drawable.star2);
        ivStar3.setImageResource(R.drawable.star2);
        ivStar2.setImageResource(R.drawable.star2);
        ivStar1.setImageResource(R.drawable.star2);
        switch (zhengshuwei) {
            case 5:
                // There is no sixth star to half-fill, so the flag is dropped at five.
                isHalf = false;
                ivStar5.setImageResource(R.drawable.star);
            case 4:
                ivStar4.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar5.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            case 3:
                ivStar3.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar4.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            case 2:
                ivStar2.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar3.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            case 1:
                ivStar1.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar2.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            case 0:
                if (isHalf) {
                    ivStar1.setImageResource(R.drawable.star3);
                }
        }
        // The percentage is the average out of 5, truncated: 3.5 gives 350 / 5 = 70, shown as
        // "70%", and 4.96 gives 99.
        int baifenbi = (int) ((ts_xxb_detail.getAvgPj() * 100) / 5);
        tvBaifenbi.setText(baifenbi + "%");
    }

    /**
     * mBackPressed is set in onBackPressed so that onStop fully releases the player even when
     * background play is enabled.
     */
    private boolean mBackPressed;
    /**
     * mPlayerReleased tells onRestart that onStop tore the player down and it must be built again.
     */
    private boolean mPlayerReleased;

    /**
     * The given URL is the default source, but a VIEW or SEND intent action overrides it. After
     * this, the controller, native libraries and video view are set up, and playback starts only
     * when isStart is true.
     */
    public void initVideo(String url, boolean isStart) {

        // handle arguments
        mVideoPath = url;

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // A VIEW action replaces the URL with the intent's data string, even when initVideo is
        // called again from onRestart.
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Below ICS, only android.resource URIs are turned into a path; a content URI, a
                // missing scheme or any other scheme finishes the activity.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        // init player
        mMediaController = new AndroidMediaController(this, true);
        mMediaController.setClickIsFullScreenListener(this);
        // The native player libraries must be loaded before any IjkMediaPlayer is used;
        // native_profileBegin is paired with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);
        // A non-null path always wins over mVideoUri, so the URI is used only when the path is
        // null.
        if (mVideoPath != null)
            mVideoView.setVideoPath(mVideoPath);
        else if (mVideoUri != null)
            mVideoView.setVideoURI(mVideoUri);
        else {
            Log.e(TAG, "Null Data Source\n");
            finish();
            return;
        }
        if (isStart) {
            mVideoView.start();
        }
    }


    @Override
    public void setPresenter(TsXxbDetailActivityV2Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The next orientation is picked from the current one, so each full-screen tap switches
     * between portrait and landscape.
     */
    @Override
    public void setOnClickIsFullScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // In landscape the back button returns to portrait instead of closing the screen, and the
        // detail container is hidden; portrait restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
            layoutGone.setVisibility(View.GONE);
        } else {
            findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            layoutGone.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
        if (mVideoView != null)
            mVideoView.refreshDrawableState();

    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // Before initVideo runs there is no video view, so callers get null here and -1 for the
        // selected track.
        if (mVideoView == null)
            return null;

        return mVideoView.getTrackInfo();
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (mVideoView == null)
            return -1;

        return mVideoView.getSelectedTrack(trackType);
    }

    @Override
    public void selectTrack(int stream) {
        // Unlike the getters, this assumes initVideo has already created the video view.
        mVideoView.selectTrack(stream);
    }

    @Override
    public void deselectTrack(int stream) {
        mVideoView.deselectTrack(stream);
    }

    @Override
    public void showToast(String message) {
        DialogUtils.showShortToast(this, message);
    }

    /**
     * The share entity is passed under the "shareEntity" key to whichever activity class the
     * presenter names.
     */
    @Override
    public void jumpActivity(Class<WeiboShareActivity> activityClass, ShareEntity shareEntity) {
        Intent intent = new Intent(this, activityClass);
        Bundle b = new Bundle();
        b.putSerializable("shareEntity", shareEntity);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * A null xxbSc marks the item as not collected, and the collection click handler relies on
     * that.
     */
    @Override
    public void setXxbScAndImg(Ts_xxb_sc xxbSc,int collectionImg) {
        ts_xxb_detail.setXxbSc(xxbSc);
        ivCollection.setImageResource(collectionImg);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first forwarded to the shared ShareUntils.mTencent object before normal
        // handling.
        ShareUntils.mTencent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mVideoView != null) {
            // The player is fully released when the user backed out or background play is off;
            // otherwise it only moves to the background and mPlayerReleased stays false.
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
            // The player is rebuilt from the stored mVideoPath and starts at once.
            initVideo(mVideoPath, true);
        }
    }

}
