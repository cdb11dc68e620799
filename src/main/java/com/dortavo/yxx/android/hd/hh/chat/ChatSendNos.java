/*
 * Confirms an OA process step from chat and posts the confirmation to the current group. In
 * sendNos, execute calls OAService.sp for the flow, then fetches the process instance named by the
 * step's href. doResult builds a message from an OA step generated for that instance plus the text
 * "已确认收到。" and sends it to the group. Only after the send succeeds is an entry appended to the
 * shared list, with status 8 and the IMMsg attached, holding the new instance and marked not sent.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrOAStep;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.OAUtils;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.oa.im.service.OAService;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Callback;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 发送oa的
 *
 */
public class ChatSendNos {
	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	private Map<String, String> mPacket;
	private DBHelperChat helper;
	public ChatSendNos(ChatActivity chatActivity,
			List<ChatMsgEntity> mDataArrays, Map<String, String> mPacket,DBHelperChat helper) {
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.mPacket = mPacket;
		this.helper = helper;
	}

	public void sendNos( final NrOAStep nos,final String flowid,final IMMsg imMsg){
		final ProgressExecutor<OAProcessInst> sp = new ProgressExecutor<OAProcessInst>(chatActivity) {
			 @Override
		      public OAProcessInst execute() throws Exception {
		        OAService s = ClientFactory.createService(OAService.class);
		        // sp is called before getProcessInst, so the fetched instance is read after the
		        // step action.
		        s.sp(flowid, true, "");
		        OAProcessInst  inst = s.getProcessInst(nos.getHref());
		        
		        return inst;
		        
		      }
			 @Override
		      public void doResult(final OAProcessInst inst) {
				 final NrText text= new NrText("已确认收到。");
					// The newly constructed step is replaced at once by the value from
					// genNrOAStep.
					com.dortavo.oa.NrOAStep nroastep = new com.dortavo.oa.NrOAStep();
					nroastep = OAUtils.genNrOAStep(inst, flowid);
					final MsgParse msg = new MsgParse();
					msg.add(nroastep);
					msg.add(text);
					// 回调函数
					Callback<MsgParse> callback = new Callback<MsgParse>() {
						// A failed send is ignored: nothing is added to the list or shown to the
						// user.
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(MsgParse result) {
							String packetid = msg.getId();
							String userId = MyLoginUser.getUserid();
							Timestamp chatDate = new Timestamp(System.currentTimeMillis());
							final ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(
									1, msg, "", "0", 0, chatDate,
									true, chatActivity.getUserName(), chatActivity.getHhType(),
									userId, chatActivity.getFriendId(), "", chatDate.getTime(),
									0);
							imMsg.setInst(inst);
							imMsg.setIsSend(false);
							entity.setImMsg(imMsg);
							// The same status 8 is given to voice entries after a successful
							// upload.
							entity.setStatus((short) 8);
							mDataArrays.add(entity);
							ChatActivity.refresh();
						}
					};
					// Always sends to the group from getIm_Qun; hhType is not checked here.
					String to = IMManager.getImQunOrDiscussUrl(chatActivity.getIm_Qun().getQid());
					IMManager.sendQunOrDiscusMessage(chatActivity, to, msg,callback);
					
					
				}
			
			
		};
		sp.start();
	}
	
}
