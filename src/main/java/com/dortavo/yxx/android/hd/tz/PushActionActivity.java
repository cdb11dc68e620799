/*
 * Entry point opened by tapping a push notification. It first runs Login.autoLogin on a
 * ProgressExecutor and finishes if the login fails or throws. doNotificationMsg then decodes the
 * message from the intent's URI and extras. Notices (host 4) are saved to the msg table, and to
 * tstable when they are "zysj" items; on a non-WiFi network "zywk" items ask the user first. Chat
 * messages (hosts 0 and 1) are resolved against the friend and group caches. openPushTarget builds
 * the target intent and its argument bundle and selects a tab, and startPushIntent either starts
 * it directly or relaunches the app with the intent packed into the launch bundle.
 */
package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HtmlOAActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.user.Login;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//作用：用于点击推送后，自动登陆
public class PushActionActivity extends BaseActivity {
	//表示来自微课
	public static final int TYPE_WEIKE = 887;
	/**
	 * TYPE_WEIKE and TYPE_OTHER share openPushTarget's type parameter with the URI host values 0,
	 * 1 and 4, so they sit outside that range to avoid clashing.
	 */
	public static final int TYPE_OTHER = 888;
																					
	protected boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_login);
		
		 ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(this,
			        R.drawable.progress_bar_loading) {

			      @Override
			      public Boolean execute() throws Exception{
			    	  // A null or false result is treated the same as a failed login and closes
			    	  // this screen without routing.
			    	  return Login.autoLogin();
			      }

			      @Override
			      public void doException(Exception ex) {
			    	  super.doException(ex);
			    	  finish();
			      }

			      @Override
			      public void doResult(Boolean t) {
			    	  if (t == null || !t) {
			    		  finish();
			    		  return;
			    	  }
			    	  // Any exception while decoding or routing closes the activity instead of
			    	  // leaving the loading layout on screen.
			    	  try {
			    		  doNotificationMsg();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
			      }
			    };
			    pe.start();
	}
	protected void doNotificationMsg() throws Exception {
			IMManager.resetNotify();
			Intent it =  getIntent();
			// Only intents flagged "single" carry a decodable message; any other intent goes
			// straight to the main screen with an empty map.
			boolean isSingle = it.getExtras().getBoolean("single");
			Map<String,Object> maps = new HashMap<String, Object>();
			final String packegeName = getBaseContext().getPackageName();
			if(isSingle){
				if(it!=null&&Intent.ACTION_VIEW.equals(it.getAction())){
						Uri uri = it.getData();
						// The scheme must be "jsxx_" plus the package name, for example "jsxx_a.b"
						// for package a.b. The host carries the numeric message type, so a
						// non-numeric host makes parseInt throw, which doResult catches and
						// finishes.
						if(uri!=null&&("jsxx_" + getPackageName()).equals(uri.getScheme())){
							String msg = (String) it.getExtras().get("msg");
							final IMMsg im = new IMMsg();
							
							im.decode(msg);
							final String ty = uri.getHost();
							final int i_ty = Integer.parseInt(ty);
							if(i_ty==4){
								//消息通知
								YXXPushMessage pm  = new YXXPushMessage();
								pm.setId(im.getPacketId());
								pm.setBody(im.getBody());
								savePushMsgToDb(pm);//存储推送信息
								maps.put("pm", pm);
								String zy_type = pm.getParam("zy_type");
								// An empty zy_type marks a plain announcement, which needs nothing
								// beyond the msg-table save above.
								if(Utils.isEmpty(zy_type)){
									//公告通知
								}else if (pm.getTy()==21&&zy_type.equals("zysj")) {
									//题生宝推送
									saveTsMsgToDb(pm);
								}else if(zy_type.equals("zywk")) {
									
									//微课接受推送
									final Map<String, Object>mapstemp = maps;
									// On a non-WiFi connection the prompt decides the route:
									// confirm opens the notice as type 4, cancel opens the main
									// screen as TYPE_WEIKE. The return stops the immediate open
									// below from also running.
									if(!AppMethod.isWifiActive(PushActionActivity.this)) {
										DialogAction okAction = new DialogAction() {
											
											@Override
											public boolean action() {
												openPushTarget(getBaseContext(),packegeName,i_ty,mapstemp);
												return true;
											}
										};
										DialogAction cancelAction = new DialogAction() {
											
											@Override
											public boolean action() {
												openPushTarget(getBaseContext(),packegeName,TYPE_WEIKE,mapstemp);
												return false;
											}
										};
										DialogUtils.showConfirmDialog(this, "提示", "当前网络为非WIFI连接，是否继续观看微课？", okAction, cancelAction);
										return;										
									}
								}
							}else if( i_ty==0||i_ty ==1){
								// The chat partner id comes from the sender address; a message
								// type of 1 is looked up as a group and 0 as a friend, and hhType
								// records which one.
								String friendId = IMMsg.getReceiveId(im.getFrom());
								if(im.getType()==1){
									//群组消息
									IM_Qun im_Qun= IMQunAndDiscusCache.cache.get(friendId);
									maps.put("im_Qun", im_Qun);
									maps.put("hhType", 1);
								}else if(im.getType()==0){
									IM_Friend im_f = IMFriendCache.cache.getFriend(friendId);
									maps.put("friend", im_f);
									maps.put("hhType", 0);
								}
							}
							
								// Reached for every host value except the deferred WiFi-prompt
								// case; types other than 0, 1 and 4 fall into openPushTarget's
								// main-screen branch.
								openPushTarget(getBaseContext(),packegeName,i_ty,maps);

							
						}
				}
			}else{
				openPushTarget(getBaseContext(),packegeName,TYPE_OTHER,maps);
      
			}
	}
	
	/**
	 * A missing push time is stored as 1. Both the insert path and the update path use the same
	 * value, turned into text for updateMsg.
	 */
	private void savePushMsgToDb(YXXPushMessage pm) throws Exception {
		ContentValues values = new ContentValues();
		values.put("id", pm.getId());
		String pushTime;
		if (pm.getPushTime() == null) {
			pushTime = "1";
			values.put("pushtime", 1);
		} else {
			pushTime = pm.getPushTime().getTime()+"";
			values.put("pushtime", pm.getPushTime().getTime());
		}
		values.put("msgcenter", pm.getBody());
		values.put("userId", LoginUser.getUserid());
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		values.put("appid", appid);
		values.put("status", PushMsg.STATUS_RECEIVED);
		// 插入消息，已存在则更新
		TongZhiDBHelper helper = new TongZhiDBHelper(getBaseContext());
		boolean flag = helper.existMsg(pm.getId());
		if(!flag){
			// Both Error and Exception are caught so that a failed insert falls back to updating
			// the existing row with the message's current status.
			try {
				helper.insert(values, "msg");
			} catch (Error e) {
				helper.updateMsg(pm.getId(), pm.getStatus()+"", pushTime);
				e.printStackTrace();
			} catch(Exception e){
				helper.updateMsg(pm.getId(), pm.getStatus()+"", pushTime);
				e.printStackTrace();
			}
		}else{
			helper.updateMsg(pm.getId(), pm.getStatus()+"", pushTime);
		}
		
	}

	private void saveTsMsgToDb(YXXPushMessage pm) {
		DBHelperTiSheng helpers = new DBHelperTiSheng(getBaseContext());
		String key = pm.getParam("zy_key");
		// Deduplicates by user id and zy_key, so repeated pushes of the same item add only one
		// tstable row.
		boolean flag = helpers.isRepeate(LoginUser.getUserid(),key);
		if(!flag){
			String bt = pm.getParam("zy_bt");
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("bt", bt);
			values.put("userid", LoginUser.getUserid());
			helpers.insert(values,"tstable");
		}
	}

	/**
	 * openType defaults to 1 and is set to 0 for notices and micro-lesson pushes; tag never
	 * changes here, so showTab always gets the same tab label.
	 */
	private void  openPushTarget(final Context context,final String packegeName,int type,Map<String, Object> map) {
		int openType = 1;
		Intent newIt=null;
		boolean isMain = false;
		Bundle args = new Bundle();
		String tag = "互动";
		if(type ==4){
			//消息通知
			YXXPushMessage pm = (YXXPushMessage) map.get("pm");
				try {
					args.putSerializable("pm", pm);
					
					// The provider's result replaces args entirely, so the forwarded bundle is the
					// one getPushAction returns, not the one holding "pm" above.
					Map<String,Object> maps =  IMManager.imAppProvider.getPushAction(PushActionActivity.this,pm);
					args = (Bundle) maps.get("bundle");
					newIt= (Intent) maps.get("intent");
					// When the provider supplies no intent, the notice opens on the main screen
					// and isMain is set.
					if(newIt==null){
						newIt = new Intent(PushActionActivity.this,MainActivity.class);
						isMain = true;
					}
					
					
					// OA messages override the provider's target with HtmlOAActivity. The url,
					// token, title and user id are put both in the bundle and as direct extras.
					if(pm.isOA()){
						isMain = false;
						newIt  = new Intent(PushActionActivity.this,HtmlOAActivity.class);	
						int ty = YXXPushMessage.TY_OA;
						int nums = 1;
						String webUrl = pm.getUrl() ;
						String token = LoginUser.user.getUser().getToken();
						GroupBean bean = new GroupBean();
						bean.setTy(ty);
						bean.setNums(nums);
						args.putSerializable("groupbean", bean);
						args.putString("url", webUrl);
						args.putString("token", token);
						args.putString("title", "OA审批");
						args.putString("userId",LoginUser.user.getUserid());
						newIt.putExtra("url", webUrl);
						newIt.putExtra("token", token);
						newIt.putExtra("title", "OA审批");
						newIt.putExtra("userId",LoginUser.user.getUserid());
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				openType = 0;
		}else if(type==0||type==1){
			IM_Friend friend;
			IM_Qun qun ;
			friend = (IM_Friend) map.get("friend");
			qun = (IM_Qun) map.get("im_Qun");
			// doNotificationMsg stores hhType as an Integer; toString and parseInt turn it back
			// into an int.
			int hhType =Integer.parseInt(  map.get("hhType").toString());
			newIt = new Intent(context, ChatActivity.class);
			args.putInt("huihuatype", hhType);
			args.putSerializable("friend", friend);
			args.putSerializable("im_Qun", qun);
		}else if(type==PushActionActivity.TYPE_WEIKE){
			//微课推送
			tag = "互动";
			openType = 0;
			newIt = new Intent(PushActionActivity.this,MainActivity.class);
			isMain = true;
		}else{
			newIt = new Intent(PushActionActivity.this,MainActivity.class);
			isMain = true;
		}
		ZnpcApplication imApplication = (ZnpcApplication) getApplication();
		// The tab is selected before the target starts, so returning to the main screen lands on
		// it.
		imApplication.showTab(tag,openType,true);
		args.putBoolean("isMain", isMain);
		// JjTongzhiActivity.initData reads the arguments back under this same "launchBundle" key.
		newIt.putExtra("launchBundle", args);
			startPushIntent(context,packegeName,newIt,isMain,args);
	}
	@SuppressLint("NewApi")
	private void startPushIntent(Context context, String packegeName, Intent intent,
			boolean isMain, Bundle bundle) {
		// If the process is found, the main screen is started together with the target so that
		// back leads to the main screen, or just the target when it already is the main screen.
		// Otherwise the app's launcher intent is started carrying the target intent inside the
		// bundle's "map".
		boolean isAlive = isAppAlive(context, packegeName);
		if(isAlive){
			Intent mainIntent = new Intent(context,MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK is required because these starts use a base context, which is not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent[]  intents = new Intent[]{mainIntent,intent};
			if(isMain){
				context.startActivity(intent);
			}else{
				context.startActivities(intents);
			}
		}else{
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packegeName);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Map<String, Object>map = new HashMap<String, Object>();
			map.put("intent", intent);
			bundle.putSerializable("map", (Serializable)map);
			launchIntent.putExtra("launchBundle", bundle);
			context.startActivity(launchIntent);
			
		}
	}
	/**
	 * Returns true as soon as any running process is named exactly like the package, which is the
	 * default name of an app's main process.
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
				.getRunningAppProcesses();
		for (int i = 0; i < processInfos.size(); i++) {
			if (processInfos.get(i).processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

}
