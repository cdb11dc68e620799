/*
 * Declares the operations behind a live-activity chat screen. These cover filling a caller-owned
 * message list from history, the network or local storage, driving voice recording with a handler,
 * poll task and sound meter, and sending messages. They also cover converting local rows to
 * ChatMsgEntity and checking whether a received message is already in a list. Loads report back
 * through a Callback<Integer>, and implementations define what the integer means.
 */
package com.dortavo.yxx.android.jiaoyan.xiangqing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.dao.BaseRowSet;
import eb.pub.Callback;

import java.util.List;
import java.util.Map;

public interface JiaoyanZhiboModel{
    public void readHistoryFromNetWork(BaseRowSet bd, List<ChatMsgEntity> contentList, List<ChatMsgEntity> history, boolean isFocusLast, int count);

    public void loadFromNetwork(List<ChatMsgEntity> contentList, final Callback<Integer> callback, String kcid, int count);

    public void loadFromLocal(List<ChatMsgEntity> contentList, List<ChatMsgEntity> temp, final Callback<Integer> callback, String kcid);

    public void voiceStart(Handler mHandler, Runnable mPollTask, SoundMeter mSensor, String name);

    public void voiceStop(Handler mHandler, Runnable mPollTask, Runnable mSleepTask, SoundMeter mSensor, android.widget.ImageView mImageView);

    public void chatExit(List<ChatMsgEntity> contentList, Activity activity);

    public void sendMessage(Context context, List<ChatMsgEntity> contentList, ChatMsgEntity entity, String msg, int flag,
                            int yuyinTime, int xingxingPos);

    public void pullRefresh(List<ChatMsgEntity> contentList, List<ChatMsgEntity> history, int count);

    public ChatMsgEntity localToEntity(Map<String, Object> map);

    public boolean isReceiveMsgRepeate(List<ChatMsgEntity> dataList, ChatMsgEntity entity);
}
