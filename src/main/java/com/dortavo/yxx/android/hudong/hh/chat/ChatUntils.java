/*
 * Static helpers for the chat screens and chat service: loading avatar bitmaps, building chat
 * table rows, sending messages and alerts through IMManager, playing voice clips and storing
 * incoming IM messages in the local chat database. The avatar methods share three caller-owned
 * structures: a map from each ImageView to the path it should show, a MemoryCache of decoded
 * bitmaps keyed by path, and a set of user ids already handled. Incoming messages take two steps:
 * the one-argument msgAddChattable resolves the friend or group from the caches, and the
 * six-argument overload checks the sender, classifies the body and inserts a row built by
 * putContentValues. One MediaPlayer held in a static field serves every playMusic call.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.oa.NrOAStep;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.ChatMsgEntity;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.MemoryCache;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.user.LoginUser;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

public class ChatUntils {

	/**
	 * Style codes for the styled setImageViewBitmap: CONERSTYLE gives corner radius 180, SQUARE
	 * gives 17.
	 */
	public static final int CONERSTYLE = 0;
	public static final int SQUARE = 1;

	/**
	 * Shows the avatar for userid in iv, checking in order: the memory cache, then the file at the
	 * head-photo path, then a background fetch. iv is mapped to the path before any async work, so
	 * a late result can tell whether the view now shows someone else. userid is added to set once
	 * this call gets past the cache; while it stays there, calls with a missing file start no new
	 * fetch and leave the view unchanged.
	 */
	public static void getIcon(final Context ctx, final Map<ImageView, String> imageViews, final MemoryCache memoryCache, final String userid, final ImageView iv, final Set<String> set, final int style) {
		try {
			String path = PictureUtils.getHeadPhotoPath(userid, userid, ctx);
			imageViews.put(iv, path);
			Bitmap bitmap = memoryCache.get(path);
			if (bitmap != null) {
				set.add(userid);
				iv.setImageBitmap(bitmap);
			} else {
				File f = new File(path);
				if (!f.exists()) {
					if (!set.contains(userid)) {
						// Runs only when there is no cached bitmap, no file and no earlier
						// attempt. execute asks IMCIconService for the icon and doResult then
						// handles the result.
						ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(null) {

							@Override
							public IM_Icon execute() throws Exception {
								IMCIconService service = ClientFactory.createService(IMCIconService.class);
								return service.getMyIcon(userid);
							}

							@Override
							public void doResult(IM_Icon icon) {
								try {
									String path = PictureUtils.getHeadPhotoPath(userid, userid, ctx);
									// With image bytes, they are written to the head-photo path
									// and then decoded from there. A non-null icon without bytes
									// changes nothing.
									if (icon != null) {
										byte[] b = icon.getImg();

										if (b != null) {
											PictureUtils.getFileFromBytes(b, path);
											setImageViewBitmap(ctx, path, iv, imageViews, memoryCache, style);
										}
									} else {
										// A null icon caches the app logo under this user's path,
										// so later calls hit the memory cache and start no new
										// fetch.
										Bitmap bm = getAppLogoBitmap(ctx);
										memoryCache.put(path, bm);
										if (imageViewReused(path, iv,imageViews)) {
											bm = getAppLogoBitmap(ctx);
										}
										iv.setImageBitmap(bm);
									}

								} catch (Exception e1) {
									e1.printStackTrace();
								}

							}

						};
						getMyIcon.start();
					}
				} else {
					setImageViewBitmap(ctx, path, iv, imageViews, memoryCache, style);
				}
				// Marked even while the fetch is still running, so a list that rebinds the same
				// user starts only one request.
				set.add(userid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the file at path at a requested size of 120 by 120, rounds its corners by the radius
	 * for style and caches the result under path. Any style other than the two constants gives
	 * radius 0.
	 */
	public static void setImageViewBitmap(Context ctx, String path, ImageView iv, Map<ImageView, String> imageViews, MemoryCache memoryCache, int style) {
		float w = 0;
		if (style == CONERSTYLE) {
			w = 180;
		} else if (style == SQUARE) {
			w = 17;
		}
		Bitmap bm = PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path, 120, 120), w);
		// The bitmap is cached before the reuse check, so it serves later lookups even when this
		// view has moved to another path; the view itself then gets the app logo.
		memoryCache.put(path, bm);
		if (imageViewReused(path, iv,imageViews)) {
			bm = getAppLogoBitmap(ctx);
		}
		iv.setImageBitmap(bm);
	}

	/**
	 * 消息插入数据库
	 */
	public static ContentValues putContentValues(ChatMsgEntity entity, String chattime, String userId, String packedId, String appid, int isUpload, int isDownload, int voiceTime,
												 int sendStatus, int isShowHz, int isReceiveMsg) {
		// Maps the entity fields and the given flags to chattable column names. userId is stored
		// in its app form through LoginUser.getUseridFromImUser, not as passed.
		ContentValues values = new ContentValues();
		values.put("servertime", entity.getServertime());
		values.put("objid", entity.getObjid());
		values.put("senderId", entity.getSenderid());
		values.put("content", entity.getText());
		values.put("chattime", chattime);
		values.put("userId", LoginUser.getUseridFromImUser(userId));
		values.put("friendId", entity.getFriendid());
		values.put("packedId", packedId);
		values.put("session_type", entity.getHhType());
		values.put("appid", appid);
		values.put("path", entity.getPath());
		values.put("isUpload", isUpload);
		values.put("isDownload", isDownload);
		values.put("voicetime", voiceTime);
		values.put("sendStatus", sendStatus);
		values.put("isShowHz", isShowHz);
		values.put("isReceiveMsg", isReceiveMsg);
		return values;
	}

	/**
	 * Returns the local path recorded in the message-object file for objid: an empty string when
	 * no such object exists, and null when reading fails.
	 */
	public static String getPath(String objid) {
		MessageObject mo;
		String path = null;
		try {
			mo = MessageObjectFile.read(objid);
			if (mo != null) {
				mo.setObjid(objid);
				path = mo.getLocalPath();
			} else {
				path = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Picks the part of a parsed message to treat as its content. With two or more parts it takes
	 * the second, unless that part's id matches NrOAStep, in which case it takes the first. A
	 * single part is returned as is, and an empty list gives a new empty NrObject.
	 */
	public static NrObject getNr(MsgParse msg) {
		NrObject nr;
		List<NrObject> v = msg.list();

		if (v.size() > 0) {
			if (v.size() > 1) {
				nr = v.get(1);
				if (NrOAStep.isMe(nr.getId())) {
					nr = v.get(0);
				}
			} else {
				nr = v.get(0);
			}
		} else {
			nr = new NrObject();
		}
		return nr;
	}

	/**
	 * 判断网络是否为已连接状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns false for a null context and also when there is no active network; otherwise the
		// active network's availability decides.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 设置滑动小圆点的背景
	 * 
	 * @param dot0
	 * @param dot1
	 * @param dot2
	 * @param context
	 */
	public static void setDottedBg(ImageView dot0, ImageView dot1, ImageView dot2, Context context) {
		// The first dot gets the focused drawable and the other two the unfocused one, so this
		// always marks page 0.
		dot0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
		dot1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
		dot2.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
	}

	/**
	 * 字符串转换为表情
	 * 
	 * @param mDate
	 *            显示的文字组
	 * @param textToInt
	 *            替换的资源ID 一般是 R.array.faceString
	 * @param facee
	 *            显示的图片组
	 */
	public static void TextToFace(String[] mDate, int textToInt, int[] facee, GridView gv, EditText mEditText, Context context) {
		// The face strings are loaded from the array resource textToInt and passed with the
		// picture ids in facee to the adapter, which also gets the EditText that faces are typed
		// into.
		String[] stringArray = context.getResources().getStringArray(textToInt);

		ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(context, stringArray, facee, mEditText);
		gv.setAdapter(biaoqingAdapter);
	}


	public static void saveToLog4j(String msg) {
		// Sets up file logging at temp/logs/log4j.txt under external storage, with files up to 5
		// MB (1024 * 1024 * 5 bytes) and each entry flushed at once.
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "temp" + File.separator + "logs" + File.separator + "log4j.txt");
		logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
		logConfigurator.setMaxFileSize(1024 * 1024 * 5);
		logConfigurator.setImmediateFlush(true);
		logConfigurator.configure();
	}

	/**
	 * Single player created when the class loads and used by every playMusic call; starting a clip
	 * stops whatever this player was playing.
	 */
	public static MediaPlayer mMediaPlayer = new MediaPlayer();

	public static MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public static void setmMediaPlayer(MediaPlayer mMediaPlayer) {
		ChatUntils.mMediaPlayer = mMediaPlayer;
	}

	/**
	 * Plays the audio at name on the shared player: it stops any clip in progress, resets the
	 * player and prepares synchronously before starting. Returns true once playback starts and
	 * false after any exception, which is printed.
	 */
	public static boolean playMusic(String name, final int position) {

		try {
			setmMediaPlayer(mMediaPlayer);
			if (ChatUntils.mMediaPlayer.isPlaying()) {
				ChatUntils.mMediaPlayer.stop();
			}
			ChatUntils.mMediaPlayer.reset();// 把各项参数恢复到初始状态
			ChatUntils.mMediaPlayer.setDataSource(name);
			ChatUntils.mMediaPlayer.prepare(); // 进行缓冲
			ChatUntils.mMediaPlayer.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/** Told when a clip started by playMusic has played to its end. */
	public interface PlayerFinishCallBack {
		void onFinish();

		/** The clip could not be played. */
		void onError();
	}

	/** Plays a clip like playMusic(name, position) and tells callBack when it has ended. */
	public static void playMusic(String name, final int position, final PlayerFinishCallBack callBack) {
		// The error listener goes on before playback starts, so errors reported while the clip
		// plays reach callBack. A setup failure inside playMusic is reported by the direct onError
		// call below.
		ChatUntils.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (callBack != null) {
					callBack.onError();
				}
				return true;
			}
		});
		if (!playMusic(name, position) && callBack != null) {
			callBack.onError();
		}
		// The listeners stay on the shared player, so a later call with another callback replaces
		// both of them.
		ChatUntils.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (callBack != null) {
					callBack.onFinish();
				}
			}
		});
	}

	/** Shows the recording level (0..7+) on the volume picture. */
	public static void updateDisplay(double signalEMA, ImageView volume) {
		// Eight entries indexed by the truncated level; levels 0 and 1 both show amp1.
		int[] levels = { R.drawable.amp1, R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4,
				R.drawable.amp5, R.drawable.amp6, R.drawable.amp7 };
		int i = (int) signalEMA;
		// The index is clamped to 0..7. For example, 3.9 gives 3 and amp3, 12 gives 7 and amp7,
		// and -2 gives 0 and amp1.
		volume.setImageResource(levels[Math.max(0, Math.min(levels.length - 1, i))]);
	}

	/**
	 * Sends entity's message to its friend id or group without waiting; the callback writes the
	 * result to the local chat table for the current user. isFile adds a status broadcast on
	 * success, and intent and service, when both are given, name a service to stop once the upload
	 * is done.
	 */
	public static void sendMsgToFriend(final Context ctx,final ChatMsgEntity entity, final long chattime,final Intent intent,final android.app.Service service,final int position,final boolean isFile) {
		final String userId = MyLoginUser.getUserid();
		final DBHelperChat helper = new DBHelperChat(ctx);
		
		eb.pub.Callback<MsgParse> callback=new eb.pub.Callback<MsgParse>() {

			@Override
			public void onFailure(Throwable caught) {
				// On failure the entity is marked failed and the row's sendStatus becomes 9.
				entity.setStatus(ChatMsgEntity.STATUS_FAILED);
				helper.updateSendStatus(9,chattime,entity.getObjid(),userId, entity.getFriendid());

				Log.d("ChatService", "ChatUtils上传失败");
			}

			@Override
			public void onSuccess(MsgParse result) {
				// On success the row gets isUpload 2 and sendStatus 1, and the server's packet id
				// is stored on both the entity and the row through updatePackid.
				entity.setStatus(ChatMsgEntity.STATUS_SUCCESS);
				helper.updateIsUpload(2,entity.getObjid(), userId , entity.getFriendid());
				helper.updateSendStatus(1,chattime,entity.getObjid(),userId,entity.getFriendid());
				Log.d("ChatService","ChatUtils上传成功");
				entity.setId(result.getId());
				helper.updatePackid(result.getId(),entity.getStatus(),chattime,entity.getObjid(),entity.getSenderid(),entity.getFriendid());
				if(isFile){
					// Broadcast action is the package name plus "_netstatus", carrying objid, the
					// list position and a sent flag for the receiver.
					Intent netIntent = new Intent();
					netIntent.setAction(ctx.getPackageName()+"_netstatus");
					netIntent.putExtra("objid", entity.getObjid());
					netIntent.putExtra("position",position);
					netIntent.putExtra("flag", "已发送");
					ctx.sendBroadcast(netIntent);
					if(intent!=null&&service!=null){
						service.stopService(intent);
					}
				}
				
			}
		};
		
		boolean isQunOrDiscus = false;
		// Session type 0 sends as one-to-one and 1 as group or discussion; any other value also
		// sends as one-to-one.
		if (entity.getHhType() == 0) {	
			isQunOrDiscus = false;
		} else if (entity.getHhType() == 1) {
			isQunOrDiscus = true;
		}
		
		IMManager.asyncSendMessage0(null, entity.getFriendid(),entity.getMsg(), isQunOrDiscus, callback);
	}

	
	/**
	 * Follows the same cache, file and fetch order as the styled getIcon, but decodes through the
	 * five-argument setImageViewBitmap, so avatars always get radius 17.
	 */
	public static void getIcon(final Context ctx, final Map<ImageView, String> imageViews, final MemoryCache memoryCache, final String userid, final ImageView iv, final Set<String> set) {
		try {
			String path = PictureUtils.getHeadPhotoPath(userid, userid, ctx);
			imageViews.put(iv, path);
			Bitmap bitmap = memoryCache.get(path);
			if (bitmap != null) {
				set.add(userid);
				iv.setImageBitmap(bitmap);
			} else {
				File f = new File(path);
				if (!f.exists()) {
					if (!set.contains(userid)) {
						ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(null) {

							@Override
							public IM_Icon execute() throws Exception {
								IMCIconService service = ClientFactory.createService(IMCIconService.class);
								return service.getMyIcon(userid);
							}

							@Override
							public void doResult(IM_Icon icon) {
								try {
									String path = PictureUtils.getHeadPhotoPath(userid, userid, ctx);
									if (icon != null) {
										byte[] b = icon.getImg();

										if (b != null) {
											PictureUtils.getFileFromBytes(b, path);
											setImageViewBitmap(ctx, path, iv, imageViews, memoryCache);
										}
									} else {
										Bitmap bm = getAppLogoBitmap(ctx);
										memoryCache.put(path, bm);
										if (imageViewReused(path, iv,imageViews)) {
											bm = getAppLogoBitmap(ctx);
										}
										iv.setImageBitmap(bm);
									}

								} catch (Exception e1) {
									e1.printStackTrace();
								}

							}

						};
						getMyIcon.start();
					}
				} else {
					setImageViewBitmap(ctx, path, iv, imageViews, memoryCache);
				}
				set.add(userid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the styled overload with a fixed corner radius of 17, the SQUARE value.
	 */
	public static void setImageViewBitmap(Context ctx, String path, ImageView iv, Map<ImageView, String> imageViews, MemoryCache memoryCache) {
		Bitmap bm = PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path, 120, 120), 17);
		memoryCache.put(path, bm);
		if (imageViewReused(path, iv,imageViews)) {
			bm = getAppLogoBitmap(ctx);
		}
		iv.setImageBitmap(bm);
	}

	/**
	 * The app_logo resource must be a bitmap drawable, since it is cast to BitmapDrawable.
	 */
	private static Bitmap getAppLogoBitmap(Context ctx) {
		Drawable d = ctx.getResources().getDrawable(R.drawable.app_logo);
		return ((BitmapDrawable) d).getBitmap();
	}

	/**
	 * Returns true when imageViews no longer maps imageView to url, or has no entry for it. A
	 * bitmap loaded for url is then stale for that view.
	 */
	public static boolean imageViewReused(String url, ImageView imageView,Map<ImageView, String> imageViews) {
		String tag = imageViews.get(imageView);
		if (tag == null || !tag.equals(url))
			return true;
		return false;
	}

	/**
	 * Returns the upload state stored in the message-object file for objid, or 2 when no object
	 * exists or reading fails.
	 */
	public static int isFinishUpload(String objid) {
		MessageObject mo;
		int status;
		try {
			mo = MessageObjectFile.read(objid);
			if (mo == null) {
				status = 2;
			} else {
				status = mo.getUploadZt();
			}
			return status;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 2;
	}

	@SuppressLint("SimpleDateFormat")
	public static long getDistanceTime(String dateText1, String dateText2) {
		// Both texts must match "yyyy-MM-dd HH:mm"; if either fails to parse, the result is 0.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date one;
		Date two;
		long minutes = 0;
		try {
			one = df.parse(dateText1);
			two = df.parse(dateText2);
			long time1 = one.getTime();
			long time2 = two.getTime();
			long diff;
			// The difference is taken in absolute value, so argument order does not matter.
			if (time1 < time2) {
				diff = time2 - time1;
			} else {
				diff = time1 - time2;
			}
			// Splitting into days, hours and minutes and adding them back gives the whole minutes
			// in diff. For example, 90,000,000 ms gives day 1, hour 1 and min 0, so 1440 + 60 + 0
			// = 1500.
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			minutes = day * 24 * 60 + hour * 60 + min;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;
	}

	/**
	 * 判断服务是否已经开启
	 * 
	 * @param mContext
	 * @param className
	 *            (包名.服务类名)
	 * @return
	 */
	public static boolean isServiceRunning(Context mContext, String className) {

		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Only up to 30 running services are examined, and className must match a service's full
		// class name exactly.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals(className)) {
					isRunning = true;
					break;
				}
			}
			return isRunning;
		}
		return false;
	}

	/**
	 * 在页面发送响铃，震动消息
	 * @param type 提示的类型：1群，0单聊
	 * 
	 * */
	public static void sendXtMsgHz(int type, final Context ctx, final String qid, final String toUserId,final String Msg) {
		// The alert is a single NrSysFile part with jsz "yxx_all" and the given text.
		MsgParse msg = new MsgParse();
		NrSysFile nrSys = new NrSysFile();
		nrSys.setJsz("yxx_all");
		nrSys.setText(Msg);
		msg.add(nrSys);
		// Both callbacks are empty, so the outcome of sending the alert is ignored.
		eb.pub.Callback<MsgParse> callback = new eb.pub.Callback<MsgParse>() {

			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(MsgParse result) {
			}
		};
		// Type 0 addresses the user's IM address and type 1 the group or discussion address; any
		// other type sends nothing.
		if (type == 0) {// 单聊铃声和震动提示
			String to = IMManager.getImUrl(toUserId);
			IMManager.sendMessageByService(ctx, to, msg, callback);
		} else if (type == 1) {// 群聊震动和响铃
			String to = IMManager.getImQunOrDiscussUrl(qid);
			IMManager.sendQunOrDiscusMessageByService(ctx,to, msg, callback);
		}
	}
	
	  /**
	   * Stores one incoming IM message for the current user. friendId is the other party: the
	   * recipient when the sender is the current user, otherwise the sender. The message is passed
	   * on only when a friend or group object was resolved and the first repeat check passes. Any
	   * exception is logged and not thrown.
	   */
	  public static void msgAddChattable(IMMsg msg) {
		    String userId = com.dortavo.yxx.android.main.LoginUser.getUserid();
		    String from = IMMsg.getAppUserid(msg.getFrom());
		    String to = IMMsg.getAppUserid(msg.getTo());
		    String friendId = null;
		    String senderId = null;
		    IM_Qun im_Qun = null;
		    IM_Friend im_f = null;
		    String msgFrom;
		    // Send-status messages count as coming from the current user. msgFrom is only tested
		    // for null before the cache lookups below.
		    if(msg.isSendStatusMessage())
		    	msgFrom = MyLoginUser.getUserid();
		    else
		    	msgFrom = msg.getFrom();
		    if (from != null) {
		      // For this one sender id, senderId is taken from the group-message form of the from
		      // address, so the repeat check can match on it.
		      if(from.equals("zzjg_199s_oa")){
		    	  senderId = IMMsg.getUserIdFromQunMessageFrom(msg.getFrom());
		      }		    	
		      if (from.equals(userId)) {
		        friendId = to;
		      }
		      else
		        friendId = from;
		    }

		    if (msg.isQunMessage()) {
		      if (msgFrom != null) {
		        // An empty group cache is refreshed once before the lookup. A group it does not
		        // know gets a placeholder IM_Qun holding only its id, so the message is still
		        // stored.
		        if ((IMQunAndDiscusCache.cache.keys() != null) && (IMQunAndDiscusCache.cache.keys().size() <= 0))
		        	IMQunAndDiscusCache.cache.refresh();

		        im_Qun = IMQunAndDiscusCache.cache.getQun(friendId);
		        if (im_Qun == null) {
		          im_Qun = new IM_Qun();
		          im_Qun.setQid(friendId);
		        }
		      }
		    } else if (msgFrom != null) {
		        // Same refresh and placeholder rule for one-to-one messages, using the friend
		        // cache.
		        if ((IMFriendCache.cache.keys() != null) && (IMFriendCache.cache.keys().size() <= 0))
		          IMFriendCache.cache.refresh();

		        im_f = IMFriendCache.cache.getFriend(friendId);
		        if (im_f == null) {
		          im_f = new IM_Friend();
		          im_f.setFriendid(friendId);
		        }
		    }

		    try {
		      String packetid = msg.getId();
		      DBHelperChat helper = new DBHelperChat(ZnpcApplication.context);
		      // This first check uses only the body and ids, passing null for objid and part id.
		      boolean isMsgRepeate = helper.IsMsgRepeate(userId, ParamProviderFactory.getParamProvider().getAppURL(), friendId, packetid,senderId, msg.getBody(), null, null);
		      // im_f is only set on the non-group path and im_Qun only on the group path; either one
		      // lets the message go on. The second method checks for repeats again before it inserts.
		      if ((!isMsgRepeate) && ((im_f != null) || (im_Qun != null))) {
		          msgAddChattable(msg, ZnpcApplication.context, im_Qun, im_f, false,userId);
		        }
		    }
		    catch (Exception e) {
		    	Log.e("aaaaaaaaaaerror","",e);
		    }
		  }

		  /**
		   * Checks that the message belongs to the given friend or group, works out the sender's
		   * display name and direction, classifies the first body part and inserts a chattable row
		   * unless the repeat check finds it. If the check fails, the method returns without
		   * writing. isClearNewMsgNum also resets the unread count on the cached group or friend.
		   * An empty userId falls back to the logged-in user.
		   */
		  public static void msgAddChattable(IMMsg msg, Context context, IM_Qun im_Qun, IM_Friend friend, boolean isClearNewMsgNum,String userId)
		  {   DBHelperChat helper = new DBHelperChat(context);
		      String senderId = IMMsg.getAppUserid(msg.getFrom());
		    String friendId = "";
		    if (friend != null) {
		      friendId = friend.getFriendid();
		    } else if (im_Qun != null) {
		      friendId = im_Qun.getQid();
		    }

		    if(userId==null||userId.length() == 0)
		    	userId = MyLoginUser.getUserid();
		    String userName = "";
		    try {
		      // userName stays empty if the client user cannot be read; it is used only as the
		      // display name of messages the current user sent.
		      userName = MyLoginUser.getClientUser().getUserName();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    String appid = ParamProviderFactory.getParamProvider().getAppURL();
		    String xm;
		    boolean isSend = false;
		    if (msg.isQunMessage()) {
		      // A group message is kept only when the app id of its from address equals this
		      // group's id, ignoring case.
		      if ((im_Qun == null) || (!im_Qun.getQid().equalsIgnoreCase(senderId))) {
		        return;
		      }
		      if (isClearNewMsgNum) {
		        IM_Qun qun = IMQunAndDiscusCache.cache.getQun(im_Qun.getQid());
		        if (qun != null) {
		          qun.setNewMsgNum(0);
		        }
		      }
		      // The member who spoke comes from the resource part of the from address, converted
		      // to an app user id and cut at the first "~". For example, "abc~2" becomes "abc"; a
		      // "~" at index 0 is kept.
		      senderId = StringUtils.parseResource(msg.getFrom());
		      if ((senderId == null) || ("".equals(senderId))) {
		        return;
		      }
		      senderId = IMMsg.getAppUserid(senderId);
		      int idx = senderId.indexOf("~");
		      if (idx > 0) {
		        senderId = senderId.substring(0, idx);
		      }

		      IM_Qun_Member member = IMQunAndDiscusCache.cache.getMember(senderId);
		      if (member == null) {
		        member = IMQunAndDiscusCache.cache.getMember(senderId);
		      }
		      // Unknown members are shown by their user id.
		      if (member == null)
		        xm = senderId;
		      else {
		        xm = member.getXm();
		      }
		      isSend = senderId.equalsIgnoreCase(MyLoginUser.getUserid());
		    }
		    else if (senderId.equalsIgnoreCase(MyLoginUser.getUserid())) {//发件人是我
		      // A message sent by the current user is kept only when its recipient is this friend.
		      if ((friend == null) || (!friend.getFriendid().equalsIgnoreCase(IMMsg.getAppUserid(msg.getTo())))) {
		        return;
		      }
		      xm = userName;
		      isSend = true;
		    } else {
		      // A received message is kept only when its sender is this friend. The unread reset
		      // below applies to the cached friend, or to a new placeholder when none is cached.
		      if ((friend == null) || (!friend.getFriendid().equalsIgnoreCase(senderId))) {
		        return;
		      }
		      xm = friend.getXm();
		      if (isClearNewMsgNum) {
		        IM_Friend im_f = IMFriendCache.cache.getFriend(friendId);
		        if (im_f == null) {
		          im_f = new IM_Friend();
		          im_f.setFriendid(friendId);
		        }
		        im_f.setNewMsgNum(0);
		      }
		      isSend = false;
		    }

		    String body = msg.getBody();

		    int MsgType = 0;
		    MsgParse parse = new MsgParse();
		    parse.setBody(body);

		    List<NrObject> vNr = parse.list();
		    NrObject nr = null;

		    String objid = "";
		    String id = "";
		    String jsz = "";

		    // Only the first part is read: its id picks the message type by direction, its jsz
		    // param is kept for the alert rule and its href becomes objid. An empty body leaves
		    // type 0 and empty strings.
		    if ((vNr != null) && (!vNr.isEmpty())) {
		      nr = vNr.get(0);
		      id = nr.getId();
		      jsz = nr.getParam("jsz");
		      objid = nr.getHref();

		      if (isSend){
		    	  MsgType = ChatMsgEntity.SendTypeForChat(id, jsz);
		      }
		      else{
		    	  MsgType = ChatMsgEntity.ReceiveTypeForChat(id, jsz);
		      }
		      
		    }
		    boolean isMsgRepeate;
		    int hhType;
		    if (msg.isQunMessage())
		      hhType = 1;
		    else{
		      hhType = 0;
		    }

		    ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(MsgType, parse,
		      "", "", 0,
		      msg.getSendTime(), isSend, xm, hhType,
		      senderId, friendId, objid, msg.getSendTime().getTime(), 0);

		    entity.setStatus(ChatMsgEntity.STATUS_SUCCESS);

		    String packId = msg.getId();
		    // This second check also passes objid and the part id, so it can match more closely
		    // than the first.
		    isMsgRepeate = helper.IsMsgRepeate(userId, appid, friendId, packId,senderId, body, objid, id);
		    Log.i("push", "isRepeate:" + isMsgRepeate);
		    if (!isMsgRepeate) {
		      String sendTime = String.valueOf(msg.getSendTime().getTime());

		      // isShowHz defaults to 3. Only system parts change it, and only voice parts carry a
		      // duration, read from their "s" param.
		      int showHz = 3;
		      int voiceTime=0;
		      if (NrSys.isMe(id)) {
		  		if (jsz.equals(userId)) {
					showHz = 2;// 接收，不发送振铃震动
				} else {
					showHz = 1;// 发送，发送振铃震动
				}
		      }else if(NrSound.isMe(id)){
		    	  voiceTime = nr.getInt("s");
		      }

		      // Rows are written as uploaded (isUpload 2), not downloaded (0) and sent (sendStatus
		      // 1), with the send time in epoch milliseconds as chattime.
		      ContentValues values = putContentValues(entity, sendTime, userId, packId, appid, 2, 0,voiceTime,1, showHz, entity.getIsReceiveMsg());
		      helper.insert(values, "chattable");
		    }
		  }


}
