/*
 * Application object that sets up notification parameters, file logging and a shared context at
 * startup, and keeps process-wide state in static fields: the login flag, current kcId, main
 * activity, rkkm and rkbj, and the theme choice. Static helpers resolve the current student
 * number, fetch subject lists from KmService and pick a default subject number. The default is
 * saved in the "znpc_sp" preferences so later screens read the same choice. The tag and open type
 * stored through showTab are read back by showMainTab to switch the main pager, and exit finishes
 * each activity recorded through addActivity before ending the process.
 */
package com.dortavo.yxx.android.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.hd.YxxAppProvider;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import eb.android.DialogUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.File;
import java.util.List;

import org.apache.log4j.Level;
import org.xclcharts.App;

public class ZnpcApplication extends IMApplication{

	/**
	 * Assigned in onCreate from getApplicationContext, so it is null until the application has
	 * been created.
	 */
	public static Context context;
	private static ZnpcApplication instance;

	public static final String DEFAULKMH = "defaultKmh";
	public static boolean blueTheme = true;
	private static int rkkm;
	private static int rkbj;
	public int tab = 0;
	public boolean isNotifiyEnter = false;
	public static boolean isLogin = false ;
	private List<List<YXXPushMessage>> vMsg;
	
	public static String kcId = "";
	
	private static Activity mainActivity;
	public static boolean showTfb = true;
	
	public static int getRkkm() {
		return rkkm;
	}
	public static void setRkkm(int rkkm) {
		ZnpcApplication.rkkm = rkkm;
	}
	public static int getRkbj() {
		return rkbj;
	}
	public static void setRkbj(int rkbj) {
		ZnpcApplication.rkbj = rkbj;
	}
	public static ZnpcApplication getInstance() {
		if(instance==null){
			instance=new ZnpcApplication();
		}
		return instance;
	}
	public List<List<YXXPushMessage>> getvMsg() {
		return vMsg;
	}
	public void setvMsg(List<List<YXXPushMessage>> vMsg) {
		this.vMsg = vMsg;
	}
	public boolean isNotifiyEnter() {
		return isNotifiyEnter;
	}
	@Override
	public DataKmZf getKmzf() {
		return kmzf;
	}
	@Override
	public void setKmzf(DataKmZf kmzf) {
		this.kmzf = kmzf;
	}
	public void setNotifiyEnter(boolean isNotifiyEnter) {
		this.isNotifiyEnter = isNotifiyEnter;
	}
	public static Activity getMainActivity() {
		return mainActivity;
	}
	public static void setMainActivity(Activity mainActivity) {
		ZnpcApplication.mainActivity = mainActivity;
	}
	public static boolean isLogin() {
		return isLogin;
	}
	public static void setLogin(boolean isLogin) {
		ZnpcApplication.isLogin = isLogin;
	}
	public static String getKcId() {
		return kcId;
	}
	public static void setKcId(String kcId) {
		ZnpcApplication.kcId = kcId;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The ring and shark statuses are read with the base context and handed to IMManager
		// together with the logo, an id built as "jsxx_" plus the package name, and the app name
		// followed by 通知.
		String ring = AppMethod.getRingStatus(getBaseContext());
		String shark = AppMethod.getSharkStatus(getBaseContext());
		IMManager.setNotificationParam(getLogo(), "jsxx_" + getPackageName(),getString(getAppName())+"通知", ring, shark);
		// Logging goes to eb.log in ClientLoginUser.getCurDir() at INFO level; any Throwable while
		// configuring is only logged, so startup goes on without file logging.
		try {
			final LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setFileName(ClientLoginUser.getCurDir() + File.separator + "eb.log");
			logConfigurator.setRootLevel(Level.INFO);
			logConfigurator.configure();
		} catch (final Throwable e) {
			Log.e("log4j", "configue", e);
		}
		context = getApplicationContext();
		App.setContext(context);
	}
	
	@Override
	public void CreateAppProvider() {
		IMManager.imAppProvider = new YxxAppProvider();
	}
	
