/*
 * Drives one chat screen, between a view that draws the message list and the repositories that
 * store, load and send messages. It keeps the displayed messages in one list, sorted by server
 * time. Loads from local storage, the server or incoming pushes replace that list as a whole,
 * while send callbacks add to it or patch it by message id. Incoming pushes are counted and then
 * folded in by a handler runnable that reloads local rows. `start()` must run before voice
 * recording, because it creates the sound meter. `endChat()` clears the repository state and
 * closes the window.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.android.controls.allutils.FileUtils;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.at.AtUtils;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice.VoiceItemViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.squareup.otto.Subscribe;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the push receiver: `acceptMsg` decides which pushes belong to this chat, and
 * `onMessageReceived` schedules the reload that shows them.
 */
public class ChatPresenter implements ChatContract.Presenter, MsgReceiveHandler {

    private static final String TAG = ChatPresenter.class.getName();
    /**
     * Pending-push threshold. Below it, reloads are debounced by 100 ms; at or above it, a reload
     * is posted at once.
     */
    private static int MAX_RECEIVED_NEW_MESSAGE_NUM = 30;
    private ChatContract.View mView;
    /**
     * The list given to the view, in ascending server time. Load callbacks swap in a new list
     * object, so the view gets the current reference after every change.
     */
    private List<ChatMsgEntityVO> mChatMsgEntitys = new ArrayList();
    /**
     * Wall-clock milliseconds when recording began. `sendVoiceMessage` subtracts it to get the
     * voice length.
     */
    private long mStartRecordVoiceTime;
    /**
     * Makes the local-then-server first load and the send-queue observer happen only once, even
     * though `start()` can be called again.
     */
    private boolean mFirstLoadData = true;
    private SoundMeter mSoundMeter;
    private String mFriendId;
    private int mHhType;
    /**
     * Filled from the parameter provider's app URL. It is passed with the user and friend ids to
     * key the session counters.
     */
    private String mAppId;

    private ChatRepository mChatRepository;
    private HuDongHuiHuaRepository mHuDongHuiHuaRepository;


    private String mUserId;

    /**
     * `setPresenter` is called before the repositories and ids are assigned, so the view must not
     * call back into the presenter from inside `setPresenter`.
     */
    public ChatPresenter(ChatContract.View view,
                         ChatRepository chatRepository,
                         HuDongHuiHuaRepository huDongHuiHuaReposity,
                         String userId,
                         String friendId,
                         int hhType) {
        mView = view;
        mView.setPresenter(this);
        mChatRepository = chatRepository;
        mHuDongHuiHuaRepository = huDongHuiHuaReposity;
        mUserId = userId;
        mFriendId = friendId;
        mHhType = hhType;
        mAppId = ParamProviderFactory.getParamProvider().getAppURL();
    }

    /**
     * Skips the append when a cached item with the same id already exists. That item's send fields
     * are patched instead, so a message reported twice appears once.
     */
    public void addChatMsgEntityVO(ChatMsgEntityVO chatMsgEntityVO) {
        if (!updateChatEntityVO(chatMsgEntityVO)) {
            mChatMsgEntitys.add(chatMsgEntityVO);
        }
    }

    /**
     * Finds the first cached item whose id equals the entity's id and copies in its packed id,
     * send status, download flag and upload flag. Returns false when no cached item has that id.
     * Content and time are not touched.
     */
    public boolean updateChatEntityVO(ChatMsgEntity entity) {
        int inCacheMsgId = entity.getId();
        boolean isUpdateCache = false;
        for (ChatMsgEntityVO cacheEntity : mChatMsgEntitys) {
            if (cacheEntity.getId() == inCacheMsgId) {
                cacheEntity.setPackedid(entity.getPackedid());
                cacheEntity.setSendStatus(entity.getSendStatus());
                cacheEntity.setIsDownload(entity.getIsDownload());
                cacheEntity.setIsUpload(entity.getIsUpload());
                isUpdateCache = true;
                break;
            }
        }
        return isUpdateCache;
    }

