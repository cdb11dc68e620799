/*
 * Supplies the app-specific side of the IM framework: service proxies built through ClientFactory,
 * handling of system pushes, and the choice of screen for a tapped push. getPushSysAction
 * auto-accepts group invitations, group join requests and friend requests, then reloads the group
 * and friend caches; operratSysAction runs it on a background thread and reports through a
 * DataSourceHandler. getPushAction copies a PushMsg into a YXXPushMessage so its type predicates
 * can pick the target activity, and returns the intent and bundle in a map.
 */
package com.dortavo.yxx.im.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.controls.html.HtmlMainActivity;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.DataSourceCallBack;
import com.dortavo.jsxx.imc.service.DataSourceHandler;
import com.dortavo.jsxx.imc.service.DefaultAppProvider;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HtmlOAActivity;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongSysMsgActivity;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.HashMap;
import java.util.Map;

public class AppProvider extends DefaultAppProvider
{

	/**
	 * This key matches the one YXXPushMessage.addParamTest writes.
	 */
	public static final String TESTNUMBER = "testh"; // 试卷的id
	public static final String XDH = "xdh";
	public static final String KMHH = "kmhh";
	public static final String KSH = "ksh";
	public static final String INTENT = "intent";
	public static final String BUNDLE = "bundle";

