/*
 * Handles incoming IM traffic. Chat messages are written to the session and message stores and
 * raise unread counters, and presence updates set a friend's online flag. Other pushes are stored
 * as notifications or, when they are system messages, refresh the group and friend caches.
 * Structured chat content of the form "{<...>}" is parsed by setBody into the shared fields id,
 * href, mParam and desc, which saveChatMessage and markWithdrawnMessage then read, so setBody must
 * run before those fields are used. Repositories are fetched from Injection on each call.
 */
package com.dortavo.yxx.im;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandlers;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatMessageRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.EBApplication;
import eb.client.LoginUser;

import java.util.HashMap;
import java.util.Map;

public class PushMessageBroadcastReceiver extends MsgReceiveHandlers {
	/**
	 * Tag name from the last parsed body. saveChatMessage strips it of quotes, colons and "{<" and
	 * compares it with "XD".
	 */
	private String id;
	/**
	 * Value of the H= attribute with quotes and backslashes removed, used as the packet id of the
	 * message to mark. It is only overwritten when a body has an H= attribute, so it can carry
	 * over from an earlier body.
	 */
	private String href;
	/**
	 * Key/value pairs from the P= attribute, rebuilt by setParam.
	 */
	private  Map<String,String> mParam;
	/**
	 * Text between the first "\">" and the last "</", or null for bodies ending in "/>}".
	 */
	private String desc;

	/**
	 * Each chat message goes through three steps in order: session row, message row, then unread
	 * counter.
	 */
	@Override
	protected void handleUserChatMessage(PushMessage message) {
		
		saveSession(message);
		saveChatMessage(message);
		updateImFriendCacheNewMsgCount(message);
	}
	
	private void updateImFriendCacheNewMsgCount(PushMessage chatMsg) {
		// The unread count grows by one only when all of these hold: the message is personal or
		// group, its conversation is not the one ChatRepository reports as open (compared ignoring
		// case), the sender is not the logged-in user, and it is not a send-status message.
		if (chatMsg.isGrMessage()||chatMsg.isQunMessage()) {
			ChatRepository cr = Injection.provideChatRepository(EBApplication.app);
			String chatFriendId=cr.getFriendId();
			String userId=LoginUser.getUserid();
			String senderUserId=chatMsg.getSender();
			// A null open-friend id never matches, so the message is counted as unread.
			if(!chatMsg.getFriendId().equalsIgnoreCase(chatFriendId)&&!senderUserId.equals(userId)){
			if (LoginUser.getUserid()!=null&&!LoginUser.getUserid().equals(senderUserId)) {

				if (chatMsg.isQunMessage()) {
					String friendId = chatMsg.getFriendId();
					// Group counters are keyed by the conversation id, while personal counters
					// below are keyed by the sender.
					IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(friendId);
					if(im_Qun!=null&&!LoginUser.getUserid().equals(senderUserId)&&!chatMsg.isSendStatusMessage()){
						im_Qun.setNewMsgNum(im_Qun.getNewMsgNum() + 1);
					}
				} else if(chatMsg.isGrMessage()){
					String friendId = senderUserId;
					IM_Friend im_f = IMFriendCache.cache.getFriend(friendId);
					if (im_f != null&&!LoginUser.getUserid().equals(senderUserId)&&!chatMsg.isSendStatusMessage()) {
						im_f.setNewMsgNum(im_f.getNewMsgNum() + 1);
					}
				}
			}
			}
		}
	}
	/**
	 * For send-status messages, the session body comes from the stored message found by packet id
	 * and user id, and nothing is saved when none is found. Other messages build the session
	 * straight from the push.
	 */
	private void saveSession(PushMessage chatMsg) {
		ChatSessionEntity chatSessionEntity = null;
		HuDongHuiHuaRepository huRepository = Injection.provideHuDongHuiHuaRepository(EBApplication.app);
		if(chatMsg.isSendStatusMessage()){
			ChatMessageRepository cmRepository = Injection.provideChatMessageRepository(EBApplication.app);
			String packetId = chatMsg.getPacketId();
			String userid = chatMsg.getUserId();
			ChatMsgEntity chatMsgEntity = cmRepository.getChatMsgEntityByPacketId(packetId, userid);
			if(chatMsgEntity!=null){
				String body = chatMsgEntity.getContent();
				short sessionType=0;
				// Session type is 0 for a stored non-group message. For a group it is 1 when the
				// cached group's lx is 1 and 2 otherwise, and it stays 0 if the group is not
				// cached.
				if ((short) chatMsgEntity.getSessionType() != 0) {
					IM_Qun qun = IMQunAndDiscusCache.cache.getQun(chatMsg
							.getFriendId());

					if (qun != null) {
						sessionType = (short) ((qun.getLx() == 1) ? 1
								: 2);
					}
				}
				chatSessionEntity = new ChatSessionEntity(chatMsg, body,sessionType);
				// setSessionIsDelete is called on the friend id before each saveSession.
				huRepository.setSessionIsDelete(chatSessionEntity.getFriendId());
				huRepository.saveSession(chatSessionEntity,1);
			}
		}else{
		if (chatMsg.isQunMessage()) {
			short sessionType = 0;
			IM_Qun qun = IMQunAndDiscusCache.cache.getQun(chatMsg
					.getFriendId());

			if (qun != null) {
				sessionType = (short) ((qun.getLx() == 1) ? 1
						: 2);
			}
			chatSessionEntity = new ChatSessionEntity(chatMsg, sessionType);
		} else {
			
			chatSessionEntity = new ChatSessionEntity(chatMsg);
		}

		ChatRepository cr = Injection.provideChatRepository(EBApplication.app);
		String chatFriendId=cr.getFriendId();
		String userId=LoginUser.getUserid();
		huRepository.setSessionIsDelete(chatSessionEntity.getFriendId());
		if(chatMsg.getFriendId().equalsIgnoreCase(chatFriendId)||chatMsg.getSender().equalsIgnoreCase(userId)){
			huRepository.saveSession(chatSessionEntity, 1);
		}else{
			huRepository.saveSession(chatSessionEntity,1);
		}
		}
	}