    /**
     * Shared callback for image, voice and file sends and for every resend. A new outgoing message
     * is added and the list is scrolled to its end; success or failure only patches the cached
     * copy. Unlike the text-send callback, it does not write anything back through the repository.
     */
    private ChatRepository.SendMessageListener mSendMessageListener = new ChatRepository.SendMessageListener() {
        @Override
        public void sendingMessage(ChatMsgEntity entity) {
            ChatMsgEntityVO chatMsgEntityVO = ChatMsgEntityVO.convertToChatMsgEntityVO(entity);
            addChatMsgEntityVO(chatMsgEntityVO);
            mView.setChatMessages(mChatMsgEntitys);
            mView.setSelection4ChatMessageListView(mChatMsgEntitys.size());
        }

        @Override
        public void sendMessageSucess(ChatMsgEntity entity) {
            //发送成功的话直接更新缓存
            updateChatEntityVO(entity);
            mView.setChatMessages(mChatMsgEntitys);
        }

        @Override
        public void sendMessageFail(ChatMsgEntity entity) {
            //发送失败的话直接更新缓存

            updateChatEntityVO(entity);
            mView.setChatMessages(mChatMsgEntitys);
        }
    };


    /**
     * Every upload callback here is empty, so upload progress leaves the list as it is. Shown
     * state changes only through the send listener.
     */
    private ChatRepository.UploadFileListener mUploadListener = new ChatRepository.UploadFileListener() {
        @Override
        public void uploadSuccess() {
        }

        @Override
        public void uploadFail() {
        }

        @Override
        public void updateProgress(long upload) {
        }

        @Override
        public void startUpload() {
        }
    };


    @Override
    public void start() {
        // The queue observer's `sendingMessage` adds the message but does not scroll, unlike
        // `mSendMessageListener`.
        if (mFirstLoadData) {
            mFirstLoadData = false;
            firstLoadLocalData();

            mChatRepository.observerSendMessageQueue(new ChatRepository.SendMessageListener() {
                @Override
                public void sendingMessage(ChatMsgEntity entity) {
                    ChatMsgEntityVO chatMsgEntityVO = ChatMsgEntityVO.convertToChatMsgEntityVO(entity);
                    addChatMsgEntityVO(chatMsgEntityVO);
                    mView.setChatMessages(mChatMsgEntitys);
                }

                @Override
                public void sendMessageSucess(ChatMsgEntity entity) {
                    updateChatEntityVO(entity);
                    mView.setChatMessages(mChatMsgEntitys);
                }

                @Override
                public void sendMessageFail(ChatMsgEntity entity) {
                    updateChatEntityVO(entity);
                    mView.setChatMessages(mChatMsgEntitys);
                }
            });
        }
        // Runs on every `start()`, not just the first, so the session's new-message count is
        // zeroed each time the screen resumes.
        mHuDongHuiHuaRepository.resetSessionNewMsgCount(mUserId,mFriendId, mAppId);
        // A fresh meter is made on each start. Recording and voice-send methods use this field, so
        // they rely on `start()` having run first.
        mSoundMeter = new SoundMeter();
    }


    @Override
    public void loadPrePage() {
        // The repository returns the whole list, not just the older page. It replaces the cache,
        // and the scroll target is the growth in size. For example, 20 old rows growing to 40
        // selects index 20, the first previously shown row now sitting below the 20 older ones.
        DataSourceCallBack<List<ChatMsgEntity>> callBack = new DataSourceCallBack<List<ChatMsgEntity>>() {
            @Override
            public void onSuccess(List<ChatMsgEntity> entitys) {

                for (ChatMsgEntity chatMsgEntity : entitys) {
                    DialogUtils.showILog("Notification", "chatMsgEntity" + chatMsgEntity.getContent() + "////time=" + chatMsgEntity.getChattime() + "////" + chatMsgEntity.getServertime());
                }

                int oldsize = mChatMsgEntitys.size();
                DialogUtils.showILog("Notification", "oldSize" + oldsize);
                List<ChatMsgEntityVO> chatMsgEntityVOs = ChatMsgEntityVO.conertChatMsgEntityList(entitys);
                Collections.sort(chatMsgEntityVOs, new ComparatorTime());
                setIsShowSendTime(chatMsgEntityVOs);
                mChatMsgEntitys = chatMsgEntityVOs;
                int nowsize = mChatMsgEntitys.size();
                DialogUtils.showILog("Notification", "newSize" + nowsize);
                mView.setListViewRefreshComplete();
                mView.setChatMessages(mChatMsgEntitys);
                int position = (nowsize - oldsize);
                mView.setSelection4ChatMessageListView(position);
            }

            @Override
            public void onFail(Exception e) {
                mView.setListViewRefreshComplete();
                DialogUtils.showELog("ChatPresenter", "loaddata fail", e);
            }
        };
        mChatRepository.loadData(false, callBack);
    }

