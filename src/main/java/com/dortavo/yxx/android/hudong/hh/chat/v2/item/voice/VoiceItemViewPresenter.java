/*
 * Drives one voice chat item: it binds a message entity to the view, fetches the audio through the
 * chat repository, plays it, resends it and withdraws it. Left items always fetch the audio, while
 * right items first pick a layout from the message's send status and fetch only for status 2.
 * Playback goes through one static MediaPlayer and one static playing-entity reference shared by
 * every instance, so starting a voice in any item stops the one playing in another.
 * setChatPresenter must be called before a withdraw, since the withdraw notice is sent through the
 * chat presenter it stores.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.MessageObjectService;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;

public class VoiceItemViewPresenter extends ItemChatViewPresenter implements VoiceItemViewContract.Presenter {

    /**
     * 正在播放的语音对象
     */
    private static ChatMsgEntityVO mPlayingSoundEntity = null;

    /**
     * 当前操作的聊天信息实体
     */
    private ChatMsgEntityVO mChatMsgEntity = null;


    /**
     * One player for all items; the static block creates it when the class loads.
     */
    private static MediaPlayer sMediaPlayer;

    static {
        sMediaPlayer = new MediaPlayer();
    }

    private VoiceItemViewContract.View mView;
    private RightVoiceItemView mRightView;
    private ChatRepository mChatRepository;
    public ChatContract.Presenter mChatPresenter;

    /**
     * Both this and isGr are set by setChatPresenter and read by voiceWithdraw.
     */
    public ArrayList<String> mListQunMember;
    public boolean isGr;

    public VoiceItemViewPresenter(ItemViewContract.View view, boolean leftViewFlag, ChatRepository
            chatRepository) {
        super(view, leftViewFlag, chatRepository);
        // The view must implement VoiceItemViewContract.View, or this cast throws
        // ClassCastException.
        mView = (VoiceItemViewContract.View) view;
        mChatRepository = chatRepository;
    }

    @Override
    public void refreshLeftView(ChatMsgEntityVO newChatMsgEntity) {
        //记录老的对象
        ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;
        //赋值新对象
        mChatMsgEntity = newChatMsgEntity;
        //刷新Item
        _refreshView(oldChatMsgEntity);
    }

    /**
     * 刷新控件数据
     * @param oldChatMsgEntity 上一次绑定的旧数据
     */
    private void _refreshView(ChatMsgEntityVO oldChatMsgEntity) {

        // 回收资源，删除老对象中下载语音的监听器
        if (oldChatMsgEntity != null) {
            mChatRepository.removeLoadVoiceFileListener(oldChatMsgEntity.getObjid());
        }

        //隐藏重新加载按钮
        mView.hiddenReloadButton();
        // The item starts disabled with reload hidden, so it cannot be played until the repository
        // reports the file as loaded.
        mView.setVoiceContentViewUnable();
        mView.setVoiceTime(mChatMsgEntity.getVoiceTime());

        //获取音频，根据结果更新语音控件状态
        mChatRepository.getVoiceFile(mChatMsgEntity, new ChatRepository.LoadVoiceFileListener() {
            @Override
            public void loadSuccess(String filePath) {
                //刷新语音存储在本地的路径
                mChatMsgEntity.setIsDownload(2);
                mChatMsgEntity.setPath(filePath);
                mView.setVoiceContentViewEnable();
                mView.hiddenReloadButton();
            }

            @Override
            public void loadFail() {
                // The path is left as it was; only the download status changes, to 1.
                mChatMsgEntity.setIsDownload(1);
                mView.setVoiceContentViewUnable();
                mView.showReloadButton();
            }
        });
    }

    @Override
    public void refreshRightView(ChatMsgEntityVO newChatMsgEntity) {
        // Precondition: this presenter's view is a RightVoiceItemView; otherwise the cast throws
        // ClassCastException.
        mRightView = (RightVoiceItemView) mView;
        //记录老的对象
        ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;
        //赋值新对象
        mChatMsgEntity = newChatMsgEntity;

        //消息ID
        int id = mChatMsgEntity.getId();
        //聊天消息的发送状态
        int sendStatus = mChatMsgEntity.getSendStatus();

        /**
         * 未发送成功且当前不在发送中的消息，重置其发送状态并保存
         */
        if (sendStatus != 2 && !mChatRepository.isSendingMessage(id)) {
            // sendStatus was read before this reset, so the switch below still uses the value the
            // entity arrived with.
            resetChatMsgEntityFailSendStatus(mChatMsgEntity);
            mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);
        }

        // Only status 2 goes through _refreshView, which drops the old listener itself.
        if (sendStatus != 2 && oldChatMsgEntity != null) {
            mChatRepository.removeLoadVoiceFileListener(oldChatMsgEntity.getObjid());
        }

        /**
         * 按发送状态显示重发按钮或加载语音
         */
        switch (sendStatus) {
            // For example, status 3 shows the voice enabled with its duration and the resend
            // button visible; status 2 hides resend and loads the audio as a left item does;
            // values not listed leave the view as it was.
            case 0:
            case 4:
            case 6:
            case 7:
                mView.setVoiceContentViewEnable();
                mView.setVoiceTime(mChatMsgEntity.getVoiceTime());
                mRightView.hiddenResendButton();
                mRightView.hiddenReloadButton();
                break;
            case 1:
            case 3:
            case 5:
                mView.setVoiceContentViewEnable();
                mView.setVoiceTime(mChatMsgEntity.getVoiceTime());
                mRightView.showResendButton();
                mRightView.hiddenReloadButton();
                break;
            case 2:
                mRightView.hiddenResendButton();
                _refreshView(oldChatMsgEntity);
                break;
            default:
                break;
        }
    }

    @Override
    public void playSound() {

        // Trace: tapping A with nothing playing stores A and plays it; tapping A again matches and
        // stops it; tapping B while A plays stores B, stops A and plays B from a reset player.
        String path = mChatMsgEntity.getPath();
        //如果重复点击的是同一个对象
        if (mChatMsgEntity == mPlayingSoundEntity) {
            stopPlaySound();
            mPlayingSoundEntity.setPlayingSound(false);
            mPlayingSoundEntity = null;
        } else {
            //此行代码必须放在else里，放在判断之前会导致条件判断永远成立
            mPlayingSoundEntity = mChatMsgEntity;
            stopPlaySound();

            // reset returns the player to its idle state, so a new data source can be set after a
            // previous play or stop.
            sMediaPlayer.reset();
            try {
                // If any step fails, the exception is logged and mPlayingSoundEntity is cleared,
                // so the next click on this item tries to play again.
                sMediaPlayer.setDataSource(path);
                sMediaPlayer.prepare();
                sMediaPlayer.start();

                // The listener is replaced on each play and clears whichever entity is current
                // when the audio ends.
                sMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mPlayingSoundEntity.setPlayingSound(false);
                        mPlayingSoundEntity = null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                mPlayingSoundEntity.setPlayingSound(false);
                mPlayingSoundEntity = null;
            }
        }
    }

    @Override
    public void setChatPresenter(ChatContract.Presenter mChatPresenter, boolean isGr, ArrayList<String> mListQunMember) {
        this.mChatPresenter = mChatPresenter;
        this.isGr = isGr;
        this.mListQunMember = mListQunMember;
    }

    @Override
    public void voiceWithdraw() {
        // Nothing happens when not logged in.
        if (IMManager.isLogin()) {
            final String objId = mChatMsgEntity.getObjid();
            final String packageId = mChatMsgEntity.getPackedid();
            new ProgressExecutor<Integer>(null, R.drawable.progress_bar_loading) {
                @Override
                public Integer execute() throws Exception {
                    // The message object is deleted by objid before the retract call uses the
                    // packed id.
                    ClientFactory.createService(MessageObjectService.class).delete(objId);
                    Integer result;
                    // isGr true calls retractMessage; false calls retractQunMessage.
                    if (isGr) {
                        result = IMManager.imAppProvider.createIMCService().retractMessage(packageId);
                    } else {
                        result = IMManager.imAppProvider.createIMCQunService().retractQunMessage(packageId);
                    }
                    DialogUtils.showELog("赵一测试徹回", "result:" + result);
                    return result;
                }

                @Override
                public void doResult(Integer result) {
                    // The notice is sent as a text message to mListQunMember, carrying the packed
                    // id and the current user's name.
                    mChatPresenter.sendTextMessage(
                            "{<XD H=\"" + packageId + "\" P=\"jsz=~all\">"
                                    + LoginUser.user.getUserName() + "撤回了一条消息"
                                    + "</XD>}", mListQunMember);
                }

                @Override
                public void doException(Exception e) {
                    super.doException(e);
                    DialogUtils.showLongToast(getContext(), "撤回消息失败，请联系后台管理员");
                    e.printStackTrace();
                }
            }.start();
        }
    }

    /**
     * Static, so any code can stop the shared player; it does nothing when no audio is playing.
     */
    public static void stopPlaySound() {

        if (sMediaPlayer.isPlaying()) {
            sMediaPlayer.stop();
        }
    }

    /**
     * Per-instance guard: once a resend starts, further resend taps on this item are ignored for
     * 10000 ms.
     */
    private boolean isDoubleClick = false;

    @Override
    public void resendVoiceMessage() {

        if (!isDoubleClick) {
            isDoubleClick = true;
            // Trace: a tap at 0 s resends and schedules the reset; a tap at 3 s is ignored; after
            // 10 s the handler clears the flag, and a tap resends again.
            doubleClickHandler.sendEmptyMessageDelayed(1, 10000);
            //重置发送状态
            resetChatMsgEntitySuccessSendStatus(mChatMsgEntity);
            // The status is reset and saved before the resend event is posted, and
            // refreshRightView then redraws the item from that new status.
            mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);

            //通知重发该消息
            AppBus.getInstance().post(new ResendMessageEventData(mChatMsgEntity));

            //重发，更新状态
            refreshRightView(mChatMsgEntity);
        }
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * presenter; that thread must have one.
     */
    private Handler doubleClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isDoubleClick = false;
        }
    };
}
