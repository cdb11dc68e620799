/*
 * Drives the notice-group screen: it asks the repository for per-type notice groups and passes the
 * result to the view. As a push-message handler, it marks which incoming messages should raise a
 * notification. After messages are received, it stores them before reloading so that the new rows
 * are included in the counts. The constructor registers this presenter with the view, and start
 * triggers the first load.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.yxx.android.base.DataSourceCallBack;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.List;

public class HuDongTongZhiPresenter implements HuDongTongZhiContract.Presenter, MsgReceiveHandler {

    /**
     * 接口V层
     */
    private HuDongTongZhiContract.View    mView;

    /**
     * 接口M类
     */
    private HuDongTongZhiRepository mHuDongTongZhiRepository;

    /**
     * 用户ID
     */
    private String                        mUserId;

    /**
     * 应用ID
     */
    private String                        mAppId;

    /**
     * 接收消息标志
     */
    private boolean mAcceptMsgFlag;


    public HuDongTongZhiPresenter(HuDongTongZhiContract.View view, HuDongTongZhiRepository huDongTongZhiRepository) {
        mView = view;
        mHuDongTongZhiRepository = huDongTongZhiRepository;
        // The user id is read once here; if it is null at that point, each later load tries to
        // read it again.
        mUserId = LoginUser.getUserid();
        mAppId = ParamProviderFactory.getParamProvider().getAppURL();
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        loadTongZhiData();
    }

    @Override
    public void loadTongZhiData() {
        if (mUserId == null) {
            mUserId = LoginUser.getUserid();
            // With no logged-in user, nothing is loaded and the refresh indicator is not changed.
            if (mUserId == null) {
                return;
            }
        }

        // The success and failure branches both clear the refresh indicator, so a refresh ends
        // whichever way the remote load goes.
        mHuDongTongZhiRepository.loadRemoteData(mUserId, mAppId, new DataSourceCallBack<List<GroupBean>>() {
            @Override
            public void onSuccess(List<GroupBean> data) {
                mView.setTongZhiData(data);
                mView.setRefreshView(false);
            }

            @Override
            public void onFail(Exception exception) {
                mView.showExceptionToast(exception);
                mView.setRefreshView(false);
            }
        });

    }

    @Override
    public boolean acceptMsg(List<PushMessage> messages) {
        // The flag is reset on every call and ends true if at least one message in the batch is a
        // push message. Each such message asks for a notification only when the window is not
        // visible.
        mAcceptMsgFlag = false;
        boolean isVisible = mView.isWindowVisible();
        for (PushMessage message : messages) {
            if (message.isPushMessage()) {
                mAcceptMsgFlag = true;
                if (!isVisible) {
                    message.setNeedNotify(true);
                } else {
                    message.setNeedNotify(false);
                }
                continue;
            }
        }
        return mAcceptMsgFlag;
    }

    @Override
    public void onMessageReceived(List<PushMessage> messages) {
        // Storing first matters because loadTongZhiData counts local rows per type when it builds
        // the groups.
        mHuDongTongZhiRepository.insertReceiverData(messages);
        loadTongZhiData();
    }

}
