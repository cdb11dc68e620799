/*
 * Shows a voice message on the right side of the chat, adding a resend button and a long-press
 * menu to the shared voice item view. Resend and withdraw taps are forwarded to the presenter held
 * by the base class.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dortavo.im.android.R;

public class RightVoiceItemView extends VoiceItemView implements VoiceItemViewContract.RightView {

    public RightVoiceItemView.ViewHolder mViewHolder;

    public RightVoiceItemView(Context context) {
        super(context, R.layout.chat_item_msg_voice_right);

        // Set first, because initViewHolder writes the resend button into this holder and initView
        // attaches its listener; without it both would throw NullPointerException.
        setViewHolder(new RightVoiceItemView.ViewHolder());
        initViewHolder(mRootLayoutView);
        initView();
    }

    public class ViewHolder extends VoiceItemView.ViewHolder {

        private Button resendButton;
    }

    public void setViewHolder(RightVoiceItemView.ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        this.mViewHolder = viewHolder;
    }

    @Override
    protected void initViewHolder(View parentView) {
        super.initViewHolder(parentView);
        /**
         * 右侧独有的重发按钮
         */
        mViewHolder.resendButton = (Button) parentView.findViewById(R.id.btn_resend);
    }

    @Override
    public void initView() {
        super.initView();

        mViewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPresenter is the base class field, set when the presenter is attached.
                mPresenter.resendVoiceMessage();
            }
        });
    }

    @Override
    public void setVoiceContentViewUnable() {
        mViewHolder.chatVoiceContentTextView.setEnabled(false);
        mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.novoice, 0, 0, 0);
    }

    @Override
    public void setVoiceContentViewEnable() {
        mViewHolder.chatVoiceContentTextView.setEnabled(true);
        // Unlike the left item, the playing icon sits after the text.
        mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.chatto_voice_playing_f3, 0);
    }

    @Override
    public void showResendButton() {
        mViewHolder.resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenResendButton() {
        mViewHolder.resendButton.setVisibility(View.GONE);
    }

    @Override
    public void showVoiceContextMenu() {
        // Item positions drive the switch below: index 0 withdraws the message, index 1 only
        // dismisses the dialog.
        final String[] m_Items = {"撤回", "取消"};

        AlertDialog.Builder listDialog = new AlertDialog.Builder(mContext);
        listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // A dialog built with setItems closes on its own after an item is chosen,
                        // so no dismiss is needed here.
                        mPresenter.voiceWithdraw();
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog fileMenuContxtDialog = listDialog.create();
        fileMenuContxtDialog.show();
    }
}