	@Override
	public IMCQunService createIMCQunService()
	{
		return ClientFactory.createService(IMCYxxQunService.class);
	}
	@Override
	public IMCService createIMCService()
	{
		return ClientFactory.createService(IMCYxxService.class);
	}
	@Override
	public boolean supportOA(){
		//是否有OA系统，如有则返回true，否则返回false
		return true;
	}
	@Override
	public void operratSysAction(final Activity con, final PushMsg pushMsg, DataSourceCallBack<Integer> callBack)
	{
		// Runs getPushSysAction on a new thread because it makes remote service calls. Success is
		// reported with the value 0, and any exception, including one from an accept call, goes to
		// the fail path.
		final DataSourceHandler<Integer> handler = new DataSourceHandler<Integer>(callBack);
		new Thread(){
			@Override
			public void run()
			{
				try
				{
					getPushSysAction(con,pushMsg);
					handler.postSuccessRunnable(0);
				}
				catch (Exception e)
				{
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}

	@Override
	public void getPushSysAction(Activity con, PushMsg pushMsg) throws Exception {
		// Only the body is copied into the wrapper. A message that SysMsg.isMe rejects is ignored
		// without error.
		YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		if (SysMsg.isMe(pm))
		{
			// 系统消息
			SysMsg sm = SysMsg.init(pm);
			
			// An untyped system message is only shown in a dialog, and the caches are not
			// refreshed.
			if (sm.getType() == null)
			{
				DialogUtils.showMessageDialog(con, pm.getNr());
			}
			else
			{
				// For group requests the app joins the group named by qid after accepting; if the
				// accept call throws, the join and the cache reload are skipped.
				if ("qun_member_invite".equals(sm.getType()))
				{
					// 别人邀请你加入群，自动同意
					String sqid = sm.getParam("sqid");
					// 同意
					IMManager.imAppProvider.createIMCQunService().agreeInviteJoinQun(sqid, true, "", pm.getId());
					String qid = sm.getParam("qid");
					IMManager.joinQun(con, qid);
				}
				else if ("qun_member_join_find".equals(sm.getType()))
				{
					String bz = sm.getNr();
					String sqid = sm.getParam("sqid");
					// 有人申请加入群，自动同意
					IMManager.imAppProvider.createIMCQunService().agreeApplyJoinQun(sqid, true, bz, pm.getId());
					String qid = sm.getParam("qid");
					IMManager.joinQun(con, qid);
				}
				else if ("friend_find".equals(sm.getType())
						|| "friend_introduce".equals(sm.getType()))
				{
					String sqid = sm.getParam("sqid");
					String nr = pm.getNr();
					// 有人请求加你为好友，自动同意
					IMManager.imAppProvider.createIMCService().agreeMakeFriend(sqid, true, nr, pm.getId());
				}
				// Reached for every typed system message, including types no branch above
				// recognises.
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
	public Map<String, Object> getPushAction(final Activity con, PushMsg pushMsg) {
		// Copies body, opertatus, push time, id, read time and sj, so the wrapper put into the
		// bundle carries them to the target screen.
		final YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		pm.setOpertatus(pushMsg.getOpertatus());
		pm.setPushTime(pushMsg.getPushTime());
		pm.setId(pushMsg.getId());//消息ID
		pm.setReadTime(pushMsg.getReadTime());//消息已读
		pm.setSj(pushMsg.getSj());
		Map<String, Object> map = new HashMap<String, Object>();
		Intent intent = null;
		Bundle bundle = new Bundle();
		//1.系统消息
		if (SysMsg.isMe(pm))
		{
			intent = new Intent();
			intent.setClass(con, HuDongSysMsgActivity.class);
			bundle.putSerializable("pm", pm);
		}
		//2.转向主界面
		else if (pm.isTargetActivity()){
			//各应用扩展
			intent = getPushNoSysAction(con, pm, bundle);
			// Announcements and news open XiaoxiToZhiXun, with zxlx 1 for ty 1 and 0 for ty 2.
			if (pm.getTy()==YXXPushMessage.TY_GG
				||pm.getTy()==YXXPushMessage.TY_NEWS)
			{
				intent = new Intent(con, XiaoxiToZhiXun.class);
				if (pm.getTy()==YXXPushMessage.TY_GG)
				{
					//公告
					bundle.putInt("zxlx", 1);
				}
				else if (pm.getTy()==YXXPushMessage.TY_NEWS)
				{
					//新闻
					bundle.putInt("zxlx", 0);
				}
				else if (pm.getTy()==YXXPushMessage.TY_NOTICE)
				{
					//通知
					bundle.putInt("zxlx", 2);
				}
				String zxnr = null;
				String infoId = null;
				// With an infoId parameter, only infoId is filled and zxnr is put as null;
				// otherwise the message text goes in zxnr and infoId is null.
				if (pm.getParam("infoId") == null)
				{
					zxnr = pm.getNr();
				}
				else
				{
					infoId = pm.getParam("infoId");
				}
				bundle.putString("zxnr", zxnr);
				bundle.putString("infoId", infoId);
				bundle.putString("pmId", pm.getId());
			}
			//跳转外部H5页面
			else if (pm.isTargetWeb())
			{
				intent = new Intent(con, HtmlMainActivity.class);
				bundle.putString("url", pm.getUrl());
				bundle.putInt("type", 2);
			}
			//跳转到微信通知
			else if (pm.isWxtz()){
				intent = new Intent(con, HtmlMainActivity.class);
				bundle.putString("url", pm.getUrl());
				bundle.putInt("type", 2);
			}
			//跳转到OA系统
			else if (pm.isOA())
			{
				intent = new Intent(con, HtmlOAActivity.class);
				GroupBean gb = new GroupBean();
				int ty = YXXPushMessage.TY_OA;
				int nums = 1;
				String url = pm.getUrl();
				// Assumes a logged-in user: LoginUser.user must be set, and its token and user id
				// are handed to the OA screen.
				String token = LoginUser.user.getUser().getToken();
				gb.setTy(ty);
				gb.setNums(nums);
				bundle.putSerializable("groupbean", gb);
				bundle.putString("url", url);
				bundle.putString("token", token);
				bundle.putString("title", "OA审批");
				bundle.putString("userId", LoginUser.user.getUserid());
			}			
			//跳转到汇总页面
			else if (pm.isLjcj())
			{
				intent = new Intent(con,HuDongTongZhiChildActivity.class);
				GroupBean gb = new GroupBean();
				int ty = YXXPushMessage.TY_TZ_LJ;
				int nums = 1;
				gb.setTy(ty);
				gb.setNums(nums);
				bundle.putSerializable("groupbean", gb);				
			}
		}
		
		//返回跳转的方法
		if (intent != null)
		{
			map.put("intent", intent);
			map.put("bundle", bundle);
		}
		else
		{
			map.put("intent", null);
			map.put("bundle", bundle);
		}
		return map;
	}
	
	/**
	 * Extension point for subclasses; this default adds no route.
	 */
	public Intent getPushNoSysAction(Activity con, YXXPushMessage pm, Bundle bundle)
	{
		return null;
	}
	
	/**
	 * 考试详细信息，科目得分和考试Id
	 */
	public void getDataKmZf(final IMApplication znpc, Context con, final int testh, final String ksh, final String kmh, Bundle bundle)
	{
		// The score is not returned: it reaches callers only when doResult stores it on znpc,
		// after queryKmcj in execute succeeds.
		ProgressExecutor<DataKmZf> getCj = new ProgressExecutor<DataKmZf>(null, 0) {

			@Override
			public DataKmZf execute() throws Exception
			{
				XscxService service = ClientFactory.createService(XscxService.class);
				return service.queryKmcj(testh, ksh, kmh);
			}

			@Override
			public void doResult(DataKmZf kmzf)
			{
				znpc.setKmzf(kmzf);
			}
		};
		getCj.start();
	}
}
