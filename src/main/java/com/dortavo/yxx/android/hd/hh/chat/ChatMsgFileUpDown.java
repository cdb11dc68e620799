/*
 * Binds one file-type chat message to its list row and reacts to taps on it. It picks an icon from
 * the file name and reads the stored path and load flags from the chat database. From these it
 * shows a sent, downloaded or failed state, or starts ChatService to upload or ChatServiceDownload
 * to download. A tap opens the local file with an app chosen by extension, and a long press offers
 * forwarding or browsing. Before any service starts, the application-wide chat-time map gets the
 * message date mapped to its row position. Static helpers build a receipt back to the sender and
 * pull an NrOAStep item out of message content.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrOAStep;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.openFiles;
import com.dortavo.yxx.android.view.HuDongShowImage;

import eb.android.DialogUtils;
import eb.pub.Callback;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMsgFileUpDown {
	private Context ctx;
	private ChatActivity chatActivity;
	private ChatMsgViewAdapter adapter;
	private ChatMsgEntity entity;
	private ChatMsgViewAdapter.ViewHolder holder;
	/**
	 * Set by ChatFile from the message description and passed to the download service as
	 * "fileName", so ChatFile must run before startServiceDownload.
	 */
	private String fileName;
	private DBHelperChat helper;
	private String userId;
	private String appId;
	/**
	 * Application-wide map from message date to list position, shared with every binder built in
	 * the same application.
	 */
	private Map<Long, Integer> maps;
	private IM_Qun imQun;

	public ChatMsgFileUpDown(Context ctx, ChatMsgEntity entity,
			ChatMsgViewAdapter.ViewHolder holder, ChatMsgViewAdapter adapter,
			ChatActivity chatActivity, IM_Qun imQun, DBHelperChat helper2,
			String userId, String appId) {
		this.entity = entity;
		this.holder = holder;
		this.adapter = adapter;
		this.ctx = ctx;
		this.chatActivity = chatActivity;
		this.imQun = imQun;
		helper = helper2;
		this.userId = userId;
		this.appId = appId;
		// Casting assumes the activity runs under ZnpcApplication; the map is fetched from there
		// rather than created, so entries outlive this object.
		ZnpcApplication myApp = (ZnpcApplication) chatActivity.getApplication();
		maps = myApp.getMapChattime();
	}

	/**
	 * 文件的显示
	 * 
	 * @param isFailure
	 */
	public void ChatFile(boolean isFailure) {
		if (entity.isSend()) {
			holder.tvContent.setTextColor(this.ctx.getResources().getColor(
					R.color.bl));
			if (holder.tvTipForDownload != null) {
				holder.tvTipForDownload.setTextColor(this.ctx.getResources()
						.getColor(R.color.bl));
			}
		}
		// The description of the message content is the file name shown in the row; it also drives
		// the icon choice.
		fileName = entity.getNr().getDesc();
		sendFileIconStyle(fileName, holder, entity.getPosition());
		// A local path recorded for this object, user, app and friend; null or empty means nothing
		// is recorded as stored locally.
		String path = helper.getPath(entity.getObjid(), userId, appId,
				entity.getFriendid());
		// With no recorded path, a sent message falls back to the entity's own path and a received
		// one looks up a successful download record; the failure texts set here can be overwritten
		// below when isFailure is false.
		if (path == null || path.equals("")) {
			if (entity.isSend()) {
				path = entity.getPath();
				if (holder.tvTipForDownload != null) {
					holder.tvTipForDownload.setText("发送失败");
				}
				holder.btnReload.setBackgroundResource(R.drawable.reload);
			} else {
				path = helper.queryFileDownloadSuccess(entity.getObjid(),
						entity.getSenderid(), entity.getFriendid());
				if (holder.tvTipForDownload != null) {
					holder.tvTipForDownload.setText("下载失败");
				}
				holder.btnReload.setBackgroundResource(R.drawable.download);
			}
		}
		Log.d("ChatService", "failure:" + isFailure);
		if (!isFailure) {
			// Per the branches below, flag 0 means not downloaded and flag 1 means the download
			// failed; any other value counts as finished when the file exists and as deleted when
			// it does not.
			int downloadflag = helper.isLoadStatus("setdownload",
					entity.getObjid(), userId, appId, entity.getFriendid());
			if (path == null || path.equals("")) {// 文件没有下载
				if (downloadflag == 0) {
					if (holder.tvTipForDownload != null) {
						holder.tvTipForDownload.setText("未下载");
					}
					// The adapter holds the string "true" when downloads start by themselves;
					// otherwise the user must press the button, which hides itself and then starts
					// the download.
					if (adapter.getFileDownload().equals("true")) {
						// 正在下载未点击按钮
						startServiceDownload();
					} else {
						holder.btnReload.setVisibility(View.VISIBLE);
						holder.btnReload
								.setBackgroundResource(R.drawable.download);
						holder.btnReload.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								holder.btnReload.setVisibility(View.GONE);
								holder.btnReload
										.setBackgroundResource(R.drawable.reload);
								// 正在下载点击了按钮
								startServiceDownload();
							}
						});
					}
				} else if (downloadflag == 1) {
					// 下载失败
					if (holder.tvTipForDownload != null) {
						holder.tvTipForDownload.setText("下载失败");
					}
					holder.btnReload.setVisibility(View.VISIBLE);
					holder.btnReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							holder.btnReload.setVisibility(View.GONE);
							startServiceDownload();
						}
					});
				}
			} else {// 文件下载到本地即path!=null
				File file = new File(path);
				// The file is checked on disk because a recorded path can outlive the file.
				if (file.exists()) {// 文件存在
					int uploadflag = helper.isLoadStatus("setupload",
							entity.getObjid(), userId, appId, entity
									.getFriendid());
					// Upload restarts for a sent message whose upload flag is 1, for flag 0 with
					// status 9, or for any message with status 8.
					if ((entity.isSend() && uploadflag == 1)
							|| (uploadflag == 0 && entity.getStatus() == 9)
							|| entity.getStatus() == 8) {
						// 上传文件
						Log.d("ChatService", "start service");
						// The position is recorded, the status reset to 0 and the list refreshed
						// before the service starts, so the row shows "sending" first.
						maps.put(entity.getDate(), entity.getPosition());
						entity.setStatus((short) 0);
						ChatActivity.refresh();
						if (holder.tvTipForDownload != null) {
							holder.tvTipForDownload.setText("发送中");
							holder.btnReload.setVisibility(View.GONE);
						}
						Intent it = new Intent(chatActivity,
								ChatService.class);
						Bundle b = new Bundle();
						b.putString("objid", entity.getObjid());
						b.putInt("hhType", adapter.getHhType());
						b.putString("friendId", entity.getFriendid());
						b.putInt("position", entity.getPosition());
						b.putInt("totalen", entity.getTotalLen());
						b.putString("nr", entity.getMsg().getNr());
						b.putString("filepath", entity.getPath());
						b.putLong("chattime", entity.getDate());
						b.putString("senderId", entity.getSenderid());
						// The status was reset to 0 just above, so this extra is always 0.
						b.putInt("sendStatus", entity.getStatus());
						it.putExtras(b);
						chatActivity.startService(it);
					} else if (entity.isSend() && entity.getStatus() == 1) {
						if (holder.tvTipForDownload != null) {
							holder.btnReload.setVisibility(View.GONE);
							holder.tvTipForDownload.setText("已发送");
						}
					} else if (!entity.isSend()) {
						if (holder.tvTipForDownload != null) {
							holder.btnReload.setVisibility(View.GONE);
							holder.tvTipForDownload.setText("已下载");
						}
					}
				} else {
					// A recorded path whose file is gone is offered for download again when the
					// flag is 0 or 1; any other flag shows the file as deleted.
					if (downloadflag == 0 || downloadflag == 1) {
						if (holder.ivContent != null) {
							holder.ivContent
									.setImageResource(R.drawable.unknow);
						}
						if (adapter.getFileDownload().equals("true")) {
							// 正在下载未点击按钮
							startServiceDownload();
						} else {
							holder.btnReload.setVisibility(View.VISIBLE);
							holder.btnReload
									.setBackgroundResource(R.drawable.download);
							holder.btnReload.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									holder.btnReload.setVisibility(View.GONE);
									holder.btnReload
											.setBackgroundResource(R.drawable.reload);
									// 正在下载点击了按钮
									startServiceDownload();
								}
							});
						}
					} else {
						if (holder.ivContent != null) {
							holder.ivContent
									.setImageResource(R.drawable.filenoexit);
						}
						holder.tvContent.setText("文件被删除");
					}
				}
			}
		} else {
			// On failure, only the tip text and button background change here; no click listener
			// is attached in this branch.
			if (entity.isSend()) {
				if (holder.tvTipForDownload != null) {
					holder.tvTipForDownload.setText("发送失败");
				}
				holder.btnReload.setBackgroundResource(R.drawable.reload);
			} else {
				if (holder.tvTipForDownload != null) {
					holder.tvTipForDownload.setText("下载失败");
				}
				holder.btnReload.setBackgroundResource(R.drawable.download);

			}
		}
		// A final copy for the listeners, holding the path found at bind time; it may be null or
		// empty, so each listener re-queries at event time.
		final String paths = path;
		if (holder.rlFile != null) {
			holder.rlFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						String localPath = paths;
						if (localPath == null || localPath.equals("")) {
							localPath = helper.queryFileDownloadSuccess(
									entity.getObjid(), entity.getSenderid(),
									entity.getFriendid());
						}
						File f = new File(localPath);
						if (f.exists()) {
							// The name is everything after the last slash, e.g. "/sdcard/a/b.zip"
							// gives "b.zip".
							String pathFrom = localPath.substring(localPath
									.trim().lastIndexOf("/") + 1);
							// contains rather than endsWith, so a name like "b.zip.txt" also goes
							// to the archive app.
							if (pathFrom.contains(".zip")
									|| pathFrom.contains(".rar")) {
								Intent intent = new Intent();
								// Targets a fixed archive app component; if it is not installed, a
								// market search for "rar" opens instead, and if that also fails
								// nothing happens.
								intent.setClassName("com.rarlab.rar",
										"com.rarlab.rar.MainActivity");
								File file2 = new File(localPath);
								Uri data = Uri.fromFile(file2);
								intent.setData(data);
								try {
									ctx.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									try {
										Uri uri = Uri
												.parse("market://search?q=rar");
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										ctx.startActivity(it);
									} catch (ActivityNotFoundException e1) {

									}
								}
							} else {
								// openFileWay returns null for images, which it opens itself, and
								// for unknown extensions, in which case nothing starts.
								Intent intent = openFileWay(pathFrom, f);
								if (intent != null) {
									ctx.startActivity(intent);
								}
							}
						}

					} catch (Exception e) {
						System.out.println("ExceptioN:" + e.getMessage());
						e.printStackTrace();
					}

				}
			});
			holder.rlFile.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String localPath = paths;
					if (localPath == null || localPath.equals("")) {
						localPath = helper.queryFileDownloadSuccess(entity
								.getObjid(), entity.getSenderid(), entity
								.getFriendid());
					}
					forwardFile(localPath, entity.getPosition());
					return true;
				}
			});
		}
	}

	private void startServiceDownload() {
		// Same bookkeeping as the upload path: the date-to-position entry is written before the
		// service starts.
		maps.put(entity.getDate(), entity.getPosition());
		Intent it = new Intent(chatActivity, ChatServiceDownload.class);
		Bundle b = new Bundle();
		b.putString("objid", entity.getObjid());
		b.putInt("hhType", adapter.getHhType());
		b.putString("friendId", entity.getFriendid());
		b.putInt("position", entity.getPosition());
		b.putInt("totalen", entity.getTotalLen());
		b.putString("senderId", entity.getSenderid());
		b.putString("nr", entity.getMsg().getNr());
		b.putString("filepath", entity.getPath());
		b.putLong("chattime", entity.getDate());
		// Group id is empty for a one-to-one chat and the group's qid when imQun is set.
		String qid = "";
		if (imQun != null) {
			qid = imQun.getQid();
		}
		b.putString("qid", qid);
		b.putString("fileName", fileName);
		it.putExtras(b);
		chatActivity.startService(it);
	}

	/**
	 * 图标的显示
	 * 
	 * @param fileName
	 * @param holder
	 * @param position
	 */
	private void sendFileIconStyle(String fileName, ChatMsgViewAdapter.ViewHolder holder,
			int position) {
		// Matching uses contains on the name as given, so case matters: "A.PDF" gets the unknown
		// icon. Checks run in order, so ".pptx" is caught by the ".ppt" test and "x.doc.pdf" gets
		// the Word icon.
		holder.tvContent.setText(fileName);
		if (holder.ivContent != null) {
			if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
				holder.ivContent.setImageResource(R.drawable.ppt);
			} else if (fileName.contains(".doc") || fileName.contains(".docx")) {
				holder.ivContent.setImageResource(R.drawable.word);
			} else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
				holder.ivContent.setImageResource(R.drawable.excel);
			} else if (fileName.contains(".txt")) {
				holder.ivContent.setImageResource(R.drawable.txt);
			} else if (fileName.contains(".zip") || fileName.contains(".rar")) {
				holder.ivContent.setImageResource(R.drawable.ys);
			} else if (fileName.contains(".apk") || fileName.contains(".exe")) {
				holder.ivContent.setImageResource(R.drawable.yy);
			} else if (fileName.contains(".pdf")) {
				holder.ivContent.setImageResource(R.drawable.pdf);
			} else if (fileName.contains(".mp3") || fileName.contains(".mp4")) {
				holder.ivContent.setImageResource(R.drawable.music);
			} else {
				holder.ivContent.setImageResource(R.drawable.unknow);
			}
		}

	}

	@SuppressLint("DefaultLocale")
	private Intent openFileWay(String fileName, File file) {
		Intent intent = null;
		// Unlike the icon choice, this lowercases the name and uses endsWith, so "A.PDF" opens as
		// a PDF.
		String s = fileName.toLowerCase();
		if (s.endsWith(".ppt") || s.endsWith(".pptx")) {
			intent = openFiles.getPPTFileIntent(file);
		} else if (s.endsWith(".doc") || s.endsWith(".docx")) {
			intent = openFiles.getWordFileIntent(file);
		} else if (s.endsWith(".xls") || s.endsWith(".xlsx")) {
			intent = openFiles.getExcelFileIntent(file);
		} else if (s.endsWith(".txt")) {
			intent = openFiles.getTextFileIntent(file);
		} else if (s.endsWith(".apk")) {
			intent = openFiles.getApkFileIntent(file);
		} else if (s.endsWith(".pdf")) {
			intent = openFiles.getPdfFileIntent(file);
		} else if (s.endsWith(".mp3") || s.endsWith(".amr")) {
			intent = openFiles.getAudioFileIntent(file);
		} else if (s.endsWith(".mp4") || s.endsWith(".avi") || s.endsWith(".rmvb") || s.endsWith(".rm")) {
			intent = openFiles.getVideoFileIntent(file);
		} else if (s.endsWith(".jpg") || s.endsWith(".jpeg") || s.endsWith(".png") || s.endsWith(".gif")) {
			// 获取点击文件名称
			String paths = file.getPath();
			if (paths != null) {
				String fpath = paths.toLowerCase();
				if (fpath.endsWith(".jpg") || fpath.endsWith(".jpeg")
						|| fpath.endsWith(".png") || fpath.endsWith(".gif")) {
					File f = new File(paths);
					if (f.exists()) {
						// The path is appended to the adapter's image list and the whole list goes
						// to the viewer, which always starts at position 0.
						adapter.getFileContent().add(paths);
					}

				}
			}
			try {
				if (file.exists()) {
					Intent intents = new Intent();
					intents.putExtra("path", paths);
					intents.putExtra("isSign", false);
					intents.putExtra("friend", adapter.getFriend());
					intents.putExtra("im_Qun", adapter.getIm_Qun());
					intents.putStringArrayListExtra("imgTotalNumPath",
							(ArrayList<String>) adapter.getFileContent());
					intents.putExtra("huihuatype", adapter.getHhType());
					intents.putExtra("position", 0);
					intents.setClass(ctx, HuDongShowImage.class);
					ctx.startActivity(intents);
				}
			} catch (Exception e) {
				DialogUtils.showShortToast(ctx, "图片不存在");
			}
		}
		return intent;
	}

	/**
	 * Sends a receipt only when the message was sent by someone other than the logged-in user.
	 * hhType 0 sends a "file received" text to the sender's address and hhType 1 sends "user
	 * downloaded file" to the group address. Any other hhType builds the message but sends
	 * nothing.
	 */
	public static void sendFileHz(ChatMsgEntity entity,Context ctx,String qid,String fileName) {
		if (!entity.getSenderid().equals(MyLoginUser.getUserid()) ) {
			MsgParse msg = new MsgParse();
			NrSysFile nrSys = new NrSysFile();
			nrSys.setJsz(entity.getSenderid());
			if (entity.getHhType()== 0) {
				nrSys.setText("文件" + " \"" + fileName + "\"" + "已被接收");
			} else if (entity.getHhType() == 1) {
				// If the client user or its name cannot be read, the text stays unset and the
				// receipt is still sent.
				try {
					nrSys.setText(MyLoginUser.getClientUser().getUserName()
							+ "下载了文件\"" + fileName + "\"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			msg.add(nrSys);
			// Any OA step item carried in the original message is copied into the receipt.
			NrOAStep nos = getNrOAStep(entity.getMsg());
			if (nos != null) {
				Log.i("TAG", "FILEHZ:" + nos.getBody());
				msg.add(nos);
			}
			// Both callbacks are empty, so the outcome of sending is ignored.
			Callback<MsgParse> callback = new Callback<MsgParse>() {
				@Override
				public void onSuccess(MsgParse result) {
				}

				@Override
				public void onFailure(Throwable caught) {
				}
				
			};
			if (entity.getHhType() == 0) {
				String to = IMManager.getImUrl(entity.getSenderid());
				IMManager.sendMessageByService(ctx, to, msg,
						callback);
			} else if (entity.getHhType() == 1) {
				String to = IMManager.getImQunOrDiscussUrl(qid);
				IMManager.sendQunOrDiscusMessageByService(ctx, to, msg,
						callback);
			}
		}
	}

	private void getOAProcessInst() {
	}

	/**
	 * Adds an OA step built from inst only when the body lacks one, then re-serializes the body.
	 * The body is wrapped in a Message with what 0 and no target handler.
	 */
	protected Message createXmppMsgForSend(String body, OAProcessInst inst)
			throws Exception {
		NrOAStep nos = findNrOAStep(body);
		if (nos == null) {
			nos = createNos(inst);
			MsgParse parse = new MsgParse();
			parse.setBody(body);
			parse.add(nos);
			body = parse.getBody();
		}
		return Message.obtain(null, 0, body);
	}

	private NrOAStep createNos(OAProcessInst inst) {
		NrOAStep nos = new NrOAStep();
		// The step's type id comes from the process pid and its instance id from the process id.
		nos.setTypeId(inst.getPid());
		nos.setInstId(inst.getId());
		return nos;
	}

	/**
	 * Returns a copy of the first item whose id NrOAStep recognises, or null when the parsed list
	 * has none.
	 */
	private static NrOAStep getNrOAStep(MsgParse parse) {
		List<NrObject> list = parse.list();
		for (NrObject nr : list) {
			String id = nr.getId();
			if (NrOAStep.isMe(id)) {
				return NrOAStep.copyFrom(nr);
			}
		}
		return null;
	}

	/**
	 * Same search as getNrOAStep, but it first parses a raw body string.
	 */
	public static NrOAStep findNrOAStep(String body) {
		MsgParse parse = new MsgParse();
		parse.setBody(body);
		List<NrObject> list = parse.list();
		for (NrObject nr : list) {
			String id = nr.getId();
			if (NrOAStep.isMe(id)) {
				return NrOAStep.copyFrom(nr);
			}
		}
		return null;
	}

	/**
	 * 闲聊长按
	 */
	private void forwardFile(final String paths, final int position) {
		// The dialog index maps to these labels: 0 forwards the file to a friend, 1 opens the file
		// chooser at this path, and 2 cancels.
		final String[] m_Items = { "发送给好友", "查看所有文件", "取消" };
		final AlertDialog.Builder listDialog = new AlertDialog.Builder(ctx);
		listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// An empty path shows "file does not exist" and starts nothing.
					if (Utils.isEmpty(paths)) {
						Toast.makeText(ctx, "文件不存在！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent();
						intent.setClass(ctx, ChatForward.class);
						String localPath = paths;
						if (Utils.isEmpty(localPath)) {
							if (adapter.getMap().get(position) == null) {
								DialogUtils.showShortToast(ctx, "没有该文件！");
								return;
							}
							localPath = adapter.getMap().get(position).toString();
						}
						if (localPath != null) {
							intent.putExtra("path", localPath);
							intent.putExtra("hhType", adapter.getHhType());
							intent.putExtra("type", "file");
							ctx.startActivity(intent);
						}

					}
					break;
				case 1:
					if (Utils.isEmpty(paths)) {
						Toast.makeText(ctx, "文件不存在！", Toast.LENGTH_SHORT)
								.show();
					} else {

						// 显示当前所有文件
						Intent fileChooserIntent = new Intent(ctx,
								FileChooserActivity.class);
						String localPaths = paths;
						if (Utils.isEmpty(localPaths)) {
							if (adapter.getMap().get(position) == null) {
								DialogUtils.showShortToast(ctx, "没有该文件！");
								return;
							}
							localPaths = adapter.getMap().get(position).toString();
						}
						fileChooserIntent.putExtra("path", localPaths);
						ctx.startActivity(fileChooserIntent);
					}

					break;
				case 2:

					listDialog.create().dismiss();
					break;
				}
			}
		});
		// A new dialog is created from the builder and shown on each long press.
		listDialog.create().show();
	}

}
