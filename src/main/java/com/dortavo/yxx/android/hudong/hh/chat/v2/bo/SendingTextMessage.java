/*
 * Sends a text chat message on a new thread and reports the packet id or the failure through
 * mHandler's callback to the listener. sendMessage reads the type, target id and content from the
 * public mEntity, so mEntity must be set before the call. Type 0 sends to one friend and type 1 to
 * a group or discussion, each after resolving the target's IM url.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.bo;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;

public class SendingTextMessage {
    public ChatMsgEntity mEntity;
    private sendMessageListener mListener;

    private DataSourceHandler<String> mHandler = new DataSourceHandler<String>(
            new DataSourceCallBack<String>() {

                @Override
                public void onSuccess(String packetId) {
                    mListener.sendMessageSuccess(packetId);
                }

                @Override
                public void onFail(Exception e) {
                    mListener.sendMessageFail();

                }
            });

    public void sendMessage() {
        new Thread() {
            @Override
            public void run() {
                int hhType = mEntity.getHhType();
                String friendId = mEntity.getFriendid();
                String content = mEntity.getContent();
                String packetId;
                try {
                    // Assigned up front so the success path also runs for any other type value,
                    // which then reports success with a null packet id.
                    packetId = null;
                    if (hhType == 0) {
                        String friendUrl = IMManager.getImUrl(friendId);
                        packetId = IMManager.sendFriendMessage(friendUrl,
                                content);
                    } else if (hhType == 1) {
                        String groupUrl = IMManager.getImQunOrDiscussUrl(friendId);
                        packetId = IMManager.sendQunOrDiscusMessage(
                                groupUrl, content);
                    }
                    mHandler.postSuccessRunnable(packetId);
                } catch (Exception e) {
                    // Any exception from the url lookup or the send goes to the fail callback
                    // instead of ending the thread.
                    mHandler.postFailRunnable(e);
                }

            }
        }.start();
    }

    public interface sendMessageListener {
        void sendMessageSuccess(String packetId);

        void sendMessageFail();
    }
}
