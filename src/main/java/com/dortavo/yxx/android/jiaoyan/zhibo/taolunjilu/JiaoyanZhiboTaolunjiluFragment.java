/*
 * Shows the live screen's discussion page as a chat page with its own layout. The type goes to the
 * parent constructor, and the position goes into the arguments. Voice long-press handling is fed
 * by touches that the hosting activity relays.
 */
package com.dortavo.yxx.android.jiaoyan.zhibo.taolunjilu;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatFragment;
import com.dortavo.yxx.android.jiaoyan.zhibo.JiaoyanZhiboBofangqiActivity;

@SuppressLint("ValidFragment")
public class JiaoyanZhiboTaolunjiluFragment extends ChatFragment {

	public JiaoyanZhiboTaolunjiluFragment() {
		// Type 0 is used when the fragment is built without one.
		super(0);
	}

	public JiaoyanZhiboTaolunjiluFragment(int type) {
		super(type);
	}
	/** 讨论记录页本身（而非父类的聊天页），位置存入参数。 */
	public static JiaoyanZhiboTaolunjiluFragment newInstance(int position, int type) {
		JiaoyanZhiboTaolunjiluFragment f = new JiaoyanZhiboTaolunjiluFragment(type);
		android.os.Bundle b = new android.os.Bundle();
		// Only the position is stored in the arguments, while the type travels through the
		// constructor.
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}
	@Override
	public int getLayout() {
		Log.i("TAG", "1");
		return R.layout.zb_liaotianshi;
	}
	/**
	 * 绑定语音长按事件
	 */
	@Override
	public void bindVoiceTouch() {
		// 触摸事件由直播页面分发，转交给语音处理
		JiaoyanZhiboBofangqiActivity.MyTouchListener myTouchListener = new JiaoyanZhiboBofangqiActivity.MyTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				voiceTouch(event);
			}
		};
		((JiaoyanZhiboBofangqiActivity) getActivity()).registerMyTouchListener(myTouchListener);
	}

}
