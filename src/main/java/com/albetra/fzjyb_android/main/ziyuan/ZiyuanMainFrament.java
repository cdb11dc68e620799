/*
 * Shows a locally cached HTML page in a WebView and plays videos that page script asks for in an
 * embedded IjkVideoView overlay. Setup is lazy: onCreateView inflates the layout once and marks it
 * prepared, and lazyLoad finds the views, loads the page and registers a receiver for
 * "ijkvideo.prepared" the first time the fragment is both prepared and visible. After each
 * successful page load a script read from the test.js asset is injected. The page calls back
 * through the "nativeMethod" bridge to open a detail activity or to show or close a video.
 * Playback is torn down in onPause, and the receiver is unregistered in onStop and registered
 * again in onResume.
 */
package com.albetra.fzjyb_android.main.ziyuan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.albetra.fzjyb_android.main.FzSettingActivity;
import com.albetra.fzjyb_android.main.MainActivity;
import com.albetra.fzjyb_android.main.YaoQingMaUtils;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Implements the media controller's full-screen click callback and TracksFragment's track holder,
 * whose track queries are passed on to the current video view.
 */
public class ZiyuanMainFrament extends BaseFragment implements MediaController.onClickIsFullScreenListener, TracksFragment.ITrackHolder {

    private RelativeLayout rlTitle;
    private ImageButton ibMenu;
    private ImageView ivProgress;
    private TextView centerTitle;
    private Button btnSetting;
    private WebView webView;
    private View mFragmentView;
    private String url;
    private ImageButton ibtnLoadFailure;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished injects the script only
     * while it is false.
     */
    private boolean isFailure = false;
    /**
     * Filled in lazyLoad; setOnClickIsFullScreen passes element 1 as the landscape width and
     * element 0 as the height.
     */
    private int[] dmWandH;
    /**
     * Last urlName accepted by toActivity, so repeated calls with the same link are ignored until
     * onResume resets it to "".
     */
    private String tempUrl = "";

    @SuppressWarnings("unused")
    private String userName;

    /**
     * Set once the layout is inflated; lazyLoad does nothing until it is true.
     */
    private boolean isPrepared;
    /**
     * Set at the end of lazyLoad so the setup runs only once per fragment instance, however often
     * it becomes visible.
     */
    private boolean mHasLoadedOnce;

    private IjkVideoView mVideoView;
    private AndroidMediaController mMediaController;
    private FrameLayout framelayoutVideo;
    private FrameLayout framelayoutVideo2;
    /**
     * Records the visibility that showVideoCanClose or closeVideo last gave framelayoutVideo2.
     */
    private int framelayoutVideo2Visible;
    /**
     * Portrait size of framelayoutVideo, saved before going full screen and restored when
     * returning to portrait.
     */
    private int videoWhidth;
    private int videoHeight;
    /**
     * Portrait top offset of framelayoutVideo, saved from getY and applied as the top margin on
     * return.
     */
    private int marginsTop;