    /**
     * 根据2条信息之间的时间差来判断是否要显示时间
     * 如果第一条信息存在，则先显示第一条信息的发送时间
     * 依次计算相邻两条信息的发送时间差，如果大于等于3分钟，则显示后一条信息的发送时间
     *
     * @param chatMsgEntitys
     */
    private void setIsShowSendTime(List<ChatMsgEntityVO> chatMsgEntitys) {
        int nowsize = chatMsgEntitys.size();
        if (nowsize > 0) {
            ChatMsgEntityVO current = chatMsgEntitys.get(0);
            current.setShowSendTime(true);
            for (int i = 1; i < nowsize; i++) {
                ChatMsgEntityVO previous = current;
                ChatMsgEntityVO entity = chatMsgEntitys.get(i);
                current = entity;
                long differ = current.getServertime() - previous.getServertime();
                // The threshold is 3 minutes in milliseconds, 180000, because server times are
                // millisecond values.
                if (differ >= 3 * 60 * 1000l) {
                    entity.setShowSendTime(true);
                } else {
                    entity.setShowSendTime(false);
                }
            }
        }

    }


    /**
     * 发送文本消息
     *
     * @param content
     */
    @Override
    public void sendTextMessage(String content, final ArrayList<String> mListQunMember) {
        // Empty or null text is ignored without touching the input box.
        if (!TextUtils.isEmpty(content)) {
            mView.clearEditTextViewContent();
            /*@集合转换*/
            MsgParse msg = AtUtils.patternAt(content, mListQunMember);
            content = msg.getBody();
            mChatRepository.sendTextMessage(content, new ChatRepository.SendMessageListener() {
                @Override
                public void sendingMessage(ChatMsgEntity entity) {
                    ChatMsgEntityVO chatMsgEntityVO = ChatMsgEntityVO.convertToChatMsgEntityVO(entity);
                    addChatMsgEntityVO(chatMsgEntityVO);
                    mView.setChatMessages(mChatMsgEntitys);
                    mView.setSelection4ChatMessageListView(mChatMsgEntitys.size());
                }

                @Override
                public void sendMessageSucess(ChatMsgEntity entity) {
                    //发送成功的话直接数据库和缓存都更新吧
                    updateChatEntityVO(entity);
                    mChatRepository.updateMsg(entity);
                    mView.setChatMessages(mChatMsgEntitys);
                }

                @Override
                public void sendMessageFail(ChatMsgEntity entity) {
                    //发送失败的话直接更新缓存
                    updateChatEntityVO(entity);
                    // When the failure update touches no stored row, the repository is told to
                    // drop the message entirely. The cached copy was already patched above.
                    long updateCount = mChatRepository.updateMsg(entity);
                    if (updateCount <= 0) {
                        mChatRepository.removeChatMessage(entity);
                    }
                    mView.setChatMessages(mChatMsgEntitys);
                }
            });
        }
    }

    /**
     * 发送图像消息
     *
     * @param imagePath
     */
    @Override
    public void sendImageMessage(final String imagePath) {
        // A null or empty path sends nothing.
        if (!TextUtils.isEmpty(imagePath)) {
            mChatRepository.sendImageMessage(imagePath, mSendMessageListener, mUploadListener);
        }
    }


