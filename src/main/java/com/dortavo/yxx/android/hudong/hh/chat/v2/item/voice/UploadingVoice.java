/*
 * Uploads one voice message by handing its objid to IMManager together with a callback, and
 * reports the result to a listener along with the entity it was created for. Progress events from
 * the stream monitor are ignored.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

import eb.io.StreamMonitor;
import eb.pub.Callback;

/**
 * 正在上传的语音包装类
 */
public class UploadingVoice {

    /**
     * 正在上传的语音实体
     */
    private ChatMsgEntityVO mChatMsgEntity;
    private UploadingVoiceListener mUploadingVoiceListener;

    public UploadingVoice(ChatMsgEntityVO chatMsgEntity, UploadingVoiceListener listener) {
        this.mChatMsgEntity = chatMsgEntity;
        this.mUploadingVoiceListener = listener;
    }

    /**
     * The callback reads this field when the upload finishes, so a listener set after upload()
     * still receives the result.
     */
    public void setListener(UploadingVoiceListener listener) {
        this.mUploadingVoiceListener = listener;
    }

    public void upload() {
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onFailure(Throwable caught) {
                mUploadingVoiceListener.uploadFail(mChatMsgEntity);
            }

            @Override
            public void onSuccess(String result) {
                mUploadingVoiceListener.uploadSuccess(mChatMsgEntity);
            }
        };

        // Every monitor method is empty, so upload progress is not reported.
        StreamMonitor monitor = new StreamMonitor() {
            @Override
            public void fireStreamStart(String name) {
            }

            @Override
            public void fireStreamProcess(String name, long total, long done) {
            }

            @Override
            public void fireStreamFinish(String name, long total) {
            }

            @Override
            public void fireInterruped(String name, long total, long done) {
            }
        };

        String objId = mChatMsgEntity.getObjid();
        // Only the objid is passed; the entity itself stays here to be returned through the
        // listener.
        IMManager.processUploadMessage(objId, callback,monitor);
    }

    public interface UploadingVoiceListener {

        /**
         * 上传成功，返回语音实体
         */
        void uploadSuccess(ChatMsgEntityVO chatMsgEntityVO);

        /**
         * 上传失败，返回语音实体
         */
        void uploadFail(ChatMsgEntityVO chatMsgEntityVO);
    }
}
