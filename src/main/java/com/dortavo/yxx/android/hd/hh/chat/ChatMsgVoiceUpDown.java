/*
 * Binds one voice chat message to a reused list row and decides, from the local file and database
 * flags, whether to upload it, download it automatically, offer a download button or show a
 * missing-voice icon. It then wires a play/stop click. Two static structures are shared by all
 * instances. UPLOADING holds the ids of uploads in progress, so a message uploads only once at a
 * time. OWNERS maps each row holder to the message it shows now, so background callbacks touch
 * views only through isShowing(). Downloads and uploads run in ProgressExecutor tasks and report
 * through Callback objects that update the database.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.view.View;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.android.ProgressExecutor;
import eb.io.StreamMonitor;
import eb.pub.Callback;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 对语音的上传下载
 */
public class ChatMsgVoiceUpDown {
	// 正在上传的语音消息
	private static final Set<Object> UPLOADING = Collections.synchronizedSet(new HashSet<Object>());
	// 每个ViewHolder当前显示的消息
	private static final Map<ChatMsgViewAdapter.ViewHolder, Object> OWNERS = Collections
			.synchronizedMap(new WeakHashMap<ChatMsgViewAdapter.ViewHolder, Object>());
	private ChatMsgEntity entity;
	private ChatMsgViewAdapter.ViewHolder holder;
	private ChatMsgViewAdapter adapter;
	private DBHelperChat helper;
	private Context ctx;
	private int clickCount = 0;
	private String userid;
	private String appid;

	/**
	 * Each instance pairs one entity with one holder; since the holder can be rebound to another
	 * message later, views are only trusted through OWNERS.
	 */
	public ChatMsgVoiceUpDown(Context ctx, ChatMsgEntity entity,
			ChatMsgViewAdapter.ViewHolder holder, ChatMsgViewAdapter adapter, DBHelperChat helper,
			String userid, String appid) {
		this.entity = entity;
		this.holder = holder;
		this.adapter = adapter;
		this.ctx = ctx;
		this.helper = helper;
		this.userid = userid;
		this.appid = appid;
	}

