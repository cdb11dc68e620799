/*
 * Presenter for a chat row with an avatar. refreshView picks the repository's copy of the message
 * if there is one, then shows or hides the send time and the sender name and requests the sender's
 * avatar. It then hands off to refreshLeftView or refreshRightView, chosen by the side fixed at
 * construction. Two status tables move a message entity between send-status codes on failure and
 * on success, and openUserInfoPage looks up the sender in the friend cache.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item;

import com.android.controls.allutils.DateUtils;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hudong.hh.v2.UserAvatorManager;

import java.text.ParseException;

/**
 * 带用户头像的基础View元素presenter
 */

public abstract class ItemChatViewPresenter extends ItemViewPresenter implements ItemChatViewContract.Presenter {

    private ChatMsgEntityVO mEntity;

    private UserAvatorManager.LoadImageListener mUserAvaotrListner = null;

    private ItemChatViewContract.View mView;

    private boolean mLeftFlag;

    private ChatRepository mChatRepository;

    public ItemChatViewPresenter(ItemViewContract.View view,
                                 boolean leftFlag,
                                 ChatRepository chatRepository) {
        super(view);
        this.mView = (ItemChatViewContract.View) view;
        // Registering itself here is what lets the view's avatar click reach openUserInfoPage.
        this.mView.setPresenter(this);
        this.mLeftFlag = leftFlag;
        mChatRepository = chatRepository;
    }

    @Override
    public void start() {
    }

    @Override
    public void refreshView(ChatMsgEntityVO entity) {
        // 单独更新其实体 (a message just taken out of the cache, e.g. withdrawn, keeps the row's own until the list reloads)
        if (mChatRepository.getEnity(entity.getId()) != null) {
            entity = ChatMsgEntityVO.convertToChatMsgEntityVO(mChatRepository.getEnity(entity.getId()));
        }
        ChatMsgEntityVO oldEntity = mEntity;
        mEntity = entity;
        // 发送日期
        if (mEntity.isShowSendTime()) {
            // A ParseException leaves this empty string, so the time bar is still shown, just
            // blank.
            String displayTime = "";
            try {
                displayTime = DateUtils
                        .longToString(mEntity.getServertime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mView.showChatTime(displayTime);
        } else {
            mView.hiddenChatTime();
        }
        // Null ids become "", so two missing ids count as equal and hide the name. For example,
        // sender "a" with user "b" and hhType 1 shows the sender name, while hhType 0 always hides
        // it.
        String entitySenderId = mEntity.getSenderid() == null ? ""
                : mEntity.getSenderid();
        String userId = mEntity.getUserId() == null ? "" : mEntity.getUserId();
        int hhType = mEntity.getHhType();

        // 加载用户头像
        loadUserAvator(entitySenderId);
        // 群聊人名显示 讨论组，当前点击用户不显示自己名字
        if (entitySenderId != null && userId != null
                && !entitySenderId.equals(userId)
                && (hhType == 1)) {
            String senderName = mEntity.getSenderName() == null ? "" : mEntity.getSenderName();
            mView.showUserName(senderName);
        } else {
            mView.hiddenUserName();
        }

        if (mLeftFlag) {
            refreshLeftView(mEntity);
        } else {
            refreshRightView(mEntity);
        }
    }

    @Override
    public void loadUserAvator(String userId) {
        mView.setUserAvator(userId);
    }

    /**
     * 重置发送失败消息为未发送
     *
     * @param entity 聊天消息实体
     */
    public void resetChatMsgEntityFailSendStatus(ChatMsgEntity entity) {
        // Status codes here change as 0 to 3, 4 to 5, and both 6 and 7 to 1. The upload flag is
        // set to 1 in every case except 6, which keeps its flag, and any other status is left
        // untouched.
        int oldSendStatus = entity.getSendStatus();
        switch (oldSendStatus) {
            case 0:
                entity.setSendStatus((short) 3);
                entity.setIsUpload(1);
                break;
            case 4:
                entity.setSendStatus((short) 5);
                entity.setIsUpload(1);
                break;
            case 6:
                entity.setSendStatus((short) 1);
                break;
            case 7:
                entity.setSendStatus((short) 1);
                entity.setIsUpload(1);
                break;
            default:
                break;
        }
    }

    /**
     * 重置发送成功消息的发送状态
     *
     * @param entity 聊天消息实体
     */
    public void resetChatMsgEntitySuccessSendStatus(ChatMsgEntity entity) {
        // Partly undoes the failure table: 3 goes back to 0 and 5 back to 4 with upload flag 1,
        // while 1 moves to 6 with upload flag 2. Other codes, including 0, 4, 6 and 7, stay as
        // they are.
        int oldSendStatus = entity.getSendStatus();
        switch (oldSendStatus) {
            case 1:
                entity.setSendStatus((short) 6);
                entity.setIsUpload(2);
                break;
            case 3:
                entity.setSendStatus((short) 0);
                entity.setIsUpload(1);
                break;
            case 5:
                entity.setSendStatus((short) 4);
                entity.setIsUpload(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void openUserInfoPage() {
        // Needs refreshView to have set mEntity first; the friend passed on is whatever the cache
        // returns for the sender id.
        String userId = mEntity.getSenderid();
        IM_Friend friend = IMFriendCache.cache.getFriend(userId);
        mView.showUserInfo(friend);
    }
}
