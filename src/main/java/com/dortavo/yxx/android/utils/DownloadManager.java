/*
 * Runs chat file uploads and downloads through IMManager and reports their progress and outcome to
 * the registered Handlers as Messages. Each Message's obj is a map holding position, status label,
 * objid and file path. Each transfer pairs a Callback for completion with a StreamMonitor. The
 * monitor sets the file record's flag to 1 while bytes move and to 2 at the end; the upload
 * monitor then triggers its callback. Results are written through DBHelperChat, and the given
 * service is stopped. addDownloadHandler must be called first, because it sets myApp, which
 * sendMsg and the upload callbacks dereference.
 */
package com.dortavo.yxx.android.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.ChatActivity;
import com.dortavo.yxx.android.hd.hh.chat.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.ChatMsgFileUpDown;
import com.dortavo.yxx.android.hd.hh.chat.ChatService;
import com.dortavo.yxx.android.hd.hh.chat.ChatServiceDownload;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.client.ParamProviderFactory;
import eb.io.StreamMonitor;
import eb.pub.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager {
	/**
	 * Passed to sendMsg and matched with equals in getCallBack to choose the upload or download
	 * status labels.
	 */
	public final static String downloadFlag = "下载";
	public final static String uploadFlag = "上传";
	public final static int QUERY_SUCCESS = 1;
	public final static int QUERY_ERROR = -1;
	/**
	 * Message "what" codes; sendMsg builds Messages only for these three values.
	 */
	public final static int DOWNLOAD_SUCCESS = 2;
	public final static int DOWNLOAD_ERROR = -2;
	public final static int DOWNLOAD_PROGRESS_CHANGE = 3;
	/**
	 * Created lazily by addDownloadHandler. While it is null or empty, sendMsg sends nothing.
	 */
	private ArrayList<Handler> downloadHandlers;
	private ChatActivity mContext;
	private int positions;
	/**
	 * Assigned on each addDownloadHandler call. Its chattime map links a message's date to that
	 * message's current list position.
	 */
	private ZnpcApplication myApp;
	private boolean isScroll;
	
	public boolean isScroll() {
		return isScroll;
	}

	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public DownloadManager(ChatActivity context) {
		mContext = context;
	}

	/**
	 * contains uses equals, which for Handler is identity, so registering the same handler twice
	 * keeps one entry.
	 */
	public void addDownloadHandler(Handler handler) {
		myApp= (ZnpcApplication) mContext.getApplication();
		if (downloadHandlers == null) {
			downloadHandlers = new ArrayList<Handler>();
		}
		if (!downloadHandlers.contains(handler)) {
			downloadHandlers.add(handler);
		}
	}

	/**
	 * Returns the entity when the upload was started, or null when its status is 9 or starting
	 * threw. The flow has two stages: the file goes through processUploadMessageByService, and
	 * when the monitor finishes, callback.onSuccess sends the message text with asyncSendMessage0,
	 * whose callback2 records the result.
	 */
	public ChatMsgEntity upload(ChatService ctx, ChatMsgEntity entity,
			final DBHelperChat helper, Intent intent) {
		final String userId = MyLoginUser.getUserid();
		final long currentTime = entity.getDate();
		final String objid = entity.getObjid();
		final HashMap<String, Object> callbackObjs = new HashMap<String, Object>();
		callbackObjs.put("ChatMsgEntity", entity);
		final long chattime = entity.getDate();
		// Status 9 is the failed state written by the failure paths below. An entity already in
		// that state is reported as an error and not sent again.
		if (entity != null&&entity.getStatus()!=9) {
			entity.setPosition(entity.getPosition());
			try {
				final ChatMsgEntity entity1 = entity;
				final Callback<String> callback = new Callback<String>() {
					@Override
					public void onFailure(Throwable caught) {
						// sendMsg runs before the chattime entry is removed, so the error still
						// reaches the row's current position. Afterwards the database holds send
						// status 9 and isUpload 1.
						sendMsg(callbackObjs, DOWNLOAD_ERROR, -1, -1,
								entity1.getPosition(), entity1.getObjid(),
								uploadFlag,entity1.getPath(),chattime);
						entity1.setStatus((short) 9);
						helper.updateIsUpload(1, entity1.getObjid(), userId,entity1.getFriendid());
						helper.updateSendStatus(
								9, currentTime, objid, userId,entity1.getFriendid());
						Log.d("ChatService", "上传文件失败,位置："
								+ entity1.getPosition());
						myApp.getMapChattime().remove(chattime);
						ctx.stopService(intent);
					}

					@Override
					public void onSuccess(String localPath) {
						// onSuccess ignores its localPath argument; the monitor passes a fixed
						// string.
						Callback<MsgParse> callback2 = new Callback<MsgParse>() {

							@Override
							public void onFailure(Throwable caught) {
								sendMsg(callbackObjs, DOWNLOAD_ERROR, -1, -1,
										entity1.getPosition(),
										entity1.getObjid(), uploadFlag, entity1.getPath(),chattime);
								entity1.setStatus((short) 9);
								helper.updateIsUpload(1, entity1.getObjid(), userId,entity1.getFriendid());
								helper.updateSendStatus(
										9, currentTime, objid, userId,entity1.getFriendid());
								Log.d("ChatService", "DownloadManager上传失败");
								myApp.getMapChattime().remove(chattime);
								ctx.stopService(intent);
							}

							@Override
							public void onSuccess(MsgParse result) {
								sendMsg(callbackObjs, DOWNLOAD_SUCCESS, -1, -1,
										entity1.getPosition(),
										entity1.getObjid(), uploadFlag, entity1.getPath(),chattime);
								// On success, the in-memory status and send status become 1,
								// isUpload becomes 2, and the server id from result becomes the
								// packid.
								entity1.setStatus((short) 1);
								helper.updateSendStatus(
										1, currentTime, objid, userId,entity1.getFriendid());
								helper.updateIsUpload(2, entity1.getObjid(),
										userId,entity1.getFriendid());
								helper.updatePackid(result.getId(), (short) 1, currentTime, objid,entity1.getSenderid(), entity1.getFriendid());
								Log.d("ChatService", "DownloadManager上传成功");
								myApp.getMapChattime().remove(chattime);
								ctx.stopService(intent);
							}
						};
						//判断是个人群还是讨论组
						boolean isQunOrDiscus = false;//个人
						// hhType 0 sends as a one-to-one chat and 1 as a group. Any other value
						// keeps the default of false.
						if(entity1.getHhType()==0){//个人统一是0 
							isQunOrDiscus = false;
						}else if(entity1.getHhType()==1){//群 统一是1
							isQunOrDiscus = true;
						}
						IMManager.asyncSendMessage0(null, entity1.getFriendid(), entity1.getMsg(), isQunOrDiscus, callback2);
					}
				};
				StreamMonitor monitor = new StreamMonitor() {
					
					private MessageObject mo;
					// Reads the record once and caches it. If read returns null, the next call
					// tries again.
					private MessageObject getFile() throws IOException{
						if(mo == null){
							mo = MessageObjectFile.read(objid);
							if(mo != null){
								mo.setObjid(objid);
							}
						}
						return mo;
					}
					@Override
					public void fireStreamStart(String name) {
						Log.d("ChatService", "FileStart");
						try {
							IMManager.setUplaodFlag(getFile(),(short) 1);
						} catch (IOException e) {
							Log.d("ChatService", e.getMessage());
							e.printStackTrace();
						}
					}

					@Override
					public void fireStreamProcess(String name, long total, long done) {
						// arg1 carries the bytes done, cast to int, and arg2 carries the
						// entity's totalLen. Lengths beyond int range do not survive the cast.
						sendMsg(callbackObjs, DOWNLOAD_PROGRESS_CHANGE,
								(int) done, entity1.getTotalLen(), entity1.getPosition(),
								entity1.getObjid(), uploadFlag,entity1.getPath(),chattime);
						try {
							IMManager.setUplaodFlag(getFile(),(short) 1);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fireStreamFinish(String name, long total) {
						Log.d("ChatService", "FileFinish");
						try {
							// Flag 2 marks the file done. Only then does the second stage start
							// through callback.onSuccess.
							IMManager.setUplaodFlag(getFile(),(short) 2);
						} catch (IOException e) {
							e.printStackTrace();
						}
						callback.onSuccess("uploadfinish");
					}

					@Override
					public void fireInterruped(String name, long total, long done) {
					}
				};
				IMManager.processUploadMessageByService(objid, callback, monitor );
			} catch (Exception e) {
				sendMsg(callbackObjs, DOWNLOAD_ERROR, -1, -1, entity.getPosition(), objid, uploadFlag,entity.getPath(),chattime);
				entity.setStatus((short) 9);
				helper.updateIsUpload(1, objid, userId,entity.getFriendid());
				helper.updateSendStatus(9, currentTime, objid, userId,entity.getFriendid());
				Log.d("ChatService", "上传文件失败,位置：" + entity.getPosition());
				myApp.getMapChattime().remove(chattime);
				ctx.stopService(intent);
				Log.d("ChatService", "异常");
				entity = null;
			}
		}else{
			// Reports the error without touching the database, and the method returns null.
			sendMsg(callbackObjs, DOWNLOAD_ERROR, -1, -1, entity.getPosition(), objid, uploadFlag,entity.getPath(),chattime);
			entity = null;
		}
		return entity;
	}

	/*聊天记录下载文件*/
	public String downloadFile(final ChatServiceDownload ctx,
			final ChatMsgEntity entity, final DBHelperChat helper,
			final String fileName, final String qid, final Intent intent) {
		// Returns the value from processDownloadMessageByService, or null when a status-9 entity
		// skips the download.
		final String userId = MyLoginUser.getUserid();
		final String objid = entity.getObjid();
		final HashMap<String, Object> callbackObjs = new HashMap<String, Object>();
		callbackObjs.put("ChatMsgEntity", entity);
		String md5 = null;
		final long chattime = entity.getDate();
		if (entity != null&&entity.getStatus()!=9) {
			Callback<String> downloadCallback = new Callback<String>() {
				@Override
				public void onFailure(Throwable caught) {
					// Failure sets status 9 only on the in-memory entity; no database update is
					// made here.
					sendMsg(callbackObjs, DOWNLOAD_ERROR, -1,
							-1, entity.getPosition(), entity.getObjid(),downloadFlag,entity.getPath(),chattime);
					entity.setStatus((short) 9);
					System.out.println("文件下载失败");
					ctx.stopService(intent);
				}
				@Override
				public void onSuccess(String localPath) {
					
					sendMsg(callbackObjs, DOWNLOAD_SUCCESS,
							-1, -1, entity.getPosition(), entity.getObjid(),downloadFlag,localPath,chattime);
					entity.setStatus((short) 1);
					// The app URL from ParamProviderFactory is stored with the local path when the
					// row is marked downloaded (isDownload 2).
					String appid = ParamProviderFactory.getParamProvider().getAppURL();
					helper.updateISDownload(2, localPath, objid, userId,appid,entity.getFriendid());
					ChatMsgFileUpDown.sendFileHz(entity, ctx, qid, fileName);
					System.out.println("下载文件成功");
					ctx.stopService(intent);
					
				}
			};
			StreamMonitor downloadMonitor = new StreamMonitor() {

				private MessageObject mo;

				private MessageObject getFile() throws IOException {
					if (mo == null) {
						mo = MessageObjectFile.read(objid);
						if (mo != null) {
							mo.setObjid(objid);
						}
					}
					return mo;
				}

				@Override
				public void fireStreamStart(String name) {
					System.out.println("开始下载");
					try {
						IMManager.setDownloadFlag(getFile(),
								(short) 1);
					} catch (IOException e) {
						Log.d("ChatService", e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void fireStreamProcess(String name, long total,
						long done) {
					sendMsg(callbackObjs, DOWNLOAD_PROGRESS_CHANGE,
							(int) done,entity.getTotalLen(), entity.getPosition(),
							entity.getObjid(),downloadFlag,entity.getPath(),chattime);
					try {
						IMManager.setDownloadFlag(getFile(),
								(short) 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void fireStreamFinish(String name, long total) {
					System.out.println("下载结束");
					try {
						IMManager.setDownloadFlag(getFile(),
								(short) 2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (downloadCallback != null) {
						// mo is null when the file record could not be read. That case becomes a
						// failure naming the objid. Otherwise the record's local path becomes the
						// filePath in the success message.
						if (mo != null) {
							downloadCallback.onSuccess(mo.getLocalPath());
						} else {
							downloadCallback.onFailure(new IOException("file record not found: " + objid));
						}
					}
				}

				@Override
				public void fireInterruped(String name, long total,
						long done) {
				}
			};
			md5 = IMManager.processDownloadMessageByService(objid,
					entity.getTotalLen(), downloadCallback, downloadMonitor);

		}else{
			sendMsg(callbackObjs, DOWNLOAD_ERROR, -1, -1, entity.getPosition(), objid, downloadFlag,entity.getPath(),chattime);
		}
		return md5;
	}
	
	
	/**
	 * A live position in the chattime map overrides the one passed in. For example, an entity sent
	 * from position 5 whose chattime now maps to 7 is reported at 7. Each handler gets its own map
	 * from getCallBack, and only progress messages fill arg1 and arg2.
	 */
	private void sendMsg(HashMap<String, Object> callbackObjs, int what,
			int curFileSize, int totalSize, int position, String objid,
			String flag,String filePath ,long chattime) {
		/*当初始化传来的position与现在消息的发送index不符合时，优先选用消息的index*/
		if(myApp.getMapChattime().get(chattime)!=null){
			int positions = myApp.getMapChattime().get(chattime);
			if(position!=positions){
				position = positions;
			}
		}
		if (null != downloadHandlers&&downloadHandlers.size()>0) {
			for (Handler handler : downloadHandlers) {
				switch (what) {
				case DOWNLOAD_SUCCESS:
					if (handler != null) {
						Message msg = handler.obtainMessage(DOWNLOAD_SUCCESS);
						msg.obj = getCallBack(flag, DOWNLOAD_SUCCESS, position, objid,filePath);
						msg.sendToTarget();
					}
					break;
				case DOWNLOAD_ERROR:
					if (handler != null) {
						Message msg = handler.obtainMessage(DOWNLOAD_ERROR);
						msg.obj = getCallBack(flag, DOWNLOAD_ERROR, position, objid,filePath);
						msg.sendToTarget();
					}
					break;
				case DOWNLOAD_PROGRESS_CHANGE:
					if (handler != null) {
						Message msg = handler.obtainMessage(DOWNLOAD_PROGRESS_CHANGE);
						msg.arg1 = curFileSize;
						msg.arg2 = totalSize;
						msg.obj = getCallBack(flag, DOWNLOAD_PROGRESS_CHANGE, position, objid,filePath);
						msg.sendToTarget();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * The flag picks the upload or download label set, and an unknown flag leaves all labels
	 * empty. Any code other than error or progress gets the success label. For example, uploadFlag
	 * with DOWNLOAD_PROGRESS_CHANGE yields the upload in-progress label under "flagStart".
	 */
	private HashMap<String, Object> getCallBack(String flag, int cases, int position, String objid,String filePath) {
		String flagError = "";
		String flagProgress = "";
		String flagSuccess = "";
		if (flag.equals(uploadFlag)) {
			flagError = "发送失败";
			flagProgress = "发送中";
			flagSuccess = "已发送";
		} else if (flag.equals(downloadFlag)) {
			flagError = "下载失败";
			flagProgress = "下载中";
			flagSuccess = "已下载";
		}
		HashMap<String, Object> callbackObjs = new HashMap<String, Object>();
		String flagItem;
		if (cases == DOWNLOAD_ERROR) {
			flagItem = flagError;
		} else if (cases == DOWNLOAD_PROGRESS_CHANGE) {
			flagItem = flagProgress;
		} else {
			flagItem = flagSuccess;
		}
		callbackObjs.put("position", position);
		callbackObjs.put("flagStart", flagItem);
		callbackObjs.put("objid", objid);
		callbackObjs.put("filePath", filePath);
		return callbackObjs;
	}

}