	/**
	 * Send-status messages only touch existing rows: they may mark a referenced message, then
	 * stamp the row found by packet id with the current time. Other messages are saved as new
	 * rows, except "XD" bodies, which go through saveWithdraw.
	 */
	private void saveChatMessage(PushMessage chatMsg){
		ChatMessageRepository cmRepository = Injection.provideChatMessageRepository(EBApplication.app);
		ChatMsgEntity chatMsgEntity;
		if(chatMsg.isSendStatusMessage()){
			if(isNrObject(chatMsg.getContent())){
			setBody(chatMsg.getContent());
				// id here is the field just filled by setBody, so a body starting "{<XD " compares
				// equal.
				if(id.replaceAll("\"", "").replaceAll(":", "").replaceAll("\\{<", "").equals("XD")){
					markWithdrawnMessage(chatMsg);
				}
				
			}
			String packetId = chatMsg.getPacketId();
			String userId = chatMsg.getUserId();
			chatMsgEntity = cmRepository.getChatMsgEntityByPacketId(packetId, userId);
			if(chatMsgEntity!=null){
			chatMsgEntity.setServertime(System.currentTimeMillis());
			cmRepository.updateChatMsgEntity(chatMsgEntity);
			}
		}else{
			if(isNrObject(chatMsg.getContent())){
				setBody(chatMsg.getContent());
				if(id.replaceAll("\"", "").replaceAll(":", "").replaceAll("\\{<", "").equals("XD")){
					saveWithdraw(chatMsg);
				}else{
					chatMsgEntity = ChatMsgEntity.covertChatMsgToChatMsgEntity(chatMsg);
					cmRepository.saveChatMsgEntity(chatMsgEntity);
				}
			}else{
			chatMsgEntity = ChatMsgEntity.covertChatMsgToChatMsgEntity(chatMsg);
			cmRepository.saveChatMsgEntity(chatMsgEntity);
			}
		}
	}
	
	//撤回
	private void saveWithdraw(PushMessage chatMsg){
		
		// The referenced message is updated first, then the "XD" message itself is saved as a new
		// row.
		markWithdrawnMessage(chatMsg);
		ChatMessageRepository cmRepository = Injection.provideChatMessageRepository(EBApplication.app);
		ChatMsgEntity chatMsgEntity = ChatMsgEntity.covertChatMsgToChatMsgEntity(chatMsg);
		cmRepository.saveChatMsgEntity(chatMsgEntity);
	}
	
