/*
 * Turns incoming push messages into app actions. System messages are either shown in a dialog or
 * accepted automatically as group invites, group join requests or friend requests. Other pushes
 * become an Intent plus a Bundle, chosen by the message type. operratSysAction runs the
 * system-message handling on a new thread and reports the outcome through a DataSourceHandler,
 * while getPushAction builds the navigation target on the caller's thread. OA pushes are also
 * saved to a local notification table before their page is opened.
 */
package com.dortavo.yunpt.pub;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.DataSourceCallBack;
import com.dortavo.jsxx.imc.service.DataSourceHandler;
import com.dortavo.jsxx.imc.service.DefaultAppProvider;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yunpt.im.IMCYunptQunService;
import com.dortavo.yunpt.im.IMCYunptService;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HtmlOAActivity;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongSysMsgActivity;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hudong.tz.v2.PushWebActivity;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.HashMap;
import java.util.Map;

public class AppProvider extends DefaultAppProvider{
	/**
	 * Keys of the map returned by getPushAction.
	 */
	public static final String INTENT="intent";
	public static final String BUNDLE="bundle";
	public static final String KSH="ksh";
	public static final String KMHH="kmhh";
	public static final String TESTNUMBER="testh";
	public static final String XDH="xdh";
    @Override  
    public IMCService createIMCService() {
    	return ClientFactory.createService(IMCYunptService.class);
    }
    @Override
    public boolean supportOA() {
    	return true;
    }
    @Override
    public IMCQunService createIMCQunService() {
    	return ClientFactory.createService(IMCYunptQunService.class);
    }
	@Override
	public void getPushSysAction(Activity con,com.dortavo.jsxx.imc.PushMsg pushMsg) throws Exception {
		// Only the body is copied, so the type, params and content that SysMsg reads all come from
		// the push body.
		YXXPushMessage pm=new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		if(SysMsg.isMe(pm)){
			SysMsg sm=SysMsg.init(pm);
			// A null type marks a plain system message: it only gets a dialog with its content,
			// with no service call and no cache refresh.
			if(sm.getType()==null){//普通消息
				DialogUtils.showMessageDialog(con, pm.getNr());
			}else{
				if("qun_member_invite".equals(sm.getType())){
					//群主邀请你加入群
					String sqid=sm.getParam("sqid");
					// The request is accepted (the flag is true) without asking the user; the sqid
					// param identifies the pending request, and the push id is passed along with
					// it.
					IMManager.imAppProvider.createIMCQunService().agreeInviteJoinQun(sqid, true, "", pm.getId());
					String qid=sm.getParam("qid");
					IMManager.joinQun(con, qid);
				}else if("qun_member_join_find".equals(sm.getType())){
					//用户申请加群
					String bz=sm.getNr();
					String sqid=sm.getParam("sqid");
					IMManager.imAppProvider.createIMCQunService().agreeApplyJoinQun(sqid, true, bz, pm.getId());
					String qid=sm.getParam("qid");
					IMManager.joinQun(con, qid);
				}else if("friend_find".equals(sm.getType())||"friend_introduce".equals(sm.getType())){
					//用户申请加好友
					String sqid=sm.getParam("sqid");
					String nr=pm.getNr();
					IMManager.imAppProvider.createIMCService().agreeMakeFriend(sqid, true, nr, pm.getId());
				}
				// Runs for every typed system message, including types that none of the branches
				// above matches, so contact and group names are reloaded after any of them.
				IMQunAndDiscusCache.cache.refresh();
				IMQunAndDiscusCache.cache.resetOnline();
				
				IMFriendCache.cache.refresh();
				IMFriendCache.cache.resetOnline2();
				IMManager.resetQunName();
				IMManager.resetUserName();
			}
		}
	}

