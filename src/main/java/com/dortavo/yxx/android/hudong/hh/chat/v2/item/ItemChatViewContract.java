package com.dortavo.yxx.android.hudong.hh.chat.v2.item;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

/**
 * 聊天列表 ItemView Contract
 */
public class ItemChatViewContract {
    /**
     * View side of a chat row with avatar, sender name and send time.
     */
    public interface View extends ItemViewContract.View {
        /**
         * 设置用户头像
         *
         * @param userId 用户id
         */
        void setUserAvator(String userId);

        /**
         * 显示用户名
         *
         * @param userName 用户名称
         */
        void showUserName(String userName);

        // 隐藏用户名
        void hiddenUserName();

        // 显示发送时间
        void showChatTime(String chatTime);

        /**
         * 隐藏发送时间
         */
        void hiddenChatTime();

        /**
         * 展示用户信息
         */
        void showUserInfo(IM_Friend friend);

    }

    /**
     * Presenter side; refreshView() calls refreshLeftView() or refreshRightView() depending on the
     * left flag.
     */
    public interface Presenter extends ItemViewContract.Presenter {
        /**
         * 左侧布局刷新
         *
         * @param entity 消息体实体类
         */
        void refreshLeftView(ChatMsgEntityVO entity);

        /**
         * 右侧布局刷新
         *
         * @param entity 消息体实体类
         */
        void refreshRightView(ChatMsgEntityVO entity);

        /**
         * 加加载用户头像
         *
         * @param userId 用户id
         */
        void loadUserAvator(String userId);

        /**
         * 打开用户信息页
         */
        void openUserInfoPage();
    }
}