	/**
	 * Does nothing unless href is set. The message whose packet id is href is looked up. Any
	 * message pointing to href through preId takes over that message's preId, so the chain skips
	 * it. The message itself gets an empty preid and isShowHz 1, and is dropped from the chat
	 * cache.
	 */
	private void markWithdrawnMessage(PushMessage chatMsg){
		if(href!=null){
			ChatMessageRepository cmRepository = Injection.provideChatMessageRepository(EBApplication.app);
		ChatRepository chatRepository = Injection.provideChatRepository(EBApplication.app);
		Map<String,Object>  chatMsgMap= cmRepository.getChatMsgByPackageId(href.replaceAll("\"", "").replaceAll("\\\\", ""), chatMsg.getUserId());
		if(chatMsgMap!=null&&!chatMsgMap.isEmpty()){
			String preid=(String) chatMsgMap.get("preId");
			Map<String, Object> chatMsgpre = cmRepository.getChatByPreId(href.replaceAll("\"", "").replaceAll("\\\\", ""), chatMsg.getUserId());
			if(chatMsgpre!=null&&!chatMsgpre.isEmpty()){
				
				ChatMsgEntity chatMsgEntity = ChatMsgEntity.convertMapToEntity(chatMsgpre);
				chatMsgEntity.setPreid(preid);
				cmRepository.updateChatMsgEntity(chatMsgEntity);
				
			}
			
			ChatMsgEntity withdrawn=ChatMsgEntity.convertMapToEntity(chatMsgMap);
			withdrawn.setPreid("");
			withdrawn.setIsShowHz(1);
			cmRepository.updateChatMsgEntity(withdrawn);
			chatRepository.removeCache(withdrawn.getId());
			
		}
		}
		
	}
	
	/**
	 * True only when nr contains both "{<" and ">}", in any order. Null gives false.
	 */
	public static boolean isNrObject(String nr) {
		return !(nr == null || nr.indexOf("{<") == -1 || nr.indexOf(">}") == -1);
	}
	
