/*
 * Plays a live stream from the intent's zbUrl in the video view, above a single-tab pager that
 * holds the chat fragment. The course id from kcId is stored application-wide while the activity
 * lives and reset when it is destroyed. Every touch on the window goes first to the registered
 * MyTouchListeners and then through normal dispatch.
 */
package com.dortavo.yxx.android.zb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * A live lesson: the stream (extra zbUrl) above its chat room (ZhiboLtsFragment, the group of extra
 * im_Qun). Touches are passed to the registered listeners (the chat room's hold-to-talk button).
 */
public class ZhiboActivity extends FragmentActivity {

	/** Receives every touch of the screen. */
	public interface MyTouchListener {
		void onTouchEvent(MotionEvent event);
	}

	private final List<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();
	private IjkVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhibo);
		Bundle extras = getIntent().getExtras();
		String zbUrl = extras == null ? null : extras.getString("zbUrl");
		String kcId = extras == null ? null : extras.getString("kcId");
		// A missing extra is stored as an empty string rather than null.
		ZnpcApplication.setKcId(kcId == null ? "" : kcId);

		PagerSlidingTabStrips tabs = (PagerSlidingTabStrips) findViewById(R.id.zb_tabs);
		tabs.setShouldExpand(true);
		ViewPager pager = (ViewPager) findViewById(R.id.zb_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			// The one chat fragment is created with the adapter and returned for every position;
			// getCount is 1, so only position 0 is requested.
			private final Fragment chat = new ZhiboLtsFragment(1);

			@Override
			public Fragment getItem(int position) {
				return chat;
			}

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "聊天室";
			}
		});
		tabs.setViewPager(pager);
		Button back = (Button) findViewById(R.id.ib_top_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		// Playback starts only with a non-empty URL; otherwise the player stays idle.
		if (!TextUtils.isEmpty(zbUrl)) {
			mVideoView.setVideoPath(zbUrl);
			mVideoView.start();
		}
	}

	public void registerMyTouchListener(MyTouchListener l) {
		// Null and duplicate registrations are ignored, so each listener receives an event once.
		if (l != null && !myTouchListeners.contains(l)) {
			myTouchListeners.add(l);
		}
	}

	public void unRegisterMyTouchListener(MyTouchListener l) {
		myTouchListeners.remove(l);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Iterating over a copy lets a listener register or unregister during its callback.
		// Listeners see each event before the views do and cannot consume it.
		for (MyTouchListener l : new ArrayList<MyTouchListener>(myTouchListeners)) {
			l.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// The player's resources are released before the activity is destroyed, and the course id
		// is reset so it does not outlive the lesson.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
		}
		ZnpcApplication.setKcId("");
		super.onDestroy();
	}
}