	/**
	 * Called on each bind of the row. isFailure only matters for a sent message whose upload flag
	 * is 0.
	 */
	public void ChatVoice(boolean isFailure) {
		// Must come first so that a task started by an earlier bind of this same holder sees
		// isShowing() turn false and leaves the views alone.
		OWNERS.put(holder, entity.getObjid());
		// A value of 0 falls back to the content's description; otherwise, for example, 7 is shown
		// as 7".
		int voiceTime = entity.getNr().getInt("s");
		if (voiceTime == 0) {
			holder.tvTime.setText(entity.getNr().getDesc());
		} else {
			holder.tvTime.setText(voiceTime + "\"");
		}
		// The text is cleared because only the drawable is shown: it goes on the left for received
		// messages and on the right for sent ones.
		holder.tvContent.setText("");
		if (!entity.isSend()) {
			holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.chatto_voice_playing_left, 0, 0, 0);
		} else {
			holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.chatto_voice_playing_f3, 0);

		}

		// 从数据库中查询path
		String path = helper.getPath(entity.getObjid(), userid, appid,
				entity.getFriendid());
		
		// A database path wins. Only when it is null or empty does a sent message use its own
		// path, or a received one use the recorded successful download.
		if (path == null || path.equals("")) {
			if (entity.isSend()) {
				// 发送的消息使用发送时填充进去的路径
				path = entity.getPath();
			} else {
				// 获取接收到的语音消息地址，判断是否下载过了
				path = helper.queryFileDownloadSuccess(entity.getObjid(),
						entity.getSenderid(), entity.getFriendid());
			}
		}
		
		// Read before the branch, but only used when the file is missing or no path was found.
		int downloadflag = helper.isLoadStatus("setdownload", entity.getObjid(), userid, appid, entity.getFriendid());
		if(null != path && !path.equals("")){
			File file = new File(path);
			if(file.exists()){
				int uploadflag = helper.isLoadStatus("setupload", entity.getObjid(), userid, appid, entity.getFriendid());
				// A sent message with upload flag 0 uploads only when isFailure is false. Flag 1,
				// which uploadVoice writes on failure, re-uploads on a bind while no upload of this
				// message is running, whatever the direction or isFailure.
				if((entity.isSend() && isFailure == false && uploadflag == 0 ) || uploadflag == 1){
					// 未上传或上传失败
					uploadVoice();	
				}
			}else{
				// 表示文件没有下载，但是可以从消息里面看到路径
				if (downloadflag != 0 && downloadflag != 1) {
					// Reached for a flag other than 0 or 1 with no file on disk, for example 2
					// (written by a successful download) after the file was removed.
					if (!entity.isSend()) {
						holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.novoice, 0, 0, 0);
					} else {
						holder.tvContent
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.novoice, 0);
					}
				} else if (adapter.getVoiceDownload().equals("true")) {
					// 是未下载或下载失败
					receiveVoice();
				} else {
					// With automatic download off, the button asks before downloading. Its click
					// hides it and switches the background to reload, so if a failed download
					// shows it again it reads as a retry.
					holder.btnReload.setVisibility(View.VISIBLE);
					holder.btnReload
							.setBackgroundResource(R.drawable.download);
					holder.btnReload
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									holder.btnReload.setVisibility(View.GONE);
									holder.btnReload.setBackgroundResource(
													R.drawable.reload);
									// 下载
									receiveVoice();
								}
							});
				}
			}
		}else{
			// 是未下载或下载失败
			if(downloadflag == 0 ){
				// 自动下载逻辑
				if (adapter.getVoiceDownload().equals("true")) {
					// No path and download flag 0 means never downloaded; the adapter's "true"
					// setting starts it without asking.
					receiveVoice();
				} else {
					holder.btnReload.setVisibility(View.VISIBLE);
					holder.btnReload.setBackgroundResource(R.drawable.download);
					holder.btnReload
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									holder.btnReload.setVisibility(View.GONE);
									holder.btnReload.setBackgroundResource(
													R.drawable.reload);
									// 下载
									receiveVoice();
								}
							});
				}
			}else if(downloadflag == 1){
				// Flag 1 keeps whatever background the button already has and only offers a new
				// download.
				holder.btnReload.setVisibility(View.VISIBLE);
				holder.btnReload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.btnReload.setVisibility(View.GONE);
						// 下载
						receiveVoice();
					}
				});
			}
		}
		// The path is read from the database at click time instead of the one worked out above, so
		// a path stored after this bind is used.
		holder.tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any playing audio is stopped, even another message's, and this click then does
				// not start playback.
				if (ChatUntils.getmMediaPlayer().isPlaying()) {
					ChatUntils.getmMediaPlayer().stop();
				} else {
					// 读取数据库的本地路径
					String localPath = helper.getPath(entity.getObjid(),
							userid, appid, entity.getFriendid());
					ChatUntils
							.playMusic(localPath, entity.getPosition());
				}
			}
		});

	}

	/**
	 * Starts a background download of the voice object by its id and total length. Results arrive
	 * only through the callback; the returned path and the monitor events are not used.
	 */
	private void receiveVoice() {
		ProgressExecutor<String> downloadVoice = new ProgressExecutor<String>(null){
			@Override
			public String execute() throws Exception {
				Callback<String> callback = new Callback<String>(){
					@Override
					public void onFailure(Throwable caught) {
						// A failure shows the retry button only while the row still belongs to
						// this message.
						if (isShowing()) {
							holder.btnReload.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onSuccess(final String localPath) {
						// 下载成功将filedownload更改为2，将文件路径写入数据库中
						if (isShowing()) {
							holder.btnReload.setVisibility(View.GONE);
						}
						// The adapter map, the entity and the database are updated even if the row
						// has moved on, so a later bind finds the file. Flag 2 marks the download
						// as done.
						adapter.getMap().put(entity.getPosition(),localPath);
						entity.setPath(localPath);
						if (isShowing()) holder.tvContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (ChatUntils.getmMediaPlayer().isPlaying()) {
									ChatUntils.getmMediaPlayer().stop();
								} else {
									ChatUntils.playMusic(localPath, entity.getPosition());
								}
							}
						});
						helper.updateISDownload(2, localPath, entity.getObjid(),
								userid, appid, entity.getFriendid());
						System.out.println("下载语音成功");
					}
				};
				StreamMonitor monitor = new StreamMonitor(){
					@Override
					public void fireStreamStart(String id) {
					}
					@Override
					public void fireStreamProcess(String id, long total,
							long len) {
					}
					@Override
					public void fireStreamFinish(String id, long len) {
					}
					@Override
					public void fireInterruped(String id, long total, long len) {
					}
				};
				
				String path = IMManager.processDownloadMessage(
						entity.getObjid(),entity.getTotalLen(), callback, monitor);
				return path; 
			}
			@Override
			public void doResult(String result) {
				
			}
		};
		downloadVoice.start();
	}

	/**
	 * True only when the holder's recorded owner equals this message's id; a null id is always
	 * false.
	 */
	private boolean isShowing() {
		Object id = entity.getObjid();
		return id != null && id.equals(OWNERS.get(holder));
	}

	private void uploadVoice() {
		// add returns false when the id is already present, so a second bind during an upload
		// returns here. Each way out below removes the id again: onFailure, onSuccess, and an
		// exception thrown by the upload call.
		if (!UPLOADING.add(entity.getObjid())) {
			return;
		}
		// The user id and date are captured before the task runs and are used by the callbacks.
		final String userId = MyLoginUser.getUserid();
		final long currentTime = entity.getDate();
		ProgressExecutor<String> uploadVoice = new ProgressExecutor<String>(null){
			@Override
			public String execute() throws Exception {
				Callback<String> callback = new Callback<String>(){
					@Override
					public void onFailure(Throwable caught) {
						// Failure records send status 9 and upload flag 1. Flag 1 makes the next
						// bind of this message start another upload.
						helper.updateSendStatus(9, currentTime, entity.getObjid(), userId, entity.getFriendid());
						helper.updateIsUpload(1, entity.getObjid(), userId, entity.getFriendid());
						UPLOADING.remove(entity.getObjid());
					}
					@Override
					public void onSuccess(String result) {
						helper.updateIsUpload(2, entity.getObjid(), userId, entity.getFriendid());
						// The chat message is sent to the friend only after the voice object
						// upload succeeds.
						ChatUntils.sendMsgToFriend(ctx, entity, entity.getDate(), null, null, 0, false);
						UPLOADING.remove(entity.getObjid());
					}
				};
				StreamMonitor monitor = new StreamMonitor(){
					@Override
					public void fireStreamStart(String id) {
						System.out.println("语音开始上传");
					}
					@Override
					public void fireStreamProcess(String id, long total,
							long len) {
					}
					@Override
					public void fireStreamFinish(String id, long len) {
						
					}
					@Override
					public void fireInterruped(String id, long total, long len) {
						
					}
				};
				String path;
				try {
					path = IMManager.processUploadMessage(entity.getObjid(),callback, monitor);
				} catch (Exception e) {
					// Without this removal, a thrown upload would leave the id in UPLOADING and
					// block retries for this message.
					UPLOADING.remove(entity.getObjid());
					throw e;
				}
				return path;
			}
			@Override
			public void doResult(final String path) {
				// The click listener is replaced to play the path that processUploadMessage
				// returned, while the row still shows this message.
				if (isShowing()) holder.tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ChatUntils.getmMediaPlayer().isPlaying()) {
							ChatUntils.getmMediaPlayer().stop();
						} else {
							// 已上传，播放录音
							ChatUntils.playMusic(path, entity.getPosition());
						}
					}
				});
			}
		};
		uploadVoice.start();
	}
}
