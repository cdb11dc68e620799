/*
 * Pairs the chat screen's View and Presenter interfaces on top of the base MVP types. The
 * presenter loads local and server history and sends text, voice, image and file messages. It
 * drives the view through list, refresh, recording and window callbacks.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.utils.SoundMeter;

import java.util.ArrayList;
import java.util.List;

public class ChatContract {
	
	public interface View extends BaseView<Presenter>{

		void setChatMessages(List<ChatMsgEntityVO> chatMsgEntitys);
		void finishActivity(String msg);
		void setSelection4ChatMessageListView(int position);
		void callHandlerToSendVoiceMessage(SoundMeter sound);
		void removeHandlerFromSendVoiceMessage();
		void showRecordVoiceTimeShort();
		void clearEditTextViewContent();
		boolean isWindowVisible();
		void closeWindow();
		
		/**
		 * 获取群id
		 * @return
		 */
		String getQunid();
		
		/**
		 * 设置上次更新时间
		 */
		void setLastRefreshTime();
		/**
		 * 设置刷新
		 */
		void setListViewRefresh(boolean isEnable);
		
		void setListViewRefreshComplete();
	}
	
	public interface Presenter extends BasePresenter{
		
		void loadPrePage();
		void loadPrePageNew(ChatMsgEntity msg);
		void firstLoadLocalData();
		void firstLoadServiceData();
		void startRecordVoiceContent();
		void cacelSendVoiceMessage();
		
		/**
		 * 发送文本消息
		 * @param msg
		 * @param listAtFriends
		 */
		void sendTextMessage(String msg, ArrayList<String> listAtFriends);
		
		/**
		 * 结束聊天
		 */
		void endChat();
		
		/**
		 * 发送语音消息
		 */
		void sendVoiceMessage();
		
		/**
		 * 发送图片消息
		 * @param image_path
		 */
		void sendImageMessage(String image_path);
		
		void sendFileMessage(String filePath);
		
		/**
		 * Same as the one-argument form but also carries a file name alongside the path.
		 */
		void sendFileMessage(String filePath,String fileName);
		
		ChatMsgEntity getLastMsg(String packedId);
		}

}
