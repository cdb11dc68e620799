/*
 * Plays a course video above a two-tab pager that holds a discussion page and a notes page.
 * onCreate reads the course id, video address and type from the intent extras, builds the views
 * and pager, and then calls initVideo with autoplay on. Every touch reaches the registered
 * MyTouchListener objects before normal dispatch, which lets a page react to touches anywhere on
 * the screen. The controller's full-screen click switches the requested orientation.
 * onConfigurationChanged then changes what the back button does and shows or hides layoutGone.
 * onDestroy stops the 500 ms polling, clears the application's course id, and either sends
 * playback to the background or releases it.
 */
package com.dortavo.yxx.android.jiaoyan.zhibo;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.jiaoyan.zhibo.taolunjilu.JiaoyanZhiboTaolunjiluFragment;

import java.util.ArrayList;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/*直播界面 视频框和两个fragment*/
public class JiaoyanZhiboBofangqiActivity extends BaseFragmentActivity implements 
				TracksFragment.ITrackHolder,MediaController.onClickIsFullScreenListener {
    private static final String TAG = "TAG";
    /*视频地址*/
    private String mVideoPath = "";
    /*视频控件*/
    private IjkVideoView mVideoView;
    private PagerSlidingTabStrips tabs;
    private ViewPager pager;
    private MyTabPagerAdapter adapter;
    private Uri mVideoUri;
	/**
	 * Course id from extra "kcId". It is handed to the notes page and stored in ZnpcApplication
	 * while this screen lives, then reset in onDestroy.
	 */
	private String kcId;
	/**
	 * Value of extra "type", 0 when absent. A value of 1 puts the controller in live mode and any
	 * other value in non-live mode. Both pages also receive it.
	 */
	private int mType;
	/**
	 * Visible in portrait and set to GONE in landscape by onConfigurationChanged.
	 */
	private LinearLayout layoutGone;
	private Button btnBack;
	private AndroidMediaController mMediaController;
	/**
	 * Set only in onBackPressed. onDestroy reads it to choose between background play and a full
	 * release.
	 */
	private boolean mBackPressed;
	/**
	 * Every touch is passed to these listeners in the order they were added. Adding the same
	 * listener twice makes it run twice.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<JiaoyanZhiboBofangqiActivity.MyTouchListener>();
	
	
	/*获取播放时间的接口 */
	public String getControllerCurrentTime() {
		// Returns "0" until initVideo has created the controller.
		return mMediaController !=null ? mMediaController.getCurrentTime() : "0";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which looks views up in this layout.
		setContentView(R.layout.activity_zhibo);
		
		// 初始化数据
		initData();
		// 初始化view
		initView();
		// 初始化ViewData
		initViewData();
		// 初始化监听事件
		initListener();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/*初始化数据*/
	private void initData() {
		// Requires the intent to carry extras. A missing "kcId" or "zbUrl" yields null, and a
		// missing "type" yields 0.
		kcId = getIntent().getExtras().getString("kcId");
		mVideoPath = getIntent().getExtras().getString("zbUrl");
		mType = getIntent().getExtras().getInt("type");
		ZnpcApplication.setKcId(kcId);
	}
	/*初始化view*/ 
	private void initView() {
		tabs = (PagerSlidingTabStrips) findViewById(R.id.zb_tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.zb_pager);
		// With only two pages, a limit of 1 keeps both fragments alive while the user switches
		// tabs.
		pager.setOffscreenPageLimit(1);
		layoutGone = (LinearLayout) findViewById(R.id.layout_g);
		btnBack = (Button) findViewById(R.id.ib_top_back);
	}
	/*初始化ViewData*/ 
	private void initViewData() {
		adapter = new MyTabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// Converts 2 dp to pixels. At a density of 3.0 this gives 6 px, and the cast truncates any
		// fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		// Passing true starts playback and the polling loop as soon as the screen is built.
		initVideo("", true);
	}
	/*初始化监听 */
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	 /*设置直播视频播放器 */
	@Override
	public void initVideo(String url,boolean isStart) {
        // An intent action replaces the path taken from the extras. ACTION_VIEW uses the intent
        // data string, and ACTION_SEND reads the EXTRA_STREAM Uri.
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Below API 14 only the android.resource scheme is turned into a path. A content
                // scheme, an unknown scheme or an empty scheme closes the screen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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

        // Records the address in the recent-media list only when it is non-empty.
        if (!TextUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }
        // Registers this activity as the full-screen listener, so controller clicks arrive at
        // setOnClickIsFullScreen.
        mMediaController = new AndroidMediaController(this, true);
        mMediaController.setClickIsFullScreenListener(this);

        // The native libraries must be loaded before the player is used. The profiling begun here
        // is ended in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);
        if(mType == 1){
        	mMediaController.setIsZhiBo(true);
        } else {
        	mMediaController.setIsZhiBo(false);
        }
        
        // A path is preferred over the Uri. If both are null, the screen logs an error and closes.
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        } else if (mVideoUri != null) {
            mVideoView.setVideoURI(mVideoUri);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
            return;
        }
		/*设置自动播放*/
        if(isStart){
        	mVideoView.start();
        	// Runs the poll once. The runnable then reposts itself every 500 ms until onDestroy
        	// removes it.
        	runnable.run();
        }
        mVideoView.setFragmentActivity(this);
	}
	/*控制器中点击全屏时的回调*/
	@Override
	public void setOnClickIsFullScreen() {
		// 判断当前屏幕状态是横屏还是竖屏
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Requesting an orientation fixes the screen to it regardless of how the device is
			// held.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
    @Override
    public ITrackInfo[] getTrackInfo() {
        // Returns null, and getSelectedTrack returns -1, while the player view has not been looked
        // up yet.
        if (mVideoView == null)
            return null;

        return mVideoView.getTrackInfo();
    }
    @Override
    public void selectTrack(int stream) {
        // Unlike getTrackInfo, this has no null check, so it may only be called after initVideo.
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
    @Override
    public void onBackPressed() {
        // Set before super so that onDestroy, which follows the finish, sees it.
        mBackPressed = true;
        super.onBackPressed();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Stops the polling first so that no poll runs against a player that is being released.
        handler.removeCallbacks(runnable);
        ZnpcApplication.setKcId("");
        if (mVideoView != null) {
            // If the screen closes other than by back and background play is enabled, playback
            // continues in the background. Otherwise the player is stopped, released and its
            // background play stopped.
            if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.enterBackground();
            } else {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
            IjkMediaPlayer.native_profileEnd();
        }
        super.onDestroy();
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, back returns to portrait instead of closing the screen. Each change
			// replaces the previous click listener.
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
			layoutGone.setVisibility(View.GONE);
		} else {
			btnBack.setOnClickListener(new View.OnClickListener() {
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
	/**
    * 滑动冲突接口拦截点击事件
    * 定义一个回调接口
    */
    public interface MyTouchListener {
    	/**
    	 * Receives each event before the view hierarchy does. It has no return value, so a
    	 * listener cannot consume the event.
    	 */
    	public void onTouchEvent(MotionEvent ev);
    }
    // 注册一个MyTouchListener接口
    public void registerMyTouchListener(MyTouchListener myTouchListener) {
    	myTouchListeners.add(myTouchListener);
    }
    // 移除一个MyTouchListener接口
    public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
    	myTouchListeners.remove(myTouchListener);
    }
     
    /**
     * Created on the thread that builds the activity, so the runnable's posts run on that thread.
     */
    Handler handler = new Handler();
	// 每500毫秒轮询一次播放状态
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if(!mVideoView.isPlaying()){
			}
			// Reposting itself is what keeps the loop alive. removeCallbacks(runnable) in
			// onDestroy removes every pending post of it.
			handler.postDelayed(runnable,500);
		};
	} ;
    /**
     * 分发触摸事件给所有注册了MyTouchListener的接口
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Listeners see every event, including ones that a child view later consumes.
    	for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
        return super.dispatchTouchEvent(ev);
    }
	/*直播页面的      讨论记录  笔记页面*/
	private class MyTabPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The title order fixes the page positions: 0 is discussion and 1 is notes. The array
		 * length is the page count.
		 */
		String[] TITLES = new String[] { "讨论记录", "笔记" };

		public MyTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int index) {
			return TITLES[index];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
		@Override
		public Fragment getItem(int position) {
			// Returns null for any position other than 0 or 1, which getCount keeps the pager from
			// requesting.
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = JiaoyanZhiboTaolunjiluFragment 
						.newInstance(0,mType);
				break;
			case 1:
				fragment = JiaoyanZhiboBijiFragment.newInstance(1,kcId,mType);
				break;
			default:
				break;
			}
			return fragment;
		}
	}
}
