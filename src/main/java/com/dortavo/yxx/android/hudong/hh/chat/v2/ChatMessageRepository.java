/*
 * Lazily created singleton that passes chat message saves, updates and lookups through to
 * DBHelperChat. getInstance keeps the helper from its first call; later calls ignore their
 * argument and return that same instance. Lookups hand back the helper's raw maps, except
 * getChatMsgEntityByPacketId, which converts the map into a ChatMsgEntity.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMessageRepository {
	
	private static ChatMessageRepository sInstance;
	private DBHelperChat mChatDBHelper;
	
	/**
	 * 私有构造方法
	 * @param chatDBHelper
	 */
	private ChatMessageRepository(DBHelperChat chatDBHelper){
		this.mChatDBHelper = chatDBHelper;
	}
	
	public static ChatMessageRepository getInstance(DBHelperChat chatDBHelper){
		// The instance is built only when none exists yet, so the helper passed on any later call
		// is never stored.
		if(sInstance == null){
			sInstance = new ChatMessageRepository(chatDBHelper);
		}
		return sInstance;
	}

	/**
	 * 保存ChatMsgEntity
	 * @param chatMsgEntity
	 */
	public void saveChatMsgEntity(ChatMsgEntity chatMsgEntity) {
		
		// The single entity is wrapped in a one-element list because the helper's save method
		// takes a list.
		List<ChatMsgEntity> entitys = new ArrayList<ChatMsgEntity>();
		entitys.add(chatMsgEntity);
		mChatDBHelper.saveChatMsgs(entitys);
		
	}

	/**
	 * 更新ChatMsgEntity
	 * @param chatMsgEntity
	 */
	public void updateChatMsgEntity(ChatMsgEntity chatMsgEntity) {
		
		mChatDBHelper.updateChatMessage(chatMsgEntity);
		
	}
	
	public void updateChatMsgIsShowWithPackageId(String packageId,int isShowHz){
		
		mChatDBHelper.updateChatMessageIsShowHzWithPackageId(packageId,isShowHz);
		
	}

	/**
	 * 根据packageId和appid获取chat
	 * @param packageId
	 * @param appid
	 * @return
	 */
	public Map<String, Object> getChatMsgByPackageId(String packageId, String appid) {
		
		return mChatDBHelper.getChat(packageId, appid);
	}
	
	/**
	 * 根据preId和appid获取chat
	 * @param preId
	 * @param appid
	 * @return
	 */
	public Map<String, Object> getChatByPreId(String preId, String appid) {
		
		return mChatDBHelper.getChatByPreId(preId, appid);
	}
	
	public ChatMsgEntity getChatMsgEntityByPacketId(String packetId, String appId) {
		
		Map<String, Object> map = mChatDBHelper.getChat(packetId, appId);
		ChatMsgEntity entity = null;
		// A null map means no matching record; the method then returns null instead of building an
		// entity.
		if(map != null){
		    entity = ChatMsgEntity.convertMapToEntity(map);
		}
		
		return entity;
	}

}