	protected int getLogo(){
		return R.drawable.app_logo;
	}
	
	protected int getAppName() {
		return R.string.app_name;
	}
	
	@Override
	public void addActivity(Activity activity) {
		// Activities added here are the ones exit later finishes.
		activityList.add(activity);
	}

	@Override
	public void exit() {
		// Each recorded activity is finished before System.exit(0) ends the process; with a null
		// or empty list the process simply ends.
		if (activityList != null && activityList.size() > 0) {
			for (Activity activity : activityList) {
				activity.finish();
			}
		}
		System.exit(0);
	}
	
	public void setTheme(){
		// blueTheme is static and starts as true, so the red theme applies only after some code
		// sets it to false.
		if(blueTheme){
			this.setTheme(R.style.blueTheme);
		}else{
			this.setTheme(R.style.redTheme);
		}
	}
	
	//得到默认的科目号，若没有，则默认取第一个
	public static String getKmh(Context context) {
		// Example: if nothing is stored and the cached subject list starts with a subject numbered
		// "2", then "2" is written back with commit and returned, and later calls read it straight
		// from preferences. With an empty cache a toast is shown and "" is returned without
		// storing anything.
		SharedPreferences mPerferences = context.getSharedPreferences(
				"znpc_sp", Context.MODE_PRIVATE);
		String skmh = mPerferences.getString(ZnpcApplication.DEFAULKMH, "");
		if (Utils.isEmpty(skmh)) {
			Tkmbase kmCode = null;
			if (!Utils.isEmpty(KmClientCache.cache.sequenceValues())) {
				kmCode = KmClientCache.cache.sequenceValues().get(0);
			}
			if (kmCode != null) {
				mPerferences.edit().putString(ZnpcApplication.DEFAULKMH,
						"" + kmCode.getKmh()).commit();
				skmh = kmCode.getKmh();
			} else {
				DialogUtils.showLongToast(context, "当前科目未设置，请与管理员联系！");
				skmh = "";
			}
		}
		return skmh;
	}
	
	
	
	
	private static String ksh;
	public static String getKsh(Context context){

		// For a parent, the id of the student from AppMethod.getStudent is used, and for any other
		// user their own user id; the result is also kept in the static field ksh.
		if (LoginUser.isParent()) {
			Student student = AppMethod.getStudent(context);
			ksh = student.getId();
		} else {
			ksh = LoginUser.user.getUserid();
		}
		return ksh;
	}

	//得到科目列表
	public static List<Tkmbase> getServiceKmList(Context context,String ksh){
		List<Tkmbase> kms = null;
		KmService kmService = ClientFactory.createService(KmService.class);
		// Any exception from the service call is logged and swallowed, so callers get null when
		// the call fails.
		try {
			kms = kmService.getKms(ksh);
		} catch (Exception e) {
			Log.i("TAG", "e="+e.getMessage());
			e.printStackTrace();
		}
		return kms;
	}
	
	
	
	
	/**
	 * Stores the tag and open type that showMainTab and screens reading getOpenType pick up later.
	 */
	public void showTab(String tag,int openType,boolean isShow){
		setTag(tag);
		setOpenType(openType);
	}
	
	public static void finishChatActivity(){
		if (getChatActivity() != null) {
			getChatActivity().finish();
		}
	}
	
	//根据共享变量中存储的标记进行切换主界面的tab
	public void showMainTab(List<ChangeColorIconWithText> mTabIndicators,ViewPager mViewPager){
		// When the stored tag is 互动 and the pager is not on page 1, it jumps there without
		// animation and only indicator 1 is fully lit; mTabIndicators must hold at least three
		// entries.
		if ("互动".equals(getTag())) {
			int curItem = mViewPager.getCurrentItem();
			if (curItem != 1) {
				mTabIndicators.get(0).setIconAlpha(0);
				mTabIndicators.get(2).setIconAlpha(0);
				mTabIndicators.get(1).setIconAlpha(1);
				mViewPager.setCurrentItem(1, false);
			}
		}
	}

}
