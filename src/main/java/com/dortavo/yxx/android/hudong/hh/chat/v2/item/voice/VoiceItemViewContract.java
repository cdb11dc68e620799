/*
 * Groups the interfaces between voice chat items and their presenter: the view operations, extra
 * resend-button operations for right-side items, and the actions the view forwards.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice;

import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewContract;

public class VoiceItemViewContract {

    public interface View extends ItemChatViewContract.View {

        void setVoiceTime(int voiceTime);

        /**
         * 显示重新加载语音的按钮
         */
        void showReloadButton();

        /**
         * 隐藏重新加载语音的按钮
         */
        void hiddenReloadButton();

        /**
         * 不可用语音
         */
        void setVoiceContentViewUnable();

        /**
         * 可用语音
         */
        void setVoiceContentViewEnable();
    }

    /**
     * Implemented by the right-side item; the presenter casts its view to this type when
     * refreshing a right item.
     */
    public interface RightView extends View {

        /**
         * 显示重新发送语音按钮
         */
        void showResendButton();

        /**
         * 隐藏重新发送语音按钮
         */
        void hiddenResendButton();
    }

    public interface Presenter extends ItemChatViewContract.Presenter {

        /**
         * 播放音频
         */
        void playSound();

        /**
         * 重发语音消息
         */
        void resendVoiceMessage();

        /**
         * Triggered from the right item's long-press menu; the presenter deletes and retracts the
         * message.
         */
        void voiceWithdraw();
    }
}
