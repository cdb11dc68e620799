/*
 * Keeps the row view given at construction and returns it from getView. setChatPresenter has an
 * empty body here, so subclasses may override it, and subclasses must supply refreshView.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item;

import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatContract;

import java.util.ArrayList;

/**
 * 聊天列表元素基类，只需要实现ItemViewContract.Presenter接口的refreshView，而无需实现其他接口
 */
public abstract class ItemViewPresenter implements ItemViewContract.Presenter {
    private ItemViewContract.View mView;

    public ItemViewPresenter(ItemViewContract.View view) {
        mView = view;
    }

    public void setChatPresenter(ChatContract.Presenter chatPresenter, boolean isFriend, ArrayList<String> mListQunMember) {

    }

    @Override
    public ItemViewContract.View getView() {
        return mView;
    }
}
