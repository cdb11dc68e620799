/*
 * Callbacks a chat list host implements to show toasts, refresh the message list, end refreshing
 * and clear the input.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

public interface ChatActivityListListener {
	
	//取消录音时提示
	public void showToast(String content);
	//消息发送或接收到，消息listview刷新
	public void notifyDataSetChanged();
	//滑动刷新控件停止刷新
	public void onCompleteRefreshListview();
	//清空输入框
	public void cleanEdittext();

}
