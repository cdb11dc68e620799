/*
 * Right-side text chat item. It adds a resend button wired to the presenter, replaces the parent's
 * long-click popup with one whose delete button is visible, and turns on content recoloring. The
 * presenter drives the resend button through showResendButton and hiddenResendButton.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.text;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dortavo.im.android.R;

/**
 * 文本消息
 */
public class RightTextItemView extends TextItemView implements TextItemViewContract.RightView {


    /**
     * 封装视图中的控件
     */
    public class ViewHolder extends TextItemView.ViewHolder {
        public Button reSendBtn;
    }

    public RightTextItemView(Context context) {
        super(context, R.layout.chat_item_msg_text_right);
        setViewHolder(new ViewHolder());
        initViewHolder(this.mRootLayoutView);
        initView();
        // Enables setContentTextColor, which otherwise stays a no-op in TextItemView.
        setNeedChangeTextColor(true);
    }

    public  ViewHolder mViewHolder;


    public void setViewHolder(ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        mViewHolder=viewHolder;
    }


    @Override
    protected void initViewHolder(View parentView) {
        super.initViewHolder(parentView);
        mViewHolder.reSendBtn = (Button) parentView.findViewById(R.id.btn_resend);
    }



    @Override
    protected void initView() {
        super.initView();
        mViewHolder.reSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the inherited mPresenter, which setPresenter assigns.
                mPresenter.resendMessage();
            }
        });


        // A view keeps only one long-click listener, so this replaces the one set in
        // super.initView. Only this side shows the delete option.
        mViewHolder.chatContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CusTextView cus = new CusTextView(mContext,mViewHolder.chatContentTextView);
                mViewHolder.chatContentTextView.setTextColor(mContext.getResources().getColor(R.color.cus_bg_theme));
                PopupWindow popupWindow = cus.getPopupWindowsInstance(mPresenter);

                cus.setDeleteVisible(View.VISIBLE);
                popupWindow.showAsDropDown(mViewHolder.chatContentTextView);

                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });
    }

    @Override
    public void showChatTextMessage(String desc) {
        super.showChatTextMessage(desc);
        // For the two listed package names, bracketed text ends up white. The parent's bracket
        // branch sets black, so it is overridden here, while the parent's other branch already
        // whitens through setContentTextColor.
        if((mContext.getPackageName().equals("com.dortavo.oa")||mContext.getPackageName().equals("com.dortavo.oa.qingyuanerzhong"))&&desc!=null){
            if (desc.contains("[") && desc.contains("]")) {
                mViewHolder.chatContentTextView.setTextColor(Color.WHITE);
            }


        }

    }

    @Override
    public void showResendButton() {
        mViewHolder.reSendBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenResendButton() {
        mViewHolder.reSendBtn.setVisibility(View.GONE);
    }

}