    /**
     * 取消发送语音消息，删除录制的文件
     */
    @Override
    public void cacelSendVoiceMessage() {
        // Detaches the recording handler first, so the view stops polling the meter before it is
        // stopped.
        mView.removeHandlerFromSendVoiceMessage();
        if (mSoundMeter != null) {
            mSoundMeter.stop();
        }
        try {
            // Deletes the file named by the last `startRecordVoiceContent` call, in the same
            // directory that `getVoiceFileDir()` gives now. Any exception is printed and
            // swallowed.
            File voiceFile = new File(getVoiceFileDir() + File.separator + mVoiceFileName);
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set by `startRecordVoiceContent` and read by the cancel and send paths to rebuild the
     * recording's path.
     */
    private String mVoiceFileName = null;

    /**
     * 开始录制声音
     */
    @Override
    public void startRecordVoiceContent() {
        // The name has one-second resolution, so two recordings started within the same second
        // share a file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        mVoiceFileName = date + ".amr";
        try {
            // The view gets the meter before recording starts, and the start time is taken even if
            // `start` throws.
            mView.callHandlerToSendVoiceMessage(mSoundMeter);
            mSoundMeter.start(getVoiceFileDir(), mVoiceFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mStartRecordVoiceTime = System.currentTimeMillis();
    }

    /**
     * 录制声音结束，发送消息
     */
    @Override
    public void sendVoiceMessage() {
        long currentTime = System.currentTimeMillis();
        // Integer division floors to whole seconds. A hold of 999 ms gives 0 and is rejected as
        // too short; 1500 ms gives 1 and is sent as a 1-second voice.
        long playTime = (currentTime - mStartRecordVoiceTime) / 1000;
        String filePath = getVoiceFileDir() + File.separator + mVoiceFileName;
        // With no recorded file, nothing is sent and the cancel path cleans up.
        if(FileUtils.isFileExist(filePath)) {
            if (playTime < 1) {
                mView.showRecordVoiceTimeShort();//显示说话时间过短布局
                cacelSendVoiceMessage();
            } else {
                mView.removeHandlerFromSendVoiceMessage();
                mSoundMeter.stop();
                try {
                    mChatRepository.sendVoiceMessage(filePath, (int) playTime, mSendMessageListener, mUploadListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            cacelSendVoiceMessage();
        }
    }

    /**
     * Returns an empty string if the directory lookup throws. Callers then build a path from just
     * the separator and the file name.
     */
    public static String getVoiceFileDir() {
        String voiceFilePath = "";
        try {
            voiceFilePath = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return voiceFilePath;
    }

    @Override
    public void sendFileMessage(final String filePath) {
        // Unlike the image path, this passes the path on without an empty check.
        mChatRepository.sendFileMessage(filePath, mSendMessageListener, mUploadListener);
    }


    @Override
    public void sendFileMessage(String filePath, String fileName) {
        mChatRepository.sendFileMessage(filePath, fileName, mSendMessageListener, mUploadListener);
    }

    @Subscribe
    public void resendMessage(ResendMessageEventData eventData) {
        ChatMsgEntityVO chatMsgEntityVO = eventData.entity;
        int msgType = chatMsgEntityVO.getMsgType();
        // Sent text, voice, image and file messages go to their resend methods. Any other type is
        // ignored.
        switch (msgType) {
            case ChatMsgEntityVO.TYPE_TEXT_SEND:
                resendTextMessage(chatMsgEntityVO);
                break;
            case ChatMsgEntityVO.TYPE_SOUND_SEND:
                resendVoiceMessage(chatMsgEntityVO);
                break;
            case ChatMsgEntityVO.TYPE_IMAGE_SEND:
                resendImageMessage(chatMsgEntityVO);
                break;
            case ChatMsgEntityVO.TYPE_FILE_SEND:
                resendFileMessage(chatMsgEntityVO);
                break;
            default:
                break;
        }
    }

    /**
     * The event's own object is used to patch the cached item with the same id, so the list
     * reflects its current send fields before the repository resends by that id.
     */
    private void resendTextMessage(ChatMsgEntityVO chatMsgEntityVO) {

        updateChatEntityVO(chatMsgEntityVO);

        int cacheId = chatMsgEntityVO.getId();
        mChatRepository.resendTextMessage(cacheId, mSendMessageListener);
    }

    /**
     * Same as text, but the repository also receives the upload listener, since image resends go
     * through an upload.
     */
    private void resendImageMessage(ChatMsgEntityVO chatMsgEntityVO) {

        updateChatEntityVO(chatMsgEntityVO);

        int cacheId = chatMsgEntityVO.getId();
        mChatRepository.resendImageMessage(cacheId, mSendMessageListener, mUploadListener);
    }

    /**
     * Voice resends receive no upload listener, unlike image and file resends.
     */
    private void resendVoiceMessage(ChatMsgEntityVO chatMsgEntityVO) {

        updateChatEntityVO(chatMsgEntityVO);

        int cacheId = chatMsgEntityVO.getId();
        mChatRepository.resendVoiceMessage(cacheId, mSendMessageListener);
    }

    /**
     * File resends, like image resends, receive both the send listener and the upload listener.
     */
    private void resendFileMessage(ChatMsgEntityVO chatMsgEntityVO) {

        updateChatEntityVO(chatMsgEntityVO);

        int cacheId = chatMsgEntityVO.getId();
        mChatRepository.resendFileMessage(cacheId, mSendMessageListener, mUploadListener);
    }

    /**
     * 重发回执文件
     */
    private void resendFileHzMessage(ChatMsgEntityVO chatMsgEntityVO) {

        updateChatEntityVO(chatMsgEntityVO);
        int cacheId = chatMsgEntityVO.getId();
        mChatRepository.resendFileHzMessage(cacheId, mSendMessageListener, mUploadListener);

    }

    @Override
    public boolean acceptMsg(List<PushMessage> aryResultMsgs) {
        boolean acceptMsgFlag = false;
        // Visibility is read once, so every message in the batch is judged against the same window
        // state.
        boolean windowVisibleFlag = mView.isWindowVisible();
        for (PushMessage msg : aryResultMsgs) {
            boolean _acceptFlag = false;
            // A message belongs to this chat only if it is a personal or group message whose
            // friend id equals this chat's id, compared ignoring case.
            if ((msg.isGrMessage() || msg.isQunMessage()) && mFriendId.equalsIgnoreCase(msg.getFriendId())) {
                _acceptFlag = true;
            }
            // Each matching withdraw message schedules a reload with the whole batch and marks the
            // batch as accepted, even when it belongs to another chat.
            if (msg.getType() == PushMessage.TYPE_WITHDRAW && (msg.getContent().indexOf("撤回") != -1 || msg.getContent().indexOf("XD") != -1)) {
                acceptMsgFlag = true;
                onMessageReceived(aryResultMsgs);
            }
            // Takes the group id from the `qid=` segment of a semicolon-separated body. Only
            // content with the Chinese removal marker closes the screen; content matching only the
            // other marker leaves it open.
            if (msg.getType() == PushMessage.TYPE_QUN && (msg.getContent().indexOf("移出群聊") != -1 || msg.getContent().indexOf("XQM") != -1)) {
                String[] content = msg.getContent().split(";");
                String qunid = "";
                for (String con : content) {
                    if (con.startsWith("qid=")){
                        qunid = con.replace("qid=", "");
                        break;
                    }
                }
                if (!qunid.isEmpty() && qunid.equals(mView.getQunid())) {
                    if (msg.getContent().indexOf("移出群聊") != -1) {//被移出群聊 特殊处理
                        mView.finishActivity("你已被移除该群");
                    }
                }
            }
            // Same `qid=` parsing, but a trailing `"}` is also stripped from the id. A match
            // closes the screen with the dissolved-group text.
            if (msg.getType() == PushMessage.TYPE_PUSH && msg.getContent().indexOf("msgtype=qun_remove") != -1) {
                String[] content = msg.getContent().split(";");
                String qunid = "";
                for (String con : content) {
                    if (con.startsWith("qid=")){
                        qunid = con.replace("qid=", "").replace("\"}", "");
                        break;
                    }
                }
                if (!qunid.isEmpty() && qunid.equals(mView.getQunid())) {
                    mView.finishActivity("该群已被解散");
                }
            }
            // Accepted messages ask for a notification only when the window is hidden. Every
            // message not for this chat always asks for one.
            if (_acceptFlag) {
                acceptMsgFlag = true;
                // This count feeds the reload size in `mReceiveMessageRunnble` and the
                // immediate-post threshold in `onMessageReceived`.
                mReceivedNewMessageCount++;
                if (!windowVisibleFlag) {
                    msg.setNeedNotify(true);
                } else {
                    msg.setNeedNotify(false);
                }
            } else {
                msg.setNeedNotify(true);
            }
        }
        return acceptMsgFlag;
    }

    @Override
    public void onMessageReceived(List<PushMessage> msgs) {
        // Each call cancels any pending run before posting, so a burst of calls leads to one
        // reload. Below 30 pending it waits 100 ms; at 30 or more it runs on the next loop.
        if (mReceivedNewMessageCount < MAX_RECEIVED_NEW_MESSAGE_NUM) {
            mHandler.removeCallbacks(mReceiveMessageRunnble);
            mHandler.postDelayed(mReceiveMessageRunnble, 100L);
        } else {
            mHandler.removeCallbacks(mReceiveMessageRunnble);
            mHandler.post(mReceiveMessageRunnble);
        }
    }


    @Override
    public void endChat() {
        // Playback stops first. Then the repository's chat state is cleared, the session count is
        // zeroed and saved with 0, and only after that is the window closed.
        VoiceItemViewPresenter.stopPlaySound();
        mChatRepository.clearChatInfo();
        mHuDongHuiHuaRepository.resetSessionNewMsgCount(mUserId,mFriendId,mAppId);
        // The session is saved only when one exists for this user, friend and app.
        ChatSessionEntity session = mHuDongHuiHuaRepository.getSessionEntity(mUserId, mFriendId, mAppId);
        if(session != null) {
            mHuDongHuiHuaRepository.saveSession(session, 0);
        }
        mView.closeWindow();
    }

    /**
     * 第一次进入聊天界面，先展示本地消息，然后查询服务端消息
     * */
    @Override
    public void firstLoadLocalData() {
        // The server load starts only after the local callback fires, whether it succeeds or
        // fails, so local rows are drawn first and the server result replaces them.
        DataSourceCallBack<List<ChatMsgEntity>> callBack = new DataSourceCallBack<List<ChatMsgEntity>>() {
            @Override
            public void onSuccess(List<ChatMsgEntity> entitys) {
                List<ChatMsgEntityVO> chatMsgEntityVOs = ChatMsgEntityVO.conertChatMsgEntityList(entitys);
                Collections.sort(chatMsgEntityVOs, new ComparatorTime());
                setIsShowSendTime(chatMsgEntityVOs);
                mChatMsgEntitys = chatMsgEntityVOs;
                mView.setChatMessages(mChatMsgEntitys);
                mView.setSelection4ChatMessageListView(mChatMsgEntitys.size());
                firstLoadServiceData();
            }

            @Override
            public void onFail(Exception e) {
                DialogUtils.showELog("ChatPresenter", "loaddata fail", e);
                // On failure the view gets null instead of the cached list.
                mView.setChatMessages(null);
                firstLoadServiceData();
            }
        };
        // The first local page is 20 messages.
        int limit = 20;
        mChatRepository.loadLocalData(limit, callBack);
    }

    /**
     * 加载服务端历史消息，加载期间禁用列表刷新
     * */
    @Override
    public void firstLoadServiceData() {
        // Pull-to-refresh is turned off until the server callback returns. Both success and
        // failure turn it back on, so a failed load does not leave it disabled.
        mView.setListViewRefresh(false);
        DataSourceCallBack<List<ChatMsgEntity>> callBack = new DataSourceCallBack<List<ChatMsgEntity>>() {
            @Override
            public void onSuccess(List<ChatMsgEntity> entitys) {
                List<ChatMsgEntityVO> chatMsgEntityVOs = ChatMsgEntityVO.conertChatMsgEntityList(entitys);
                Collections.sort(chatMsgEntityVOs, new ComparatorTime());
                setIsShowSendTime(chatMsgEntityVOs);
                mChatMsgEntitys = chatMsgEntityVOs;
                mView.setChatMessages(mChatMsgEntitys);
                mView.setSelection4ChatMessageListView(mChatMsgEntitys.size());
                mView.setListViewRefresh(true);
            }

            @Override
            public void onFail(Exception e) {
                DialogUtils.showELog("ChatPresenter", "loaddata fail", e);
                mView.setListViewRefresh(true);
            }
        };
        mChatRepository.getFristServiceHistoryMessage(callBack);
    }

    @Override
    public void loadPrePageNew(ChatMsgEntity entity) {
        if (entity != null) {
            DataSourceCallBack<List<ChatMsgEntity>> callBack = new DataSourceCallBack<List<ChatMsgEntity>>() {
                @Override
                public void onSuccess(List<ChatMsgEntity> entitys) {
                    int oldSize = mChatMsgEntitys.size();
                    List<ChatMsgEntityVO> chatMsgEntityVOs = ChatMsgEntityVO.conertChatMsgEntityList(entitys);
                    Collections.sort(chatMsgEntityVOs, new ComparatorTime());
                    setIsShowSendTime(chatMsgEntityVOs);
                    mChatMsgEntitys = chatMsgEntityVOs;
                    int nowsize = mChatMsgEntitys.size();
                    mView.setListViewRefreshComplete();
                    mView.setChatMessages(mChatMsgEntitys);
                    // As in `loadPrePage`, scrolling by the size growth keeps the previously top
                    // row in view.
                    int position = (nowsize - oldSize);
                    mView.setSelection4ChatMessageListView(position);
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    mView.setListViewRefreshComplete();
                    DialogUtils.showELog("ChatPresenter", "loaddata fail", e);
                }
            };
            mChatRepository.loadPrePageNew(callBack, entity);
        } else {
            firstLoadServiceData();
        }
    }

    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates the
     * presenter. The runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Pushes accepted but not yet shown. The runnable subtracts only what it snapshotted, so
     * pushes counted during a load are kept.
     */
    private int mReceivedNewMessageCount = 0;

    private Runnable mReceiveMessageRunnble = new Runnable() {
        @Override
        public void run() {
            final int currentNewMessageCount = mReceivedNewMessageCount;
            // Asks for enough local rows to cover the current list plus the pending pushes. For
            // example, 20 shown and 3 pending gives a limit of 23.
            final int limit = mChatMsgEntitys.size() + mReceivedNewMessageCount;
            mChatRepository.loadLocalData(limit, new DataSourceCallBack<List<ChatMsgEntity>>() {
                @Override
                public void onSuccess(List<ChatMsgEntity> chatMsgEntitys) {
                    // If 2 more pushes arrive while the load for 3 is running, the count goes from
                    // 5 to 2 here, and another reload is posted 100 ms later.
                    mReceivedNewMessageCount -= currentNewMessageCount;
                    if (mReceivedNewMessageCount > 0) {
                        mHandler.postDelayed(mReceiveMessageRunnble, 100);
                    }
                    int oldSize = mChatMsgEntitys.size();
                    List<ChatMsgEntityVO> chatMsgEntityVOs = ChatMsgEntityVO.conertChatMsgEntityList(chatMsgEntitys);
                    Collections.sort(chatMsgEntityVOs, new ComparatorTime());
                    setIsShowSendTime(chatMsgEntityVOs);
                    mChatMsgEntitys = chatMsgEntityVOs;
                    int newSize = mChatMsgEntitys.size();
                    mView.setChatMessages(mChatMsgEntitys);
                    // Scrolls to the last row so the newest message is visible.
                    mView.setSelection4ChatMessageListView(newSize - 1);

                }

                @Override
                public void onFail(Exception e) {
                    DialogUtils.showELog(TAG, "load recevie data fail", e);
                }
            });
        }
    };

    /***
     * 根据packedId换取数据库和缓存中相同纽带消息的对象
     * @param packedId
     * @return
     */
    @Override
    public ChatMsgEntity getLastMsg(String packedId) {
        // Any exception, including a null cache map, is printed and turned into a null return.
        try {
            ChatMsgEntity lastMsg;
            {
                Map<Integer, ChatMsgEntity> map = mChatRepository.getChatMsgEntitysCache();
                ChatMsgEntity entity = null;
                // The loop does not break, so when several cached entries share the packed id, the
                // one met last in key iteration wins. A null `packedId` matches nothing and yields
                // null.
                for (int key : map.keySet()) {
                    if (packedId != null && map != null && map.get(key) != null && map.get(key).getPackedid() != null && packedId.equals(map.get(key).getPackedid()))
                        entity = map.get(key);
                }
                if (entity != null) {
                    lastMsg = entity;
                    // The stored row, found by packed id and the cached entry's user id, overrides
                    // the cached entry. If no row is found, the cached entity is returned.
                    Map<String, Object> data = mChatRepository.getChatMsg(entity.getPackedid(), lastMsg.getUserId());
                    if (data != null) {
                        lastMsg = ChatMsgEntity.convertMapToEntity(data);
                    }
                } else {
                    lastMsg = null;
                }
            }
            return lastMsg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 时间排序
     */
    public static class ComparatorTimeMsg implements Comparator<ChatMsgEntity> {
        @Override
        @SuppressLint("UseValueOf")
        public int compare(ChatMsgEntity object1, ChatMsgEntity object2) {
            return new Long(object1.getServertime())
                    .compareTo(object2.getServertime());
        }
    }

    /**
     * 时间排序
     */
    public static class ComparatorTime implements Comparator<ChatMsgEntityVO> {
        @Override
        @SuppressLint("UseValueOf")
        public int compare(ChatMsgEntityVO object1, ChatMsgEntityVO object2) {
            return new Long(object1.getServertime())
                    .compareTo(object2.getServertime());
        }
    }
}
