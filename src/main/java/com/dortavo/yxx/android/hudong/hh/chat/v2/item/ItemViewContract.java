/*
 * Pairs a row view, which only exposes its Android view, with a presenter that returns that view
 * and redraws it from a message value object.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

/**
 * 聊天列表 ItemView Contract
 */
public class ItemViewContract {
    public interface View extends BaseView<Presenter> {
        android.view.View getView();
    }

    public interface Presenter extends BasePresenter {
        ItemViewContract.View getView();

        void refreshView(ChatMsgEntityVO vo);
    }
}
