/*
 * Lets the user pick one of their own course timetables and send it as a chat message. showKcb
 * loads the timetable names stored for the user's school, grade and class keys and, when there are
 * any, opens a dialog whose list is set up by initListKmAdapter. The OK button passes the single
 * selected name to ShareKcb, which loads that timetable's XML, wraps it in an NrKcb message,
 * appends a pending entry to the shared message list and sends it to a friend or group. showKcb
 * must run before ShareKcb, because it sets helper and the lookup keys that ShareKcb uses.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrKcb;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperCourse;
import com.dortavo.yxx.android.db.StudentEntity;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.pub.Callback;
import eb.pub.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ChatSendKcb {

	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	private Map<String, String> mPacket;
	/**
	 * Holds at most one timetable name. The item-click listener clears it and adds a name only
	 * when a click selects an item, and the OK handler reads element 0.
	 */
	private List beSelectedData = new ArrayList();
	ListKmAdapter ListKmadapter;
	private List<String> listKcbName = null;
	/**
	 * Maps each list position to its checked state. It is rebuilt with every entry false each time
	 * initListKmAdapter sets up the list.
	 */
	private Map<Integer, Boolean> isSelected;
	private ListView lvKcbName;
	private String userid;
	private int xdh;
	private int xxh;
	private int njh;
	private int bjh;
	private String friendid;
	private DBHelperCourse helper;
	/**
	 * mDataArrays and mPacket are shared with the chat screen: this class only appends to the list
	 * and reads receipts from the map.
	 */
	public ChatSendKcb(ChatActivity chatActivity,
			List<ChatMsgEntity> mDataArrays, Map<String, String> mPacket,
			String friendid) {
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.mPacket = mPacket;
		listKcbName = new ArrayList<String>();
		this.friendid = friendid;
	}
	public void showKcb(){
		// Each value is cast to Integer and unboxed to int, so a missing key throws
		// NullPointerException here.
		Map<String , Object> map = StudentEntity.getBaseInfo(chatActivity);
		xdh = (Integer) map.get("xdh");
		xxh = (Integer) map.get("xxh");
		njh = (Integer) map.get("njh");
		bjh = (Integer) map.get("bjh");
		userid = MyLoginUser.getUserid();
		helper = new DBHelperCourse(chatActivity);
		listKcbName = helper.queryAllKcbName(xdh, xxh, njh, bjh, userid);
		// With no timetables, only a toast asking the user to create one is shown, and no dialog
		// opens.
		if (Utils.isEmpty(listKcbName)) {
			Toast.makeText(chatActivity, "请先创建自己的课表", Toast.LENGTH_SHORT).show();
		} else {
			LayoutInflater inflater = (LayoutInflater) chatActivity
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater
					.inflate(R.layout.kechengbiao_share_kcb_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
			lvKcbName = (ListView) view.findViewById(R.id.lv_kcb_name);
			Button btnOk = (Button) view
					.findViewById(R.id.btn_ok_share);
			Button btnCancel = (Button) view
					.findViewById(R.id.btn_cancle_share);
			// Must run after lvKcbName is looked up, since it sets the adapter and click listener
			// on that view.
			initListKmAdapter();
			builder.setView(view);
			Dialog dialog = builder.show();
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With nothing selected, get(0) throws and xmlName stays null, so ShareKcb
					// shows its "choose a timetable" toast instead of sending.
					String xmlName = null; 
					try{
						xmlName = beSelectedData.get(0).toString();
					}catch(Exception e){
						e.printStackTrace();
					}
					ShareKcb(xmlName);
					dialog.dismiss();
				}
			});
		}
	}
	public void ShareKcb(String xmlName) {
		if (Utils.isEmpty(xmlName)) {
			Toast.makeText(chatActivity,"要选择一份课表", 0).show();
		} else {
			// Depends on helper and the xdh, xxh, njh, bjh and userid values set in showKcb.
			StudentEntity stu = helper.queryZdKcb( xdh, xxh, njh, bjh, userid , xmlName);
			MsgParse msg = new MsgParse();
			NrKcb kcb = new NrKcb(stu.getXml());
			kcb.addParam("kcb", xmlName);
			kcb.addParam("cjr", stu.getCjr());
			kcb.addParam("cjsj", stu.getCjsj());
			msg.add(kcb);
			Timestamp chatDate = new Timestamp(System.currentTimeMillis());
			// The entity's first argument is 10 here, where text sends pass 1, and chatDate
			// supplies both the timestamp and the millisecond time.
			final ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(
					10, msg, "", "0", 0, chatDate,
					true, chatActivity.getUserName(), chatActivity.getHhType(),
					MyLoginUser.getUserid(), friendid, "", chatDate.getTime(),
					0);
			// Status 0 while sending. The callback sets 1 on success, or 9 on failure or when a
			// receipt other than "1" has already arrived.
			entity.setStatus(Short.parseShort("0"));
			mDataArrays.add(entity);
			chatActivity.getmEditTextContent().setText("");
			ChatActivity.refresh();

			// 回调函数
			Callback<MsgParse> callback = new Callback<MsgParse>() {
				public void onFailure(Throwable caught) {
					Log.i("TAG", "", caught);
					entity.setStatus(Short.parseShort("9"));
					ChatActivity.refresh();
				}

				public void onSuccess(MsgParse result) {
					entity.setId(result.getId());
					entity.setStatus(Short.parseShort("1"));
					// 判断该消息是否已经接收到回执
					if (mPacket.containsKey(entity.getId())) {
						String s = mPacket.get(entity.getId());
						if (!"1".equals(s)) {
							entity.setStatus(Short.parseShort("9"));
						}
					}
					ChatActivity.refresh();

				}
			};

			// hhType 0 sends to the friend's IM address and 1 to the group. Any other value sends
			// nothing, and the entry stays at status 0.
			if (chatActivity.getHhType() == 0) {// 好友消息
				String to = IMManager.getImUrl(chatActivity.getFriend()
						.getFriendid());
				IMManager.sendMessage(chatActivity, to, msg, callback);
			} else if (chatActivity.getHhType() == 1 ) {// 群消息
				String to = IMManager.getImQunOrDiscussUrl(chatActivity.getIm_Qun().getQid());
				IMManager.sendQunOrDiscusMessage(chatActivity, to, msg,callback);
			}
		}
	}

	void initListKmAdapter() {
		if (listKcbName == null || listKcbName.size() == 0)
			return;
		if (isSelected != null) {
			isSelected = null;
		}
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < listKcbName.size(); i++) {
			isSelected.put(i, false);
		}
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}
		ListKmadapter = new ListKmAdapter(chatActivity,
				listKcbName, isSelected, beSelectedData);
		lvKcbName.setAdapter(ListKmadapter);
		lvKcbName.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ListKmadapter.notifyDataSetChanged();
		lvKcbName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Toggles single selection. Example: with item 2 selected, clicking 2 gives cu
				// false, so every entry is false and beSelectedData ends empty. Clicking 0 instead
				// leaves only 0 true, and beSelectedData holds name 0.
				boolean cu = isSelected.get(position) ? false : true;
				for (Integer p : isSelected.keySet()) {
					isSelected.put(p, false);
				}
				isSelected.put(position, cu);
				ListKmadapter.notifyDataSetChanged();

				beSelectedData.clear();
				if (cu) {
					beSelectedData.add(listKcbName.get(position));
				}
			}
		});

	}
}
