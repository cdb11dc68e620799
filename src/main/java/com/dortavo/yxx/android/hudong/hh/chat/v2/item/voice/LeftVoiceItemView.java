/*
 * Shows a voice message on the left side of the chat, built on the shared voice item view; it
 * differs from it only in its layout and in placing the playing icon before the text.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice;

import android.content.Context;
import android.view.View;

import com.dortavo.im.android.R;

public class LeftVoiceItemView extends VoiceItemView {

    public LeftVoiceItemView(Context context) {
        super(context, R.layout.chat_item_msg_voice_left);
        // The holder must be set before initViewHolder fills its fields and initView attaches
        // listeners to them.
        setViewHolder(new LeftVoiceItemView.ViewHolder());
        initViewHolder(mRootLayoutView);
        initView();
    }

    private VoiceItemViewContract.Presenter mPresenter;

    public LeftVoiceItemView.ViewHolder mViewHolder;

    public class ViewHolder extends VoiceItemView.ViewHolder {
    }

    public void setViewHolder(LeftVoiceItemView.ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        this.mViewHolder = viewHolder;
    }

    @Override
    protected void initViewHolder(View parentView) {
        super.initViewHolder(parentView);
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Overload for the voice presenter type: the base setter stores it for the click listeners,
     * and a copy is also kept here.
     */
    public void setPresenter(VoiceItemViewContract.Presenter presenter) {
        super.setPresenter(presenter);
        this.mPresenter = presenter;
    }

    @Override
    public void setVoiceContentViewUnable() {
        // A disabled view fires neither its click nor its long-click listener, so the voice cannot
        // be played until it is enabled again.
        mViewHolder.chatVoiceContentTextView.setEnabled(false);
        mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.novoice, 0, 0, 0);
    }

    @Override
    public void setVoiceContentViewEnable() {
        mViewHolder.chatVoiceContentTextView.setEnabled(true);
        mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_left,
                0, 0, 0);
    }
}
