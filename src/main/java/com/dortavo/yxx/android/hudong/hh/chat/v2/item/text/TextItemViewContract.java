/*
 * Declares the text-item contracts. Every view renders text and exposes a context, the right view
 * adds resend-button toggling, and the presenter adds resend and withdraw actions.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.text;

import android.content.Context;

import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewContract;

public interface TextItemViewContract {
    interface View extends ItemChatViewContract.View {

        void showChatTextMessage(String msgContent);

        Context getContext();

    }
    interface LeftView extends View {
    }
    interface RightView extends View {

        void showResendButton();

        void hiddenResendButton();
    }
    interface Presenter extends ItemChatViewContract.Presenter {

        void resendMessage();
        void textWithdraw();//文本撤回

    }
}
