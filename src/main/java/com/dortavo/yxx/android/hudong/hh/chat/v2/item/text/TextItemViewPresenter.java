/*
 * Presenter for one text chat item, bound to its view in the constructor. refreshLeftView and
 * refreshRightView store the message and render its text. The right path also settles the send
 * status, toggles the resend button and listens for the outcome of a pending send. resendMessage
 * marks the message for sending, persists it, announces it on AppBus and rebinds. textWithdraw
 * retracts the message through the IM service, then sends a notice through the chat presenter,
 * which setChatPresenter must have supplied.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.text;

import android.os.Handler;
import android.os.Message;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.LoginUser;

import java.util.ArrayList;

public class TextItemViewPresenter extends ItemChatViewPresenter implements TextItemViewContract.Presenter {

    private TextItemViewContract.View mView;
    private ChatRepository mChatRepository;
    private ChatMsgEntityVO mChatMsgEntity;
    private TextItemViewContract.RightView mRightView;
    public ChatContract.Presenter mChatPresenter;
    boolean mLeftFlag;
    private boolean isDoubleClick = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the presenter. Any message it gets simply clears the resend lock.
     */
    private Handler doubleClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isDoubleClick = false;
        }
    };
    public boolean isGr;
    public ArrayList<String> mListQunMember;
    public TextItemViewPresenter(ItemViewContract.View view, boolean leftViewFlag, ChatRepository chatRepository) {
        super(view,leftViewFlag,chatRepository);
        mView = (TextItemViewContract.View) view;
        // Registers itself so the view's long-press and resend clicks reach this presenter.
        mView.setPresenter(this);
        mChatRepository = chatRepository;
    }


    @Override
    public void start() {
    }

    @Override
    public void refreshLeftView(ChatMsgEntityVO msgEntityVO) {
        mChatMsgEntity = msgEntityVO;
        String desc = mChatMsgEntity.getDesc();
        mView.showChatTextMessage(desc);
    }

    @Override
    public void refreshRightView(ChatMsgEntityVO msgEntityVO) {
        // Assumes the bound view implements RightView; otherwise this cast throws.
        mRightView = (TextItemViewContract.RightView) mView;
        mView.setUserAvator(msgEntityVO.getUserId());

        /* 旧消息仍在发送中时，取消其发送监听。*/
        ChatMsgEntityVO oldChatMsgEntityVO = mChatMsgEntity;
        // If the previously bound message is still in the repository's sending set, its listener
        // is removed so late callbacks for it no longer touch this presenter.
        if (oldChatMsgEntityVO != null && mChatRepository.isSendingMessage(oldChatMsgEntityVO.getId()))
            mChatRepository.setSendTextMessageListener(oldChatMsgEntityVO.getId(), null);

        mChatMsgEntity = msgEntityVO;
        int entityId = mChatMsgEntity.getId();
        // Read before the reset below and read again after it, so the switch sees the current value.
        int entitySendStatus = mChatMsgEntity.getSendStatus();
        // Status 7 with no send in progress is reset and persisted before display.
        if (entitySendStatus == 7
                && !mChatRepository.isSendingMessage(entityId)) {
            resetChatMsgEntityFailSendStatus(mChatMsgEntity);
            mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);
            entitySendStatus = mChatMsgEntity.getSendStatus();
        }

        String desc = mChatMsgEntity.getDesc();
        mView.showChatTextMessage(desc);

        // Statuses other than 1, 2 and 7 leave the resend button as it was.
        switch (entitySendStatus) {
            case 1:
                mRightView.showResendButton();
                break;
            case 2:
                mRightView.hiddenResendButton();
                break;
            case 7:
                mRightView.hiddenResendButton();
                mChatRepository.setSendTextMessageListener(mChatMsgEntity.getId(),
                    new ChatRepository.SendMessageListener() {
                        @Override
                        public void sendingMessage(ChatMsgEntity msgEntity) {

                        }

                        @Override
                        public void sendMessageSucess(ChatMsgEntity msgEntity) {
                            // Success only updates the stored status; the case 7 path has already
                            // hidden the button.
                            mChatMsgEntity.setSendStatus((short) 2);
                        }

                        @Override
                        public void sendMessageFail(ChatMsgEntity msgEntity) {
                            mChatMsgEntity.setSendStatus((short) 1);
                            mRightView.showResendButton();
                        }
                    });
                break;
        }
    }

    @Override
    public void resendMessage(){
        // Repeat clicks within 10000 ms (10 s) of an accepted resend are ignored until the handler
        // clears the flag.
        if (!isDoubleClick) {
            isDoubleClick = true;
            doubleClickHandler.sendEmptyMessageDelayed(1, 10000);
            mChatMsgEntity.setSendStatus((short) 7);
            mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);
            AppBus.getInstance().post(new ResendMessageEventData(mChatMsgEntity));
            // Rebinds with the same entity, which is both the old and the new message. Its
            // listener is cleared and, if the status is still 7, registered again. Whether status
            // 7 survives depends on whether the repository already reports the message as sending.
            refreshRightView(mChatMsgEntity);
        }
    }

    @Override
    public void setChatPresenter(ChatContract.Presenter presenter, boolean isGr, ArrayList<String> mListQunMember) {
        this.mChatPresenter = presenter;
        this.isGr = isGr;
        this.mListQunMember = mListQunMember;
    }

    @Override
    public void textWithdraw() {
        // Does nothing when not logged in.
        if (IMManager.isLogin()){
            final String packageid = mChatMsgEntity.getPackedid();

            if (packageid==null){
                DialogUtils.showShortToast(mView.getContext(),"撤回失败，请稍后再试或联系管理员");
            }else {
                ProgressExecutor<Integer> pe = new ProgressExecutor<Integer>(null, R.drawable.progress_bar_loading) {
                    @Override
                    public Integer execute() throws Exception {
                        Integer result;
                        // isGr selects retractMessage; otherwise retractQunMessage is used. Both
                        // are keyed by the packed id.
                        if (isGr) {
                            result = IMManager.imAppProvider.createIMCService().retractMessage(packageid);
                        } else {
                            result = IMManager.imAppProvider.createIMCQunService().retractQunMessage(packageid);
                        }
                        DialogUtils.showELog("张三测试徹回","result:"+result);
                        return result;
                    }
                    @Override
                    public void doResult(Integer result) {
                        // Sends a markup notice carrying the packed id and the current user's name
                        // to mListQunMember.
                        mChatPresenter.sendTextMessage("{<XD H=\"" + packageid
                                + "\" P=\"jsz=~all\">" + LoginUser.user.getUserName() + "撤回了一条消息</XD>}",mListQunMember);
                    }
                    @Override
                    public void doException(Exception e) {
                        super.doException(e);
                        // On failure this shows a toast and prints the stack trace, and no notice
                        // is sent.
                        DialogUtils.showLongToast(
                                getContext(),
                                "撤回消息失败，请联系后台管理员");
                        e.printStackTrace();
                    }
                    };
                pe.start();
            }
        }
    }

}
