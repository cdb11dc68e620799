/*
 * Wires the IM layer at process start and holds app-wide state shared by activities. onCreate sets
 * up image loading, the new-message preference store, the app provider, the name and group
 * providers for IMManager and a crash handler. In the two listed app processes it also registers
 * the push broadcast receiver. The providers read the friend and group caches on each call, so
 * they reflect whatever those caches hold at that moment. Activities register themselves in static
 * lists so that exit and the close methods can finish them, and openType tells the tab screens
 * which page to show once.
 */
package com.dortavo.yxx.android.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.android.controls.fresco.config.ImageLoaderConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.application.exception.CrashHandler;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.im.PushMessageBroadcastReceiver;
import com.dortavo.yxx.im.service.AppProvider;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.umeng.analytics.MobclickAgent;

import eb.android.EBApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class IMApplication extends EBApplication {
	public static final String MSG_ADDFRIEND_CF = "已经是好友，无需重复申请";
	public static final String MSG_ADDFRIEND_YFSSQ = "已发送申请";
	public static final String HUDONG = "互动";
	public static final String EWMSM = "二维码扫描";
	public static final String SZYQM = "设置邀请码";
	public static final String BZZY = "布置作业";
	public static final String JRQZ = "加入群组";
	public static final String FQQL = "发起群聊";
	public static final String JHY = "加好友";
	public static final String FTZ = "发通知";
	public static final String EWMDL = "二维码登录";
	public static final String QHHZ = "切换孩子";
	public static final String EXIT = "安全退出";
	public static final String SZ = "设置";
	public static final String XGMM = "修改密码";
	public static final String QHNJ = "切换年级";
	public static final String TS = "提升";
	public static final String XGCS = "修改默认参数";
	public static final String SHEZHI = "设置";
	public static final String ZHIYUAN = "资源";
	public static final String XUEYE = "学业";
	public static final String SHOUYE = "首页";
	public static final String ZIXUN = "资讯";
	public static final String CUOTIBEN = "错题本";
	private static IMApplication instance;

	/**
	 * If called before onCreate has run, this constructs a separate instance, which onCreate later
	 * replaces with the framework-created one.
	 */
	public static IMApplication getInstance() {
		if (instance == null)
			instance = new IMApplication();
		return instance;
	}
	/**
	 * TONGZHI, HUIHUA and LIANXIREN double as ViewPager page indices for the tab methods.
	 */
	public static final int TONGZHI=0;//通知
	public static final int HUIHUA=1;//会话
	public static final int LIANXIREN=2;//联系人
	public static final int EXTENDS_OA_HUIHUA=10;
	/**
	 * Static, so it outlives any single activity; exit finishes every entry in it.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();//动态存储的Activitys
	public static List<Activity> lianXiRenActivity = new ArrayList<Activity>();//联系人的页面
	public static Context context;  //创建的Context便于在各个地方效用
	public boolean isUpdate = false; //是否版本更新
	public int openType = TONGZHI;   //初始化默认的是通知
	public String tag=SHOUYE;  // 记录当前的TAG
	public List<String> listContent = new ArrayList<String>();
	private List<IM_Friend> im_friends = new ArrayList<IM_Friend>(); // 获取到人员
	private List<Activity> createTaolunzuActivitys = new ArrayList<Activity>();
	private Map<Long, Integer> mapChattime = new HashMap<Long, Integer>(); // 传输中的消息：chattime -> 列表位置
	private com.dortavo.jsxx.imp.bean.IMMsg msg; // 最近点开的推送消息
	private boolean paySuccess; // 支付成功后置 true，购买页据此刷新
	public Map<Long, Integer> getMapChattime() { return mapChattime; }
	public com.dortavo.jsxx.imp.bean.IMMsg getMsg() { return msg; }
	public void setMsg(com.dortavo.jsxx.imp.bean.IMMsg msg) { this.msg = msg; }
	public boolean isPaySuccess() { return paySuccess; }
	public void setPaySuccess(boolean paySuccess) { this.paySuccess = paySuccess; }
	public static SharedPreferences shareNewMsg;
	
	/**
	 * shareNewMsg is assigned in onCreate, so this method and putNewMsgCount must not run before
	 * it; a missing key reads as 0.
	 */
	public static int getNewMsgCount() {
		return shareNewMsg.getInt("newMsgCount", 0);
	}	
	
	public static void putNewMsgCount(int newMsgCount) {
		SharedPreferences.Editor editor=shareNewMsg.edit();
		editor.putInt("newMsgCount",newMsgCount);
		// commit writes synchronously on the calling thread.
		editor.commit();	
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance returns this object to anything that runs during the rest of
		// startup.
		instance = this;
		Fresco.initialize(getApplicationContext(), ImageLoaderConfig
				.getImagePipelineConfig(getApplicationContext()));
		shareNewMsg = getSharedPreferences("newMsg", MODE_PRIVATE);

		context = getApplicationContext();
		// Must run before anything in this process asks IMManager for imAppProvider; it installs
		// the AppProvider from com.dortavo.yxx.im.service.
		CreateAppProvider();
		
		IMManager.qunProvider = new IMManager.QunProvider() {
			@Override
			public List<String> provideQun() {
				// Builds a fresh list on each call; a null cache result gives an empty list, not
				// null.
				List<String> vQun=new ArrayList<String>();
				List<IM_Qun> v=IMQunAndDiscusCache.cache.values();
				if(v!=null){
					for(IM_Qun q:v){
						vQun.add(q.getQid());
					}
				}
				return vQun;
			}
		};
		IMManager.userNameProvider = new IMManager.UserNameProvider() {
			@Override
			public Map<String, String> provideUserName() {
				// Friend names are added first and group member names second, so the member's name
				// wins for an id found in both, e.g. friend u1→"A" and member u1→"B" gives u1→"B".
				Map<String,String> mUser=new HashMap<>();
				List<IM_Group> vGroup=IMFriendCache.cache.values();
				if(vGroup!=null){
					for(IM_Group g:vGroup){
						List<IM_Friend> vFriend=g.listFriend();
						if(vFriend!=null){
							for(IM_Friend f:vFriend){
								mUser.put(f.getFriendid(), f.getXm());
							}
						}
					}
				}
				List<IM_Qun> vQun=IMQunAndDiscusCache.cache.values();
				if(vQun!=null){
					for(IM_Qun q:vQun){
						List<IM_Qun_Member> vMember=q.getMember();
						if(vMember!=null){
							for(IM_Qun_Member m:vMember){
								mUser.put(m.getUserid(), m.getXm());
							}
						}
					}
				}
				return mUser;
			}
		};
		IMManager.qunNameProvider = new IMManager.QunNameProvider() {
			@Override
			public Map<String, String> provideQunName() {
				Map<String,String> mName=new HashMap<>();
				List<IM_Qun> vQun=IMQunAndDiscusCache.cache.values();
				if(vQun!=null){
					for(IM_Qun q:vQun){
						mName.put(q.getQid(), q.getMc());
					}
				}
				return mName;
			}
		};

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		
		// Only a process named after one of the two packages registers the receiver; any other
		// process of the app, or a null name, skips it.
		String processName = getProcessName(context, android.os.Process.myPid());
		if(processName!= null && processName.equals(this.getIMPackageName())){
			IMManager.registerMsgBroadCastReceiver(new PushMessageBroadcastReceiver());
		}else if(processName!= null && processName.equals(this.getTeacherIMPackageName())){
			IMManager.registerMsgBroadCastReceiver(new PushMessageBroadcastReceiver());

		}

	}

	public String getIMPackageName() {
		return "com.dortavo.yxx.android";
	}
	public String getTeacherIMPackageName() {
		return "com.dortavo.yxx.bxbs.teacher";
	}
	
	/**
	 * 创建AppProvider实例并设置给IMManager
	 */
	public void CreateAppProvider(){
		IMManager.imAppProvider=new AppProvider();
	}
	
	public List<IM_Friend> getIm_friends() {
		return im_friends;
	}

	public void setIm_friends(List<IM_Friend> im_friends) {
		this.im_friends = removeDuplicateFriend(im_friends);
	}

	/**
	 * A TreeSet ordered by friendid drops later duplicates and sorts the result, e.g. ids b, a, b
	 * give a, b, with the first b kept. Every friendid must be non-null, since compareTo is called
	 * on it.
	 */
	private static ArrayList<IM_Friend> removeDuplicateFriend(
			List<IM_Friend> friends) {
		Set<IM_Friend> set = new TreeSet<IM_Friend>(new Comparator<IM_Friend>() {
			@Override
			public int compare(IM_Friend o1, IM_Friend o2) {
				return o1.getFriendid().compareTo(o2.getFriendid());
			}
		});
		set.addAll(friends);
		return new ArrayList<IM_Friend>(set);
	}

	public void removeFriend(IM_Friend friend) {
		im_friends.remove(friend);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	
	public void addCreateActivity(Activity activity){
		createTaolunzuActivitys.add(activity);
	}
	
	/**
	 * Entries stay in the list after their activities are finished.
	 */
	public void closeCreateActivity(){
		if(activityList!=null&&createTaolunzuActivitys.size()>0){
			for (Activity activity : createTaolunzuActivitys) {
				activity.finish();
			}
		}
	}   
	
	/**
	 * The analytics session is closed before the activities are finished, and System.exit then
	 * ends the process.
	 */
	public void exit() {
		MobclickAgent.onKillProcess(context);
		if (activityList != null && activityList.size() > 0) {
			for (Activity activity : activityList) {
				activity.finish();
			}
		}
		System.exit(0);
	}
	 /*
     * 展示互动部分的fragment
     */
    public void showHuDongTab(ViewPager mViewPager) throws Exception,Error {
        // EXTENDS_OA_HUIHUA and NO_SCROLL_TAB leave both the page and the open type unchanged. Any
        // other type selects that page index once and then resets to NO_SCROLL_TAB. Errors from the
        // pager are only logged.
        int type = getOpenType();
        if(type!=EXTENDS_OA_HUIHUA&&type!=NO_SCROLL_TAB){
        	try{
        		mViewPager.setCurrentItem(type);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	// The reset runs even when setCurrentItem threw, so a failed selection is not retried;
        	// e.g. openType 1 selects page 1 and becomes 22, and the next call changes nothing.
        	setOpenType(NO_SCROLL_TAB);
        }
    }
	
   /*
    * 展示互动OA拓展的fragment
    */
	public void showExtendsOAHuDongTab(ViewPager mViewPager) throws Exception,Error {
        // Unlike showHuDongTab, this also selects the page for EXTENDS_OA_HUIHUA, then resets to
        // NO_SCROLL_TAB. NO_SCROLL_TAB leaves the page unchanged.
        int type = getOpenType();
        try{
        	if(type!=NO_SCROLL_TAB)
        		mViewPager.setCurrentItem(type);
        }catch(Exception e){
        	e.printStackTrace();
        }
        // As in showHuDongTab, the reset also happens after a failed selection.
        setOpenType(NO_SCROLL_TAB);
	}
	
	/**
	 * 根据Pid获取当前进程的名字，一般就是当前app的包名
	 * @param pid 进程的id
	 * @return 返回进程的名字
	 */
	public static String getProcessName(Context cxt, int pid) {
		// Returns the name of the running process whose pid matches, or null when the process list
		// is unavailable or no entry matches.
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	private static Activity chatActivity;

	public static Activity getChatActivity() {
		return chatActivity;
	}

	public static void setChatActivity(Activity chatActivity) {
		IMApplication.chatActivity = chatActivity;
	}

	/**
	 * The stored reference is kept after finishing, so later calls finish the same activity again.
	 */
	public static void finishChatActivity() {
		if (getChatActivity() != null) {
			getChatActivity().finish();
		}
	}
	/**
	 * Sentinel open type meaning no page change is pending; it is not a page index.
	 */
	public static final int NO_SCROLL_TAB=22;
	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public List<String> getListContent() {
		return listContent;
	}

	public void setListContent(List<String> listContent) {
		this.listContent = listContent;
	}

	public DataKmZf kmzf;

	public DataKmZf getKmzf() {
		return kmzf;
	}

	public void setKmzf(DataKmZf kmzf) {
		this.kmzf = kmzf;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	
	public void closeLianXiRenActivity(){
		// Null entries are skipped, and the list keeps its entries after finishing.
		for (Activity lianXiRen : lianXiRenActivity) {
			if(lianXiRen!=null){
				lianXiRen.finish();
			}
		}
	}
}
