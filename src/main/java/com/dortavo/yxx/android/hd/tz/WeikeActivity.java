/*
 * Plays one video in an IjkVideoView and handles the player's lifecycle and screen orientation.
 * onCreate builds a path from the launch bundle by prefixing the app URL. initVideo may then
 * replace that source with the data of an ACTION_VIEW intent or the stream of an ACTION_SEND
 * intent, attaches the media controller and starts playback. onStop either releases the player or
 * moves it to background play, and onRestart rebuilds a released player by calling initVideo
 * again. The controller's full-screen button toggles orientation, and each orientation change
 * rebinds what the back button does.
 */
package com.dortavo.yxx.android.hd.tz;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.DialogUtils;

import eb.client.ParamProviderFactory;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class WeikeActivity extends BaseActivity implements TracksFragment.ITrackHolder,
		MediaController.onClickIsFullScreenListener{
	private IjkVideoView mVideoView;
	private String mVideoPath;
	private Uri mVideoUri;

	/**
	 * Set by onBackPressed so that onStop releases the player even when background play is
	 * enabled.
	 */
	private boolean mBackPressed;
	/**
	 * True after onStop has released the player, so onRestart knows it must call initVideo again.
	 */
	private boolean mPlayerReleased;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_main);
        // The order matters: initData sets mVideoPath and initView finds mVideoView, and initVideo
        // needs both.
        initData();
        initView();
        //视频开始播放
        initVideo(mVideoPath, true);
        initListener();
    }

	/**
	 * 数据初始化
	 */
	private void initData() {
		Bundle bundle;
		if (getIntent().hasExtra("launchBundle")) {
			bundle = getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getIntent().getExtras();
		}
		String url = bundle != null ? bundle.getString("url") : null;
		// 拼接完整的URL
		String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
		// Plain concatenation with no separator added, so the bundle's "url" must already fit the
		// app URL prefix.
		mVideoPath = url != null ? appUrl + url : null;
		// The activity finishes here only when there is also no intent action, because an action
		// can still supply a source in initVideo.
		if (mVideoPath == null && TextUtils.isEmpty(getIntent().getAction())) {
			DialogUtils.showShortToast(this, "该视频无法播放");
			finish();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		 mVideoView = (IjkVideoView) findViewById(R.id.video_view);
	}

	@Override    //播放视频
	public void initVideo(String videoPath, boolean auto) {
        // The path passed in is the default, and the intent action below may overwrite it.
        mVideoPath = videoPath;

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // An ACTION_SEND source is played through mVideoUri, so the path is cleared to
                // make the URI branch below apply.
                mVideoPath = null;
                // Below API 14, only android.resource URIs are kept, as a plain path, and any
                // other scheme or an empty one finishes the activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        finish();
                        return;
                    } else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        finish();
                        return;
                    } else {
                        finish();
                        return;
                    }

                }// end API < 14

            }
        }

        // Only path sources are recorded as recent media; a URI-only source is not.
        if (!TextUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        AndroidMediaController mMediaController = new AndroidMediaController(this, true);
        mMediaController.setClickIsFullScreenListener(this);

        // The native libraries must be loaded before the view creates a player, and
        // native_profileBegin is paired with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView.setMediaController(mMediaController);
        // A path takes precedence over a URI, and with neither the activity closes before starting
        // anything.
        if (mVideoPath != null)
            mVideoView.setVideoPath(mVideoPath);
        else if (mVideoUri != null)
            mVideoView.setVideoURI(mVideoUri);
        else {
           finish();
            return;
        }

        if (auto) {
            mVideoView.start();
        }
        // Runs only after a source has been set, because a missing source has already returned
        // above.
        mVideoView.setActivity(this);
    }

	private void initListener() {
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					finish();
			}
		});
	}



	@Override
	public ITrackInfo[] getTrackInfo() {
		 // Returns null before the view exists, and getSelectedTrack likewise returns -1.
		 if (mVideoView == null)
		 return null;

		 return mVideoView.getTrackInfo();
	}

	/**
	 * 选择音视频轨道
	 * @param index
	 */
	@Override
	public void selectTrack(int index) {
		mVideoView.selectTrack(index);
	}

	@Override
	public void deselectTrack(int index) {
		mVideoView.deselectTrack(index);
	}

	@Override
	public int getSelectedTrack(int trackType) {
		 if (mVideoView == null)
		 return -1;

		 return mVideoView.getSelectedTrack(trackType);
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
		 // Playback is fully released when the user pressed back or background play is off;
		 // otherwise the view keeps playing in the background.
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
			// Rebuilds with the stored path, and initVideo reads the intent action again, so a
			// VIEW or SEND source is resolved again as well.
			initVideo(mVideoPath, true);
		}
	}

	@Override
	public void setOnClickIsFullScreen() {
		// Toggles orientation: portrait goes to landscape, and landscape or any other value goes
		// to portrait.
		int CurrentOrientation = this.getResources().getConfiguration().orientation;
		if (CurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏切换横屏
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置为横屏
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置为竖屏

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		View back = findViewById(R.id.ib_top_back);
		// In landscape the back button returns to portrait instead of closing, and in portrait it
		// finishes the activity.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置为竖屏
				}
			});

		} else {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// 自行处理分辨率改变后界面的显示
		super.onConfigurationChanged(newConfig);
		// PS：更新播放器界面的大小
		mVideoView.refreshDrawableState();
	}

}
