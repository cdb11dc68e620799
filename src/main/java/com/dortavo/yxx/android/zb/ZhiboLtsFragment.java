/*
 * A chat fragment for the live screen that supplies its own layout and routes touch events from
 * the host activity into the parent's voice handling.
 */
package com.dortavo.yxx.android.zb;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatFragment;

@SuppressLint({"ValidFragment","InflateParams","SimpleDateFormat","ClickableViewAccessibility"})
public class ZhiboLtsFragment extends ChatFragment {

    // The default style is 1; other styles go through the second constructor.
    public ZhiboLtsFragment() {
        super(1);
    }

    public ZhiboLtsFragment(int style) {
        super(style);
    }

    @Override
    public int getLayout() {
        return R.layout.zb_liaotianshi;
    }

    @Override
    public void bindVoiceTouch() {
        // The host activity must be a ZhiboActivity, otherwise the cast throws; each touch it
        // passes to this listener goes to voiceTouch.
        ZhiboActivity.MyTouchListener myTouchListener = new ZhiboActivity.MyTouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                voiceTouch(event);
            }
        };
        ((ZhiboActivity) getActivity()).registerMyTouchListener(myTouchListener);
    }

}
