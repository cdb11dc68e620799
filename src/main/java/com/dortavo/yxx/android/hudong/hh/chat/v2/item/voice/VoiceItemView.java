/*
 * Base view for voice chat items: it looks up the voice text, duration and reload button in the
 * inflated layout, sends a tap to the presenter's playSound and a long press to
 * showVoiceContextMenu. Subclasses set their own holder subclass before calling initViewHolder and
 * then initView, since both work on the fields of that holder.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;

public abstract class VoiceItemView extends ItemChatView implements VoiceItemViewContract.View {

    /**
     * Private, so subclasses keep their own typed reference to the same holder.
     */
    private VoiceItemView.ViewHolder mViewHolder;

    protected VoiceItemViewContract.Presenter mPresenter;

    public static class ViewHolder extends ItemChatView.ViewHolder {

        /**
         * 语音内容控件
         */
        public TextView chatVoiceContentTextView;

        /**
         * 语音的时长
         */
        public TextView chatVoiceTime;

        /**
         * 从服务器重新获取
         */
        public Button reloadButton;
    }

    public VoiceItemView(Context context, int itemLayoutResID) {
        super(context, itemLayoutResID);
    }

    public void setViewHolder(VoiceItemView.ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        this.mViewHolder = viewHolder;
    }

    @Override
    protected void initViewHolder(View parentView) {
        super.initViewHolder(parentView);

        mViewHolder.chatVoiceContentTextView = (TextView) parentView.findViewById(R.id.tv_chatcontent);
        mViewHolder.chatVoiceTime = (TextView) parentView.findViewById(R.id.tv_time);
        mViewHolder.reloadButton = (Button) parentView.findViewById(R.id.btn_reload);
    }

    @Override
    protected void initView() {
        super.initView();

        //显示语音的控件，绑定播放语音的方法
        mViewHolder.chatVoiceContentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放音频
                mPresenter.playSound();
            }
        });

        // Returning true consumes the long press, so the tap listener does not also fire and start
        // playback.
        mViewHolder.chatVoiceContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showVoiceContextMenu();
                return true;
            }
        });
    }

    /**
     * Empty here; the right-side item overrides it with a withdraw menu.
     */
    public void showVoiceContextMenu() {
        //由子类选择性覆写
    }

    @Override
    public void setPresenter(ItemViewContract.Presenter presenter) {
        super.setPresenter(presenter);
        // The presenter must implement VoiceItemViewContract.Presenter, otherwise this cast throws
        // ClassCastException.
        this.mPresenter = (VoiceItemViewContract.Presenter) presenter;
    }

    @Override
    public void setVoiceTime(int voiceTime) {
        // For example a value of 5 is shown as 5 followed by a double quote.
        mViewHolder.chatVoiceTime.setText(voiceTime + "\"");
    }

    @Override
    public void showReloadButton() {
        mViewHolder.reloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenReloadButton() {
        mViewHolder.reloadButton.setVisibility(View.GONE);
    }
}
