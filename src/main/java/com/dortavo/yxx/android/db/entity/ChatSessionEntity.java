/*
 * Holds one row of the chat session list: the logged-in account, the app, the peer or group the
 * session is with, the last message text, its time and state, and an unread count. Constructors
 * build it from a pushed PushMessage or from an IMMsg. Each constructor normalises the peer and
 * sender ids through the friend and group caches. getContentValues then turns the result into the
 * column map used for database writes. The isShow, isChecked and isDelete flags live only in
 * memory and are not part of that map.
 */
package com.dortavo.yxx.android.db.entity;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;

import eb.android.EBApplication;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.sql.Timestamp;
import java.util.Map;

public class ChatSessionEntity {
	/**团组消息*/
	public static final short TZ_TYPE = 3;
	private String id;
	
	private String userId;//登录帐号   单账号多会话判断显示
    private String appId;//机构id   显示图标
    
    /**
     * -1	聊天删除
     * 0    单人
     * 1    多人
     * 2    群聊
     * 3    通知
     */
    private short ty;
    private String friendId;//根据会话类型分别存单聊人id和群聊id
    private String senderId;//当最后一条消息是团队成员时，设置这个值 //不用考虑发送状态的最后一条消息在回调里拿取得到

    private String content;
    private Timestamp sj;
    private short zt;

	/**
	 * Every constructor here starts this at 0.
	 */
	private int newMsgCount;
    
    private boolean isShow = false;//是否显示在 UI 此项 服务端不需要存
    private boolean isChecked = false;//是否选中
    private int isDelete = 0;//是否删除，此项 服务端不需要存
	public ChatSessionEntity() {
	}
	
	/**
	 * ty defaults to 0 and is then chosen from the push. A send-status push reloads content and
	 * session_type from the local chat row found by packet id and user id. Otherwise individual
	 * pushes keep 0 and group pushes get 2. sj is taken from the server time.
	 */
	public ChatSessionEntity(PushMessage m) {
		this.userId = m.getUserId();
		this.appId = m.getAppId();
		
		this.content = m.getContent();
		this.ty = 0;
		if (m.isSendStatusMessage() == true) {
			String packetId = m.getPacketId();
			String userId = m.getUserId();
			DBHelperChat chatHelper = new DBHelperChat(EBApplication.app);	
			Map<String, Object> chatMap = chatHelper.getChat(packetId, userId);
			if(chatMap == null){//发送中消息在客户端已删除
				// Returning here leaves friendId, senderId and sj null and zt and newMsgCount at
				// 0. getContentValues then stores the current time for sj.
				return;
			}
			this.content = (String)chatMap.get("content");
			// session_type goes through toString, so it parses whether the row holds a number or a
			// string. A value outside the short range throws NumberFormatException.
			this.ty = Short.parseShort(chatMap.get("session_type").toString());
		}
		else if(m.isGrMessage()){
			this.ty = 0;
		}
		else if(m.isQunMessage()){
			this.ty = 2;
		}
		
		// The peer id is first matched against the friend cache and, on a hit, replaced by the
		// cached friend's id. That result is then tried as a group id, so a group hit overrides a
		// friend hit.
		this.friendId = m.getFriendId();
		IM_Friend chatUser = IMFriendCache.cache.getFriend(friendId);
		if (chatUser != null) {
			this.friendId = chatUser.getFriendid();
		}
		IM_Qun im_Qun = IMQunAndDiscusCache.cache
				.getQun(this.friendId);
		if (im_Qun != null) {
			this.friendId = im_Qun.getQid();
		}
		this.senderId = m.getSender();
		IM_Friend sender = IMFriendCache.cache.getFriend(this.senderId);
		if (sender != null) {
			this.senderId = sender.getFriendid();
		}
		this.sj = m.getServerTime();
		this.zt = 0;
		this.newMsgCount = 0;
	}
	
	public ChatSessionEntity(IMMsg m) {
		this.content = m.getContent();
		// Unlike the push constructor, account and app come from the current login and the
		// parameter provider rather than from the message.
		this.userId = LoginUser.getUserid();
		this.appId = ParamProviderFactory.getParamProvider().getAppURL();
		
		// Both ids lose the yxxeb_ prefix before the cache lookups, e.g. "yxxeb_1001" becomes
		// "1001"; an id without the prefix is unchanged.
		this.friendId = m.getFriendid().replace("yxxeb_", "");
		this.senderId = m.getSenderid().replace("yxxeb_", "");
		
		IM_Friend chatUser = IMFriendCache.cache.getFriend(friendId);
		if (chatUser != null) {
			this.friendId = chatUser.getFriendid();
		}
		IM_Qun im_Qun = IMQunAndDiscusCache.cache
				.getQun(this.friendId);
		if (im_Qun != null) {
			this.friendId = im_Qun.getQid();
		}
		IM_Friend sender = IMFriendCache.cache.getFriend(this.senderId);
		if (sender != null) {
			this.senderId = sender.getFriendid();
		}
		
		
		this.sj = m.getSj();
		this.ty = m.getTy();
		this.zt = m.getZt();
		this.newMsgCount = 0;
	}
	
	/**
	 * Chains to the push constructor, then overrides content and ty and stamps sj with the local
	 * clock instead of the server time.
	 */
	public ChatSessionEntity(PushMessage m,String content, short ty) {
		this(m);
		this.content = content;
		this.ty = ty;
		this.sj = new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * Keeps everything the push constructor derived except ty, which the caller's value replaces,
	 * even after a send-status reload.
	 */
	public ChatSessionEntity(PushMessage m, short ty) {
		this(m);
		this.ty = ty;
	}
	
	public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("appid", appId);
        values.put("content", content);
        values.put("friendid", friendId);
        values.put("senderid", senderId);
        // A null sj is stored as the current time in milliseconds, so the sj column always gets a
        // value. Otherwise Timestamp.getTime gives epoch milliseconds.
        values.put("sj", this.sj==null?System.currentTimeMillis():sj.getTime());
        values.put("ty", ty);
        values.put("zt", zt);
        values.put("newMsgCount", newMsgCount);
        return values;
    }

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public short getTy() {
		return ty;
	}

	public void setTy(short ty) {
		this.ty = ty;
	}

	public Timestamp getSj() {
		return sj;
	}

	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * These three checks compare ty with the codes 0, 1 and 2 respectively; the codes -1 and 3
	 * match none of them.
	 */
	public boolean isGrMsg(){
		return getTy()==0;
	}
	
	public boolean isDisMsg(){
		return getTy()==1;
	}
	
	public boolean isMcuMsg(){
		return getTy()==2;
	}
	
}