	@Override
	public Map<String,Object> getPushAction(Activity con,PushMsg pushMsg) {
		// Status, times and id are copied as well, so the message can be serialized into the
		// bundle and saved to the database.
		YXXPushMessage pm=new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		pm.setOpertatus(pushMsg.getOpertatus());
		pm.setPushTime(pushMsg.getPushTime());
		pm.setId(pushMsg.getId());
		pm.setReadTime(pushMsg.getReadTime());
		pm.setSj(pushMsg.getSj());
		Intent intent = null;
		Map<String,Object> map=new HashMap<String,Object>();
		Bundle bundle = new Bundle();
		if(SysMsg.isMe(pm)){
			intent=new Intent();
			intent.setClass(con, HuDongSysMsgActivity.class);
			bundle.putSerializable("pm", pm);
			
		}else if(pm.isTargetActivity()){ //打开Activity
			// The hook's result is kept only when none of the type checks below replaces it; in
			// this class it is null, so a target-activity push of any other type yields no intent.
			intent=getPushNoSysAction(con, pm, bundle);
			// The web, OA and link branches below are reached only when isTargetActivity is true
			// and the type is neither TY_GG nor TY_NEWS.
			if(pm.getTy()==YXXPushMessage.TY_GG||pm.getTy()==YXXPushMessage.TY_NEWS){
				intent=new Intent(con,XiaoxiToZhiXun.class);
				if(pm.getTy()==YXXPushMessage.TY_GG){
					bundle.putInt("zxlx", 1);
				}else if(pm.getTy()==YXXPushMessage.TY_NEWS){
					bundle.putInt("zxlx", 0);
				}else if(pm.getTy()==YXXPushMessage.TY_NOTICE){
					bundle.putInt("zxlx", 2);
				}
				// Exactly one of zxnr and infoId is non-null. With no infoId param the content is
				// passed inline; otherwise only the id is passed, e.g. infoId "42" gives zxnr null
				// and infoId "42".
				String zxnr = pm.getParam("infoId")==null?pm.getNr() : null;
				String infoId = pm.getParam("infoId")==null? null: pm.getParam("infoId");
				bundle.putString("zxnr", zxnr);
				bundle.putString("infoId", infoId);
				bundle.putString("pmId", pm.getId());
			}else if(pm.isTargetWeb()){//打开网页
				intent=new Intent(con,PushWebActivity.class);
				bundle.putString(PushWebActivity.INTENT_URL, pm.getUrl());
				bundle.putInt("type", 2);
			}else if(pm.isOA()){
				intent=new Intent(con,HtmlOAActivity.class);
				GroupBean groupbean = new GroupBean();
				int ty = YXXPushMessage.TY_OA;
				int nums = 1;
				String webUrl = pm.getUrl();
				String token=LoginUser.user.getUser().getToken();
				groupbean.setTy(ty);
				groupbean.setNums(nums);
				bundle.putSerializable("groupbean", groupbean);
				bundle.putString("url", webUrl);
				bundle.putString("token", token);
				bundle.putString("title", "OA审批");
				bundle.putString("userId", LoginUser.user.getUserid());
				// A failed save is only logged, and the OA page is still opened.
				try {
					savePushMsgToDb(con, pm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(pm.isLjcj()){
				intent=new Intent(con,HuDongTongZhiChildActivity.class);
				GroupBean groupbean = new GroupBean();
				int ty = YXXPushMessage.TY_TZ_LJ;
				int nums = 1;
				groupbean.setTy(ty);
				groupbean.setNums(nums);
				bundle.putSerializable("groupbean", groupbean);
			}
		}
		// Both keys are always present, so callers must test the intent value for null, not the
		// presence of the key.
		if(intent != null){
			map.put(INTENT, intent);
			map.put(BUNDLE, bundle);
		}else{
			map.put(INTENT, null);
			map.put(BUNDLE, bundle);
		}
		return map;
	}
	//如果是oa推送先保存到本地
	private void savePushMsgToDb(Activity activity, YXXPushMessage pm) throws Exception {
		// Builds one row for the msg table. pushtime falls back to 1 when the push has no time,
		// and the same value is kept as a string for the update path, e.g. a push time of 1000 ms
		// gives 1000 and "1000".
		ContentValues values = new ContentValues();
		values.put("id", pm.getId());
		String pushTime = null;
		if (pm.getPushTime() == null) {
			pushTime = "1";
			values.put("pushtime", 1);
		} else {
			pushTime = pm.getPushTime().getTime() + "";
			values.put("pushtime", pm.getPushTime().getTime());
		}
		
		values.put("msgcenter", pm.getBody());
		values.put("userId", LoginUser.getUserid());
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		values.put("appid", appid);
		// A newly inserted row always starts as received, while the update calls pass the
		// message's own status instead.
		values.put("status", PushMsg.STATUS_RECEIVED);
		TongZhiDBHelper helper = new TongZhiDBHelper(activity);
		// Inserts when existMsg is false and updates otherwise. If the insert throws, even an
		// Error, it falls back to updating status and push time.
		if (!helper.existMsg(pm.getId())) {
			try {
				helper.insert(values,"msg");
			} catch (Error error) {
				helper.updateMsg(pm.getId(), (int) pm.getStatus() + "", pushTime);
				error.printStackTrace();
			} catch (Exception error) {
				helper.updateMsg(pm.getId(), (int) pm.getStatus() + "", pushTime);
				error.printStackTrace();
			}

		} else {
			helper.updateMsg(pm.getId(), (int) pm.getStatus() + "", pushTime);
		}
	}
	/**
	 * Hook for subclasses to supply an activity intent; getPushAction uses its result only when no
	 * type-specific branch replaces it.
	 */
	public Intent getPushNoSysAction(Activity con,YXXPushMessage pm,Bundle bundle){
		return null;
	}
	@Override
	public void operratSysAction(final Activity con,final com.dortavo.jsxx.imc.PushMsg pushMsg,final DataSourceCallBack<Integer> callBack) {
		// Created on the calling thread before the worker starts, and used to deliver success or
		// failure to callBack.
		final DataSourceHandler<Integer> handler=new DataSourceHandler<Integer>(callBack);
		new Thread(){
			@Override
			public void run() {
				try{
					getPushSysAction(con, pushMsg);
					handler.postSuccessRunnable(0);//通知回调已经就绪
				}catch(Exception e){
					handler.postFailRunnable(e);//通知回调返回错误
				}
			}
		}.start();
	}
}
