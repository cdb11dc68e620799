/*
 * Declares only a private view holder field for a chat row.
 */
package com.dortavo.yxx.android.hd.hh.chat;

public class ChatMsgShareKcb {

	private ChatMsgViewAdapter.ViewHolder holder;
}
