/*
 * Base text chat item that binds a message string into an HttpTextView. Text holding both '[' and
 * ']' goes through Expressions.replace with the smiley text array and resource ids; other text is
 * set through setUrlText. Subclasses must call setViewHolder before initViewHolder and initView. A
 * long-press opens a CusTextView popup with delete hidden. Color changes through
 * setContentTextColor apply only after setNeedChangeTextColor(true).
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.text;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import com.android.controls.view.httptextview.HttpTextView;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.Expressions;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;

/**
 * 文本消息
 */
public class TextItemView extends ItemChatView implements TextItemViewContract.View {


    /**
     * 封装视图中的控件
     */
    public static class ViewHolder extends ItemChatView.ViewHolder {
        public HttpTextView chatContentTextView;
    }

    public TextItemView(Context context, int itemLayoutResId) {
        super(context, itemLayoutResId);
    }

    /**
     * Shared with the subclasses' own holder fields. Each subclass setViewHolder stores the same
     * instance here through super.
     */
    private  ViewHolder mViewHolder;



    public void setViewHolder(ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        mViewHolder=viewHolder;
    }

    @Override
    protected void initViewHolder(View parentView) {
        super.initViewHolder(parentView);
        mViewHolder.chatContentTextView = (HttpTextView) parentView.findViewById(R.id.tv_chatcontent);
    }


    @Override
    protected void initView() {
        super.initView();
        mViewHolder.chatContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CusTextView cus = new CusTextView(mContext,mViewHolder.chatContentTextView);
                // The tint is applied after CusTextView is built, so that object records the
                // untinted colors to restore later.
                mViewHolder.chatContentTextView.setTextColor(mContext.getResources().getColor(R.color.cus_bg_theme));
                PopupWindow popupWindow = cus.getPopupWindowsInstance(mPresenter);

                cus.setDeleteVisible(View.GONE);
                popupWindow.showAsDropDown(mViewHolder.chatContentTextView);

                return false;
            }
        });
    }




    /**
     * Cast from the presenter passed to setPresenter. A presenter that does not implement
     * TextItemViewContract.Presenter throws ClassCastException there.
     */
    protected TextItemViewContract.Presenter mPresenter;

    @Override
    public void setPresenter(ItemViewContract.Presenter presenter) {
        super.setPresenter(presenter);
        mPresenter = (TextItemViewContract.Presenter) presenter;
    }

    @Override
    public void showChatTextMessage(String desc) {
        // Null is shown as empty text.
        if (desc == null) {
            desc = "";
        }
        // Both brackets only need to appear somewhere, in any order: "a]b[" also takes this
        // branch.
        if (desc.contains("[") && desc.contains("]")) {
            mViewHolder.chatContentTextView.setTextColor(Color.BLACK);
            String[] CHAT_TEXT_TAGS = mContext.getResources().getStringArray(
                    R.array.default_smiley_texts5);
            mViewHolder.chatContentTextView.setText(Expressions.replace(mContext, desc, CHAT_TEXT_TAGS,
                    Expressions.DEFAULT_SMILEY_RES_IDS5));
            // Both branches clear any compound drawables on the text view.
            mViewHolder.chatContentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            mViewHolder.chatContentTextView.setTextColor(Color.BLACK);
            // For the two listed package names this asks for white, but setContentTextColor
            // ignores it unless the subclass enabled recoloring.
            if((mContext.getPackageName().equals("com.dortavo.oa")||mContext.getPackageName().equals("com.dortavo.oa.qingyuanerzhong"))){
                setContentTextColor(Color.WHITE);
            }
            mViewHolder.chatContentTextView.setUrlText(desc);
            mViewHolder.chatContentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    @Override
    public Context getContext(){

        return mContext;
    }

    private boolean needChangeTextColor;



    public void setContentTextColor(int textColor){
        if(needChangeTextColor){
            this.mViewHolder.chatContentTextView.setTextColor(textColor);

        }
    }
    public void setNeedChangeTextColor(boolean needChangeTextColor){
        this.needChangeTextColor=needChangeTextColor;
    }

}