	public void setBody(String body) {
		// id starts at index 2, after the leading "{<". "{<ab c" gives id "ab"; a body with no space
		// ends it at the first ">", so "{<T>hi</T>}" gives id "T".
		int idx1 = 2;
		int idx2 = body.indexOf(" ");
		if (idx2 < 0)
			idx2 = body.indexOf(">");
		// With neither, nothing is parsed and every field keeps its earlier value.
		if (idx2 < 0)
			return;
		try {
			id = body.substring(idx1, idx2);
			// Example: for {<T H=\"abc\"/>}, id is "T" and H= is found at index 4. With no later
			// space and no "\">", the end is the "/>" at 13, and substring(7, 12) gives "abc\ plus
			// a leading quote, which is cleaned to abc. The start offset of 3 skips H, = and the
			// backslash.
			idx1 = body.indexOf(getMatchParamString("H"), idx2);
			if (idx1 > 0) {
				idx2 = body.indexOf(" ", idx1);
				if (idx2 < 0) {
					idx2 = body.indexOf("\">");
					if (idx2 < 0) {
						idx2 = body.indexOf("/>");
					} else {
						// Moving one past the quote makes both endings line up: idx2 - 1 then
						// points at the closing quote either way.
						idx2++;
					}
				} else {
					int idx3 = body.indexOf("\">");
					if (idx3 < 0)
						idx3 = body.indexOf("/>");
					// When a space follows H=, the earlier of the space and the closing marker
					// ends the value.
					if (idx3 < idx2) {
						idx2 = idx3;
						idx2++;
					}
				}
				if (idx2 < 0)
					return;
				href = body.substring(idx1+ 2+"H".length(), idx2 - 1).replaceAll(
						"\"", "").replaceAll("\\\\", "");

			}

			// P= is searched from where the H value (or the id) ended. Its value runs to the first
			// "\">" in the body or, failing that, to one before "/>".
			idx1 = body.indexOf(getMatchParamString("P"), idx2);
			if (idx1 > 0) {
					idx2 = body.indexOf("\">");
					if (idx2 < 0) {
						idx2 = body.indexOf("/>");
						if (idx2 > 0)
							idx2--;
					}
				if (idx2 < 0)
					return;
				String param = body.substring(idx1+2+"P".length(), idx2);
				setParam(param);
			}

			// Self-closing bodies carry no text, so desc is cleared.
			if (body.endsWith("/>}")) {
				desc = null;
			} else {
				idx1 = body.indexOf("\">");
				idx2 = body.lastIndexOf("</");
				if (idx1 > 0 && idx2 > 0)
					desc = body.substring(idx1 + 2, idx2);
			}
		} catch (Throwable e) {
			e.printStackTrace();

			// Any exception while slicing, such as an out-of-range index, leaves the whole raw
			// body in desc.
			desc = body;
		}
	}
	/**
	 * For "H" this builds H=\" as four characters: the letter, '=', a backslash and a quote.
	 */
	private String getMatchParamString(String param){
		StringBuilder sb=new StringBuilder();
		sb.append(param);
		sb.append('=');
		sb.append("\\\"");
		return sb.toString();
		
	}
	/**
	 * The existing map is emptied first, so a null or empty param leaves it empty; otherwise a new
	 * map replaces it. Pairs are split on ";" and the first "=". For example, "a=1;b;=2" keeps
	 * only a→1, since pairs without "=" or starting with it are skipped.
	 */
	public void setParam(String param) {
		if (mParam != null)
			mParam.clear();
		if (param == null || "".equals(param))
			return;
		String[] pairs = param.split(";");
		if (pairs != null) {
			mParam = new HashMap<String, String>();
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				if (idx > 0)
					mParam.put(pair.substring(0, idx), pair.substring(idx + 1));
			}
		}
	}
	@Override
	protected void handlePresenceMessage(PushMessage m) {
		// Null senders are ignored.
		String senderId = m.getSender();
		if(senderId!=null){
			IMFriendCache.cache.setFriendOnline(senderId, m.isPresenceOnline());
		}
	}

	@Override
	protected void handlePushMessage(PushMessage m) {
		// The push is wrapped in a PushMsg to test isSysMessage on its body.
		PushMsg msg=new PushMsg();
		msg.setId(m.getPacketId());
		msg.setBody(m.getContent());
		if(msg.isSysMessage()){
			handleIMTongZhiMessage(m);
		}else{
			String userId=m.getUserId();
			String appId=m.getAppId();
			handleTongZhiMessage(msg,userId, appId);
		}
	}
	
	private void handleTongZhiMessage(PushMsg msg,String userId,String appId) {
		ContentValues values = new ContentValues();
		values.put("id", msg.getId());
		// A missing push time is stored as 1 instead of a timestamp.
		if (msg.getPushTime() == null) {
			values.put("pushtime", 1);
		} else {
			values.put("pushtime", msg.getPushTime().getTime());
		}
		values.put("msgcenter", msg.getBody());
		values.put("userId", userId);
		values.put("appid", appId);
		values.put("msgtype", msg.getTy());
		values.put("status", PushMsg.STATUS_RECEIVED);
		TongZhiDBHelper tongZhiDBHelper = new TongZhiDBHelper(EBApplication.app);
		tongZhiDBHelper.insert(values);
		if (msg.isTargetActivity()) {
			String zy_type = msg.getParam("zy_type");
			// A null zy_type becomes "", so the equals check below cannot throw.
			if(zy_type==null){
				zy_type="";
			}
			// 类型为21且zy_type为zysj时，将尚未记录的key写入提升表
			if (msg.getTy() == YXXPushMessage.TY_TASK_TS && zy_type != null && zy_type.equals("zysj")) {
				DBHelperTiSheng helpers = new DBHelperTiSheng(EBApplication.app);
				String key = msg.getParam("zy_key");
				// The key is checked against rows already stored for the current user, so each key
				// is recorded once per user.
				boolean repeated = helpers.isRepeate(LoginUser.user.getUserid(), key);
				if (repeated == false) {
					String bt = msg.getParam("zy_bt");

					ContentValues cv = new ContentValues();
					cv.put("key", key);
					cv.put("bt", bt);
					cv.put("userid", LoginUser.user.getUserid());
					helpers.insert(cv, "tstable");
				}
			}
		}
	}
	
	/**
	 * Dispatches on the system message type. Group removal or change refreshes the group cache and
	 * group names. Group creation or a discussion join also joins the group if the refreshed cache
	 * has it, showing a dialog on failure. Invite approval refreshes only groups, and friend
	 * approval only friends. Null or other types do nothing.
	 */
	private void handleIMTongZhiMessage(PushMessage message){
		PushMsg msg=new PushMsg();
		msg.setId(message.getPacketId());
		msg.setBody(message.getContent());
		if (msg.isSysMessage()) {
			// Flags the original message as an IM notice before its type is examined.
			message.setImNoticeFlag(true);
			SysMsg sys = SysMsg.init(msg);
			String ty = sys.getType();
			if (ty != null) {
				if (ty.equals("qun_remove") || ty.equals("qun_modify")) {
					IMQunAndDiscusCache.cache.refresh();
					IMManager.resetQunName();
				} else if (ty.equals("qun_create") || ty.equals("discus_join")) {
					IMQunAndDiscusCache.cache.refresh();
					IMManager.resetQunName();
					String qid = sys.getQid();
					IM_Qun qun = IMQunAndDiscusCache.cache.get(qid);
					if (qun != null) {
						try {
							IMManager.joinQun(EBApplication.app, qid);
						} catch (Exception e) {
							DialogUtils.showDLog("群系统消息通知", e.getMessage(), e);
						}
					}
				} else if (ty.equals("qun_member_invite_pass")) {
					IMQunAndDiscusCache.cache.refresh();
				} else if (ty.equals("friend_pass")) {
					IMFriendCache.cache.refresh();
				}
			}
		}
	}
}
