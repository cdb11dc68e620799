/*
 * Downloads a chat message's attachment by its object id and reports the outcome to a listener.
 * download builds a callback that forwards success, with its result string, to loadSuccess and
 * forwards failure to loadFail. It also builds a stream monitor whose progress hooks do nothing,
 * then hands both to IMManager. This class calls only loadSuccess and loadFail; it never calls
 * startDownLoad.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.bo;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;

import eb.io.StreamMonitor;
import eb.pub.Callback;

public class DownLoadingVoice {
    private ChatMsgEntity mChatMsgEntity;
    private DownLoadVoiceFileListener mDownLoadVoiceFileListener;

    public DownLoadVoiceFileListener getDownLoadVoiceFileListener() {
        return mDownLoadVoiceFileListener;
    }

    public void setDownLoadVoiceFileListener(
            DownLoadVoiceFileListener downLoadVoiceFileListener) {
        this.mDownLoadVoiceFileListener = downLoadVoiceFileListener;
    }

    public DownLoadingVoice(ChatMsgEntity msg, DownLoadVoiceFileListener downLoadVoiceFileListener) {
        mChatMsgEntity = msg;
        mDownLoadVoiceFileListener = downLoadVoiceFileListener;
    }

    public void download() {
        // The listener field is read when the callback fires, not when it is built, so
        // setDownLoadVoiceFileListener can swap it while a download runs. A null listener then
        // throws inside the callback.
        Callback<String> callback = new Callback<String>() {

            @Override
            public void onFailure(Throwable caught) {
                mDownLoadVoiceFileListener.loadFail();
            }

            @Override
            public void onSuccess(String result) {

                mDownLoadVoiceFileListener.loadSuccess(result);

            }
        };
        StreamMonitor monitor = new StreamMonitor() {

            @Override
            public void fireStreamStart(String name) {
            }

            @Override
            public void fireStreamProcess(String name, long totalSize,
                    long proces) {
            }

            @Override
            public void fireStreamFinish(String name, long totalSize) {
            }

            @Override
            public void fireInterruped(String name, long totalSize, long proces) {
            }
        };
        // The entity's file size is narrowed to int, so values above Integer.MAX_VALUE wrap.
        IMManager.processDownloadMessage(mChatMsgEntity.getObjid(),
                (int) mChatMsgEntity.getFileSize(),
                callback, monitor);
    }

    public static interface DownLoadVoiceFileListener {
        void startDownLoad();

        void loadSuccess(String path);

        void loadFail();
    }
}