    /**
     * Contents of the test.js asset; it stays null until the background read in loadJs finishes.
     */
    private String loadJsStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, so isPrepared is set
        // only on the first inflation.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.ziyuan_activity_main, container, false);
            isPrepared = true;
        }
        // A reused view can still be attached to its previous container, and returning it then
        // would fail with "child already has a parent", so it is detached first.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        lazyLoad();
        return mFragmentView;
    }

    @Override
    protected void onVisible() {
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Runs setup only when the view exists, the fragment is visible and setup has not already
        // run; onCreateView and onVisible both call this, and only the first call that passes does
        // the work.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        dmWandH = AppMethod.getWidthandHeight(getActivity());
        // The asset read starts here and finishes later; passing false means it only fills
        // loadJsStr, and onPageFinished injects it if it is ready by then.
        loadJs(false);
        // initViewTitle must come first because initData and initView use centerTitle, btnSetting
        // and webView, which are only looked up there.
        initViewTitle();
        initData();
        initView();
        mHasLoadedOnce = true;

        // The receiver is created and registered once here; afterwards onStop and onResume
        // unregister and register the same instance.
        receiver = new ijkPlayerBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ijkvideo.prepared");
        getActivity().registerReceiver(receiver, filter);
    }

    private void loadJs(final boolean isLoadFinish) {
        // execute reads the asset, and doResult injects it only when isLoadFinish is true, which
        // is the case when onPageFinished found no script yet and asked for it.
        new ProgressExecutor<Void>(null) {
            @Override
            public Void execute() throws Exception {
                loadJsStr = readJs("test.js");
                return null;
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void doResult(Void t) {
                System.out.println("testJsStr = " + loadJsStr);
                if (isLoadFinish) {
                    webView.loadUrl("javascript:" + loadJsStr);
                }
            }
        }.start();

    }

    /**
     * Reads the asset in 1024-byte chunks until read returns no more bytes and decodes it with the
     * platform default charset; the finally block closes the stream even if a read throws.
     */
    private String readJs(String jsUrl) throws IOException {
        InputStream in = getActivity().getAssets().open(jsUrl);
        try {
            byte[] buff = new byte[1024];
            ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
            int numread = 0;
            while ((numread = in.read(buff)) > 0) {
                fromFile.write(buff, 0, numread);
            }
            return fromFile.toString();
        } finally {
            in.close();
        }
    }

    @Override
    public void onPause() {
        // Hides both video frames and stops and releases the player; exceptions are printed and
        // swallowed so super.onPause still runs.
        if (mVideoView != null) {
            try {
                framelayoutVideo.setVisibility(View.GONE);
                framelayoutVideo2.setVisibility(View.GONE);
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
                IjkMediaPlayer.native_profileEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws for a receiver that is not registered, for example when
            // lazyLoad never ran, so any Throwable is caught to let onStop finish.
            getActivity().unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Tells onResume that the receiver has to be registered again.
        receiverStopped = true;
    }

    private boolean receiverStopped;

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that toActivity accepts the same link again after the user comes back from a
        // detail screen.
        tempUrl = "";

        // Registers again only after an onStop and only once lazyLoad has created the receiver; on
        // the first resume lazyLoad has already registered it.
        if (receiverStopped && receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ijkvideo.prepared");
            getActivity().registerReceiver(receiver, filter);
        }
        receiverStopped = false;

        // Runs the invitation-code check only for a logged-in user while MainActivity.noChecked is
        // true.
        if (LoginUser.getUserid() != null && MainActivity.noChecked) {
            YaoQingMaUtils.checkYaoQingMa(getActivity());
        }
    }

    @SuppressLint("NewApi")
    public void initViewTitle() {
        ivProgress = (ImageView) mFragmentView.findViewById(R.id.iv_progress);
        webView = (WebView) mFragmentView.findViewById(R.id.webview_ziyuan);
        webView.setHorizontalScrollBarEnabled(false); //水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript must be on for both the injected script and the nativeMethod bridge set up in
        // initView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        //失败时显示的图片
        ibtnLoadFailure = (ImageButton) mFragmentView.findViewById(R.id.ibtn_load_failure_ziyuan);
        rlTitle = (RelativeLayout) mFragmentView.findViewById(R.id.rl_main_titles);

        // Chooses the title bar colour from the application's theme flag.
        if (ZnpcApplication.blueTheme) {
            rlTitle.setBackgroundColor(getResources().getColor(R.color.zhuse));
        } else {
            rlTitle.setBackgroundColor(getResources().getColor(R.color.cus_redbg_theme));
        }
        ibMenu = (ImageButton) mFragmentView.findViewById(R.id.btchoose);
        ibMenu.setVisibility(View.GONE);
        btnSetting = (Button) mFragmentView.findViewById(R.id.bt_user_mes);
        btnSetting.setVisibility(View.GONE);//隐藏右上角logo
        centerTitle = (TextView) mFragmentView.findViewById(R.id.center_title);
        LinearLayout layoutKm = (LinearLayout) mFragmentView.findViewById(R.id.layout_km);
        layoutKm.setVisibility(View.GONE);

        framelayoutVideo = (FrameLayout) mFragmentView.findViewById(R.id.framelayout_video);
        framelayoutVideo.setVisibility(View.GONE);
        framelayoutVideo2 = (FrameLayout) mFragmentView.findViewById(R.id.framelayout_video2);
        framelayoutVideo2.setVisibility(View.GONE);

        // In landscape this first returns to portrait, and that path already asks the page to
        // close the video; either way the page's closeVideo call ends in this fragment's
        // closeVideo.
        mFragmentView.findViewById(R.id.closeVideo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity().getResources().getConfiguration().orientation
                        != Configuration.ORIENTATION_PORTRAIT) {
                    setOnClickIsFullScreen();
                }
                webView.loadUrl("javascript:window.nativeMethod.closeVideo()");
            }
        });

    }

    public void initData() {
        centerTitle.setText(getResources().getString(R.string.app_name) + "");
        // Falls back to "" when no user object exists, so the empty check in the settings click
        // treats it as logged out.
        userName = LoginUser.user == null ? "" : LoginUser.user.getUserName();

        //更多列表
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops any running video before another activity is opened.
                if (mVideoView != null) {
                    try {
                        framelayoutVideo.setVisibility(View.GONE);
                        framelayoutVideo2.setVisibility(View.GONE);
                        mVideoView.stopPlayback();
                        mVideoView.release(true);
                        mVideoView.stopBackgroundPlay();
                        IjkMediaPlayer.native_profileEnd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Read again at click time because login state may have changed since initData; an
                // empty name opens the login screen and any other name opens settings.
                userName = LoginUser.user == null ? "" : LoginUser.user.getUserName();
                if (Utils.isEmpty(userName)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FzLogin.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FzSettingActivity.class);
                    startActivity(intent);
                }

            }
        });

    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface"})
    private void initView() {
        String path = PictureUtils.SAVE_PIC_PATH
                + File.separator
                + PictureUtils.getApplicationName(getActivity())
                + File.separator
                + "htmlcache"
                + File.separator
                + "res"
                + File.separator;
        path = "file://" + path + "index.html";
        // Exposes this fragment's @JavascriptInterface methods (toActivity, showSrc,
        // showVideoCanClose, closeVideo) to page script as window.nativeMethod.
        webView.addJavascriptInterface(this, "nativeMethod");//js传值

        // The file check is only logged; the page is loaded whether or not the file exists.
        File f = new File(path.substring("file://".length()));
        if (f.exists()) {
            Log.i("TAG", "exists");
        } else {
            Log.i("TAG", "not exists");
        }

        webView.loadUrl(path);
        url = path;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation started by the page, so the WebView
                // stays on index.html and the page reaches native code through nativeMethod.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("push", "教育报:onPageFinished");
                // After a failed load the failure button stays shown and no script is injected.
                if (!isFailure) {
                    ibtnLoadFailure.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    // If the asset has already been read it is injected now; otherwise
                    // loadJs(true) reads it and injects it once done.
                    if (loadJsStr != null && loadJsStr.length() > 0) {
                        webView.loadUrl("javascript:" + loadJsStr);
                        System.out.println("onpagefinish insert js:" + loadJsStr);
                    } else {
                        loadJs(true);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clears the failure flag from any earlier attempt so a successful reload can show
                // the page again.
                isFailure = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("push", "教育报:onReceivedError");
                isFailure = true;
                ibtnLoadFailure.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                // The retry button runs initView again, which reloads the page and installs a
                // fresh WebViewClient.
                ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        initView();
                    }
                });
            }
        });
    }

    //点击详情跳转
    @JavascriptInterface
    public void toActivity(String activityName, String urlName, String fileUrl, String fileTitle) {
        // tempUrl is updated before the activity name is checked, so a link passed with a
        // different activity name still blocks the same urlName until onResume.
        if (!tempUrl.equals(urlName)) {
            tempUrl = urlName;
            // Only the "ziyuanapp" name is handled: the video is stopped and ZiyuanDetailActivity
            // is opened with the link, file URL and title as extras.
            if (TextUtils.equals(activityName, "ziyuanapp")) {
                if (mVideoView != null) {
                    try {
                        framelayoutVideo.setVisibility(View.GONE);
                        framelayoutVideo2.setVisibility(View.GONE);
                        mVideoView.stopPlayback();
                        mVideoView.release(true);
                        mVideoView.stopBackgroundPlay();
                        IjkMediaPlayer.native_profileEnd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Intent i = new Intent(getActivity(), ZiyuanDetailActivity.class);
                i.putExtra("url", urlName);
                i.putExtra("fileurl", fileUrl);
                i.putExtra("filetitle", fileTitle);
                startActivity(i);

            }
        }
    }

    //查看视频
    @JavascriptInterface
    public void showSrc(String videoPath) {
        String[] strs = url.split("/");
        if (videoPath != null && videoPath.length() > 0) {
            // isZhibo is always true for videos opened from showSrc.
            boolean isZhibo = true;
            showVideoCanClose((!videoPath.startsWith("http")
                            && !videoPath.startsWith("https"))
                            ? strs[0] + "//" + strs[2] + "/" + videoPath : videoPath,
                    isZhibo);
        }
    }

    @JavascriptInterface
    public void showVideoCanClose(String videoUrl, boolean isZhibo) {
        // execute does nothing; the work sits in doResult, which shows both frames and then builds
        // and starts the player.
        new ProgressExecutor<Void>(null, 0) {
            @Override
            public Void execute() throws Exception {
                return null;
            }

            @Override
            public void doResult(Void t) {
                framelayoutVideo.setVisibility(View.VISIBLE);
                framelayoutVideo2.setVisibility(View.VISIBLE);
                framelayoutVideo2Visible = View.VISIBLE;

                initVideo(videoUrl, true);
                // initVideo can return early, leaving mVideoView unset, when it finishes the host
                // activity; on the first call mVideoView would then still be null here.
                mVideoView.isZhibo(isZhibo);
            }
        }.start();
    }

    @JavascriptInterface
    public void closeVideo() {
        // Does nothing when no video has been created yet.
        if (mVideoView != null) {
            new ProgressExecutor<Void>(null, 0) {
                @Override
                public Void execute() throws Exception {
                    return null;
                }

                @Override
                public void doResult(Void t) {
                    try {
                        framelayoutVideo.setVisibility(View.GONE);
                        framelayoutVideo2.setVisibility(View.GONE);
                        framelayoutVideo2Visible = View.GONE;
                        mVideoView.stopPlayback();
                        mVideoView.release(true);
                        mVideoView.stopBackgroundPlay();
                        IjkMediaPlayer.native_profileEnd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public void initVideo(String url, boolean isStart) {
        String mVideoPath = url;
        Uri mVideoUri = null;
        // The host activity's intent can replace the requested URL: ACTION_VIEW uses its data
        // string, and ACTION_SEND uses the EXTRA_STREAM URI.
        Intent intent = getActivity().getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Before Ice Cream Sandwich only android.resource URIs are accepted, taking their
                // path; any other or missing scheme finishes the host activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        getActivity().finish();
                        return;
                    } else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        getActivity().finish();
                        return;
                    } else {
                        getActivity().finish();
                        return;
                    }
                }
            }
        }

        // Non-empty paths are added to the recent-media list.
        if (!TextUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(getActivity()).saveUrlAsync(mVideoPath);
        }

        // A new controller is made on each call and registered so that its full-screen click
        // reaches setOnClickIsFullScreen.
        mMediaController = new AndroidMediaController(getActivity(), true);
        mMediaController.setClickIsFullScreenListener(this);
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Paired with native_profileEnd in the stop paths of onPause, the settings click,
        // toActivity and closeVideo.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView = (IjkVideoView) mFragmentView.findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);
        // A path takes priority over a URI; if neither exists the host activity is finished.
        if (mVideoPath != null)
            mVideoView.setVideoPath(mVideoPath);
        else if (mVideoUri != null)
            mVideoView.setVideoURI(mVideoUri);
        else {
            getActivity().finish();
            return;
        }

        if (isStart) mVideoView.start();

        // The spinner turns until the receiver gets "ijkvideo.prepared" and hides it.
        if (ivProgress != null) {
            ivProgress.setVisibility(View.VISIBLE);
            // 加载动画
            RotateAnimation refreshingAnimation = (RotateAnimation) AnimationUtils
                    .loadAnimation(getActivity(), R.anim.rotating);
            // 使用ImageView显示动画
            ivProgress.startAnimation(refreshingAnimation);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setOnClickIsFullScreen() {
        // Chooses by current orientation: portrait saves the frame geometry, switches to landscape
        // full screen and hides the web page and bottom bar, and any other orientation restores
        // all of that.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoWhidth = framelayoutVideo.getWidth();
            videoHeight = framelayoutVideo.getHeight();
            marginsTop = (int) framelayoutVideo.getY();

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(dmWandH[1], dmWandH[0]);
            framelayoutVideo.setLayoutParams(params);
            MainActivity.setBottomVisible(View.GONE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(videoWhidth, videoHeight);
            params.setMargins(0, marginsTop, 0, 0);
            framelayoutVideo.setLayoutParams(params);
            webView.setVisibility(View.VISIBLE);
            MainActivity.setBottomVisible(View.VISIBLE);
            // Asks the page to close the video, which calls back into closeVideo to stop playback
            // after leaving full screen.
            webView.loadUrl("javascript:window.nativeMethod.closeVideo()");
        }
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // Returns null until a video has been created.
        if (mVideoView == null) return null;

        return mVideoView.getTrackInfo();
    }

    @Override
    public void selectTrack(int stream) {
        // Requires mVideoView to exist, i.e. a video has been shown; otherwise this throws
        // NullPointerException.
        mVideoView.selectTrack(stream);
    }

    @Override
    public void deselectTrack(int stream) {
        mVideoView.deselectTrack(stream);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        // Returns -1 until a video has been created.
        if (mVideoView == null) return -1;

        return mVideoView.getSelectedTrack(trackType);
    }

    private ijkPlayerBroadcastReceiver receiver;

    private class ijkPlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Hides the loading spinner once the player announces it is prepared.
            if ("ijkvideo.prepared".equals(action)
                    && ivProgress != null) {
                ivProgress.clearAnimation();
                ivProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true while the screen is in portrait, i.e. no video is in full-screen landscape.
     */
    public boolean checkVideo() {
        return (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);
    }

}
