/*
 * Left-side text chat item. It inflates the left text layout and otherwise reuses TextItemView's
 * holder setup, view wiring and long-click popup, so delete stays hidden.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.text;

import android.content.Context;
import android.view.View;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewContract;

/**
 * 文本消息
 */
public class LeftTextItemView extends TextItemView implements TextItemViewContract.View {

    /**
     * 封装视图中的控件
     */
    public class ViewHolder extends TextItemView.ViewHolder {
    }

    public LeftTextItemView(Context context) {
        super(context, R.layout.chat_item_msg_text_left);
        // The holder must be set before initViewHolder, since the parent writes the found text
        // view into it.
        ViewHolder viewHolder=new ViewHolder();
        setViewHolder(viewHolder);
        initViewHolder(this.mRootLayoutView);
        initView();
    }
    public  ViewHolder mViewHolder;



    /**
     * Stores the same holder instance both up the parent chain and in this class's own field.
     */
    public void setViewHolder(ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        mViewHolder=viewHolder;
    }



    @Override
    protected void initViewHolder(View parentView) {
        super.initViewHolder(parentView);

    }



    @Override
    protected void initView() {
        super.initView();

    }
    private TextItemViewContract.Presenter mPresenter;

    public void setPresenter(ItemChatViewContract.Presenter presenter) {
        super.setPresenter(presenter);
        mPresenter = (TextItemViewContract.Presenter) presenter;
    }



}
