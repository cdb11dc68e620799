/*
 * Provides a voice message's audio file to chat items, answering at once when the entity's path
 * names an existing local file and otherwise starting a download. Downloads in progress are kept
 * in a map keyed by the message objid, so repeated requests for one message share a single
 * download, and only the most recently supplied listener is told the outcome. When a download
 * ends, its wrapper records the result on the entity and in the chat database, then drops the map
 * entry so a later request starts over.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice;

import android.text.TextUtils;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hudong.hh.chat.v2.bo.DownLoadingVoice;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatVoiceRepository {

    /**
     * Used only by the download wrappers, to save each download's outcome.
     */
    private DBHelperChat mChatDBHelper;
    /**
     * 正在下载语音文件的语音实体
     */
    private Map<String, DownLoadingVoice> mDownLoadingVoices = new HashMap<>();

    public ChatVoiceRepository(DBHelperChat chatDBHelper) {
        mChatDBHelper = chatDBHelper;
    }

    private static ChatVoiceRepository sInstance;

    /**
     * The first call creates the instance; later calls return that same object and ignore their
     * argument.
     */
    public static ChatVoiceRepository getInstance(DBHelperChat chatDBHelper) {
        if (sInstance == null) {
            sInstance = new ChatVoiceRepository(chatDBHelper);
        }
        return sInstance;
    }

    /**
     * 获取音频
     * 如果音频在本地，则直接回调成功
     * 如果音频不在本地，则从服务器下载
     */
    public void getVoiceFile(ChatMsgEntityVO entity, LoadVoiceFileListener loadVoiceListener) {

        String path = entity.getPath();
        String objId = entity.getObjid();

        // Null here means the path is empty or names no existing file, for example the empty path
        // left after a failed download.
        String localVoiceFilePath = getLocalVoiceFile(path);

        if (localVoiceFilePath != null) {
            /**
             * 本地有资源，操作完成
             */
            loadVoiceListener.loadSuccess();

        } else {

            DownLoadingVoice downLoadingVoice = mDownLoadingVoices.get(objId);

            if (downLoadingVoice != null) {
                /**
                 * 正在下载，更新监听器
                 */
                LoadVoiceListenerWrap listener = (LoadVoiceListenerWrap) downLoadingVoice.getDownLoadVoiceFileListener();
                // The cast holds because every entry put in the map carries a
                // LoadVoiceListenerWrap; replacing its target means the earlier caller gets no
                // callback from this download.
                listener.mLoadVoiceFileListener = loadVoiceListener;
            } else {
                /**
                 * 未在下载，则将监听器包装，保存在正在下载中并开始下载
                 */
                DownLoadingVoice newDownLoadingVoice = new DownLoadingVoice(entity, new LoadVoiceListenerWrap(entity, loadVoiceListener));

                // The entry is stored before download() starts, so a request arriving while it
                // runs joins it instead of starting a second one.
                mDownLoadingVoices.put(objId, newDownLoadingVoice);
                newDownLoadingVoice.download();
            }
        }
    }

    /**
     * 删除从服务器加载语音资源的监听器
     *
     * @param objId
     */
    public void removeLoadVoiceFileListener(String objId) {

        DownLoadingVoice downLoadingVoice = mDownLoadingVoices.get(objId);

        if (downLoadingVoice != null) {
            LoadVoiceListenerWrap listener = (LoadVoiceListenerWrap) downLoadingVoice.getDownLoadVoiceFileListener();
            // The download keeps running and still writes its result to the database; only the UI
            // callback is cut off.
            listener.mLoadVoiceFileListener = null;
        }
    }

    /**
     * 获取本地语音文件，无则返回空
     *
     * @param path 文件路径
     * @return 文件路径字符串
     */
    private String getLocalVoiceFile(String path) {

        String localVoiceFilePath = null;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                localVoiceFilePath = path;
            }
        }
        return localVoiceFilePath;
    }


    /**
     * 获取语音文件的监听器接口
     */
    public interface LoadVoiceFileListener {

        /**
         * 语音文件加载成功
         */
        void loadSuccess();

        void loadFail();

        void startDownLoad();
    }

    /**
     * 从服务器加载文件的监听器
     */
    private class LoadVoiceListenerWrap implements DownLoadingVoice.DownLoadVoiceFileListener {

        private ChatMsgEntityVO mChatMsgEntity;
        private LoadVoiceFileListener mLoadVoiceFileListener;

        private LoadVoiceListenerWrap(ChatMsgEntityVO chatMsgEntity, LoadVoiceFileListener listener) {
            this.mChatMsgEntity = chatMsgEntity;
            this.mLoadVoiceFileListener = listener;
        }

        /**
         * The caller's listener is notified first; the entity is then marked with download status
         * 2 and the new path, saved, and removed from the in-progress map.
         */
        @Override
        public void loadSuccess(String filePath) {

            if (mLoadVoiceFileListener != null) {
                mLoadVoiceFileListener.loadSuccess();
            }

            mChatMsgEntity.setIsDownload(2);
            mChatMsgEntity.setPath(filePath);
            mChatDBHelper.updateDownloadStatus(mChatMsgEntity.getIsDownload(), mChatMsgEntity.getPath(),
                    mChatMsgEntity.getObjid());

            String objId = mChatMsgEntity.getObjid();
            removeDownloadingVoice(objId);
        }

        @Override
        public void loadFail() {

            if (mLoadVoiceFileListener != null) {
                mLoadVoiceFileListener.loadFail();
            }

            mChatMsgEntity.setIsDownload(1);
            // Clearing the path makes the local-file check fail next time, so the next request
            // downloads again.
            mChatMsgEntity.setPath("");
            mChatDBHelper.updateDownloadStatus(mChatMsgEntity.getIsDownload(), mChatMsgEntity.getPath(),
                    mChatMsgEntity.getObjid());

            String objId = mChatMsgEntity.getObjid();
            removeDownloadingVoice(objId);
        }

        @Override
        public void startDownLoad() {

            if (mLoadVoiceFileListener != null) {
                mLoadVoiceFileListener.startDownLoad();
            }
        }
    }


    private void removeDownloadingVoice(String objId) {
        mDownLoadingVoices.remove(objId);
    }

}
