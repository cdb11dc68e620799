/*
 * Turns a stored chat message into a display object. convertToChatMsgEntityVO copies the persisted
 * fields and parses the content with MsgParse. From the object that getNr returns, it derives the
 * voice length, an @-mention-aware summary, a display type and a sender name. The display type
 * depends on the content type id and on whether the sender id matches the owning user id. The name
 * comes from the login session, the friend cache or the group member cache.
 * conertChatMsgEntityList runs the same conversion over a list.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.vo;

import android.text.TextUtils;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAppCommand;
import com.dortavo.jsxx.imc.msg.NrAppResponse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrKcb;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;

import eb.android.DialogUtils;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatMsgEntityVO extends ChatMsgEntity {
	
	private String desc;
	private String senderName;//发送人姓名
	private int msgType;//消息显示类型
	public boolean isShowSendTime;//是否显示发送时间
	private boolean isDm=false;//是否点名消息
	public  boolean isPlayingSound;//是否正在播放语音
	
	
	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isDm() {
		return isDm;
	}

	public void setDm(boolean isDm) {
		this.isDm = isDm;
	}

	public boolean isShowSendTime() {
		return isShowSendTime;
	}

	public void setShowSendTime(boolean isShowSendTime) {
		this.isShowSendTime = isShowSendTime;
	}
	
	public boolean isPlayingSound() {
		return isPlayingSound;
	}

	public void setPlayingSound(boolean isPlayingSound) {
		this.isPlayingSound = isPlayingSound;
	}

	/**
	 * Send and receive variants of the same content kind use different values, so the list can
	 * draw them on different sides. System and command types have one value for both directions.
	 */
	public final static int TYPE_TEXT_RECEIVE=0;//接收文本                                       
	public final static int TYPE_SOUND_RECEIVE=2;//语音消息
	public final static int TYPE_SOUND_SEND=3;  
	public final static int TYPE_TEXT_SEND=1;//发送文本
	public final static int TYPE_IMAGE_RECEIVE=4;//图片
	public final static int TYPE_IMAGE_SEND=5;//图片
	public final static int TYPE_URL=6;//链接  
	public final static int TYPE_FILE_RECEIVE=7;//文件消息
	public final static int TYPE_FILE_SEND=8;//文件消息
	public final static int TYPE_KCB_RECEIVE=9;//课程表
	public final static int TYPE_KCB_SEND=10;//课程表
	public final static int TYPE_FILE_HZ=11;//系统消息
	public final static int TYPE_FILE_NOHZ=12;//系统消息
	public final static int TYPE_ZB_DM=13;//指令消息
	
	
	/**
	 * Checks run in order and the first match wins. A system type splits into TYPE_FILE_HZ or
	 * TYPE_FILE_NOHZ by isShowHz. Command and response types both give TYPE_ZB_DM. @-mentions and
	 * any unknown id fall back to TYPE_TEXT_RECEIVE.
	 */
	public static int convertNrTypeToReceiveChatMsgType(String typeId,boolean isShowHz){
		int msgType = TYPE_TEXT_RECEIVE;
		
		if(NrImage.isMe(typeId)){
			msgType=TYPE_IMAGE_RECEIVE;
		}else if(NrSound.isMe(typeId)){
			msgType=TYPE_SOUND_RECEIVE;
		}else if(NrText.isMe(typeId)){
			msgType=TYPE_TEXT_RECEIVE;
		}else if(NrKcb.isMe(typeId)){
			msgType=TYPE_KCB_RECEIVE;
		}else if(NrFile.isMe(typeId)){
			msgType=TYPE_FILE_RECEIVE;
		}else if(NrSys.isMe(typeId)&&isShowHz){
			msgType=TYPE_FILE_HZ;
		}else if(NrSys.isMe(typeId)&& !isShowHz){
			msgType=TYPE_FILE_NOHZ;
		}else if(NrAppCommand.isMe(typeId)||NrAppResponse.isMe(typeId) ){
			msgType=TYPE_ZB_DM;
		}else if(NrAt.isMe(typeId)){
			msgType=TYPE_TEXT_RECEIVE;
		}else{
			msgType = TYPE_TEXT_RECEIVE;
		}
		
		return msgType;
	}
	
	/**
	 * Mirrors the receive mapping for messages whose sender is the current user. Only image,
	 * sound, text, course table and file have distinct send values; the rest give the same
	 * constants as on the receive side.
	 */
	public static int convertNrTypeToSendChatMsgType(String typeId,boolean isShowHz){
		int msgType = TYPE_TEXT_SEND;
		
		if(NrImage.isMe(typeId)){
			msgType=TYPE_IMAGE_SEND;
		}else if(NrSound.isMe(typeId)){
			msgType=TYPE_SOUND_SEND;
		}else if(NrText.isMe(typeId)){
			msgType=TYPE_TEXT_SEND;
		}else if(NrKcb.isMe(typeId)){
			msgType=TYPE_KCB_SEND;
		}else if(NrFile.isMe(typeId)){
			msgType=TYPE_FILE_SEND;
		}else if(NrSys.isMe(typeId)&&isShowHz){
			msgType=TYPE_FILE_HZ;
		}else if(NrSys.isMe(typeId)&& !isShowHz){
			msgType=TYPE_FILE_NOHZ;
		}else if(NrAppCommand.isMe(typeId)||NrAppResponse.isMe(typeId) ){
			msgType=TYPE_ZB_DM;
		}else if(NrAt.isMe(typeId)){
			msgType=TYPE_TEXT_SEND;
		}else{
			msgType = TYPE_TEXT_SEND;
		}
		
		return msgType;
	}
	
	/**
	 * A null entity yields a VO with every field at its default.
	 */
	public static ChatMsgEntityVO convertToChatMsgEntityVO(ChatMsgEntity entity){
		ChatMsgEntityVO vo = new ChatMsgEntityVO();
		if(entity!=null){
			vo.setId(entity.getId());
			vo.setAppId(entity.getAppId());
			vo.setPackedid(entity.getPackedid());
			vo.setUserId(entity.getUserId());
			vo.setSenderid(entity.getSenderid());
			vo.setFriendid(entity.getFriendid());
			vo.setSessionType(entity.getSessionType());
			vo.setHhType(entity.getHhType());
			vo.setSendStatus(entity.getSendStatus());
			vo.setChattime(entity.getChattime());
			vo.setServertime(entity.getServertime());
			vo.setContent(entity.getContent());
			vo.setObjid(entity.getObjid());
			vo.setPath(entity.getPath());
			vo.setFileSize(entity.getFileSize());
			vo.setVoiceTime(entity.getVoiceTime());
			vo.setIsDownload(entity.getIsDownload());
			vo.setIsUpload(entity.getIsUpload());
			vo.setIsReceiveMsg(entity.getIsReceiveMsg());
			vo.setIsShowHz(entity.getIsShowHz());
			
			MsgParse msg = new MsgParse();
			// Empty or null content is replaced by a fixed non-empty body so the parser always
			// gets input. If getNr then finds nothing, the VO is returned with only the copied
			// fields set, so msgType stays 0, which is TYPE_TEXT_RECEIVE.
			if(!TextUtils.isEmpty(entity.getContent())){
				msg.setBody(entity.getContent());
			}else{
				msg.setBody("~~");
			}
			NrObject nr = getNr(msg);
			if (nr==null) { 
				DialogUtils.showELog("", ""); 
				return vo;
			}
			String nrId = nr.getId();
			String desc = getDesc(msg);
			String href = nr.getHref();
			if(href!=null)href.toString();
			
			if (NrAt.isMe(nrId)) {
			}
			
			int voicetime=0;
			// The "s" parameter overrides the copied voice time. When it is absent the voice time
			// becomes 0 instead of keeping the stored value: s=7 gives 7, no s gives 0.
			Integer s = nr.getInt("s");
			voicetime=s==null?0:s.intValue();
			
			String cmd=nr.getParam("cmd");
			cmd=cmd==null?"":cmd.toString();
			if (cmd.equals("dm")&&NrAppCommand.isMe(nrId)) {	
				
			}
			
			String jsz="";
			
			jsz = nr.getParam("jsz");
			jsz=jsz==null? "":jsz.toString();
			
			String userid=entity.getUserId();
			String senderid=entity.getSenderid();
	
			boolean isShowHz = isShowHzMsg(nrId, userid, jsz);
			
			int msgType=TYPE_TEXT_RECEIVE;
			// Requires a non-null sender id. The comparison ignores case, so ids differing only in
			// letter case still count as the user's own message and get a send type.
			if(senderid.equalsIgnoreCase(userid)){//发送者
				//如果发送者的id和我一样则显示在右边否则显示在左边
				msgType=convertNrTypeToSendChatMsgType(nrId,isShowHz);
			}else{//接收消息
				msgType=convertNrTypeToReceiveChatMsgType(nrId,isShowHz);
			}
			
			String senderName = getSenderUserName(vo);
		
			vo.setDesc(desc);
			vo.setVoiceTime(voicetime);
			vo.setMsgType(msgType);
			vo.setSenderName(senderName);
		}
		
		return vo;
	}
	
	public static String getDesc(MsgParse msg) {
		String desc = "";
		List<NrObject> list = msg.list();
		if(list != null && !list.isEmpty()){
			Iterator<NrObject> it = list.iterator();
			String str = "";
			while(it.hasNext()){
				NrObject n = it.next();
				if(NrAt.isMe(n.getId())){
					if (IMFriendCache.cache.getFriend(n.getHref()) != null) {
						str = IMFriendCache.cache.getFriend(n.getHref())
								.getXm();
					} else if(IMFriendCache.cache.getFriendByName(n.getHref())!=null){
						str = IMFriendCache.cache
								.getFriendByName(n.getHref()).getXm();
					}else if(n.getHref().equals("all")|| n.getHref().equals("ALL") || n.getHref().equals("All")){
						str = n.getHref();
					}else {
						if(n.getHref().length()==32){
							if(LoginUser.getUserid()!=null&&n.getHref()!=null&&n.getHref().toUpperCase().equals(LoginUser.getUserid().toUpperCase())){
								str = LoginUser.user.getUserName();
							}else{
								str = "未知";
							}
						
						}else{
							str = n.getHref();
						}
					}
					desc+=("@"+str);
				}else{
					desc+=n.getDesc();
				}
			}
		}
		return desc;
	}
	

	/**
	 * For the user's own message the name comes from the client user; an exception there is only
	 * printed, leaving "". Otherwise, hhType 0 reads the friend cache and hhType 1 reads the
	 * member of the group whose id is in friendid. Any other hhType or a cache miss gives null.
	 */
	private static String getSenderUserName(ChatMsgEntityVO entity){
		String senderName = "";
		if(entity.getUserId().equals(entity.getSenderid())){
			try {
				senderName = LoginUser.getClientUser().getUserName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			senderName = null;
			IM_Friend friend = IMFriendCache.cache
					.getFriend(entity.getSenderid());
			if (entity.getHhType() == 0) {
				senderName = friend != null ? friend.getXm() : null;
			} else if (entity.getHhType() == 1) {
				IM_Qun_Member findData = IMQunAndDiscusCache.cache.getMember(
						entity.getFriendid(), entity.getSenderid());
				senderName = findData != null ? findData.getXm() : null;
			}
		}
		
		return senderName;
	}

	
	public static List<ChatMsgEntityVO> conertChatMsgEntityList(List<ChatMsgEntity> entitys){
		List<ChatMsgEntityVO> list = new ArrayList<ChatMsgEntityVO>();
		// Produces one VO per entity in the same order. A null element gives a default VO, but the
		// list itself must be non-null.
		for(ChatMsgEntity entity : entitys){
			ChatMsgEntityVO vo = new ChatMsgEntityVO();
			vo = convertToChatMsgEntityVO(entity);
			
			list.add(vo);
		}
		
		return list;
	}
}
