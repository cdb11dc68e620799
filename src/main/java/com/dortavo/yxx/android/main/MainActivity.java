/*
 * Hosts the app's three main tabs in a ViewPager, with one indicator view per tab. The indicator
 * at index i controls page i, and both alpha and selection are driven by clicks and by swipe
 * offsets. A broadcast receiver registered in onCreate and unregistered in onDestroy turns the red
 * dot on one indicator on or off from a new-message count. The static menuSettingListener
 * dispatches title-menu items by their label to screens, dialogs and preference writes. A double
 * back press within two seconds exits the application.
 */
package com.dortavo.yxx.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.controls.popmenu.TitleMenuBean;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.dingyuedialog.PayDialogUtils;
import com.dortavo.yxx.android.hd.HdTabFrament;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.menu.DefualSetting;
import com.dortavo.yxx.android.setting.SettingTabFrament;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.KmPopMenu;
import com.dortavo.yxx.android.view.dialog.ListSelectDialog;
import com.dortavo.yxx.android.zuoye.BuzhizuoyeActivity;
import com.dortavo.yxx.android.zxing.activity.CaptureActivity;
import com.dortavo.znfx.xz.service.XzUserService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogAction;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Action of the local broadcast sent after the user picks a subject in kmItemClick.
	 */
	public static final String TITLE_KM_CHANGE ="android.intent.action.CART_BROADCAST";
	/**
	 * Menu labels; menuSettingListener matches a clicked bean's name against some of these with
	 * equals.
	 */
	public static final String SZ="设置";
	public static final String XGMM="修改密码";
	public static final String XGCS="修改默认参数";
	public static final String EXIT="安全退出";
	public static final String QHHZ="切换孩子";
	public static final String QHNJ="切换年级";
	public static final String BZZY="布置作业";
	public static final String TS="提升";
	
	public static final String JHY   ="加好友";
	public static final String FQQL ="发起群聊";
	/**
	 * Request code passed to startActivityForResult when the QR scanner is opened.
	 */
	private static final int GET_CODE = 0;
	
	public static final String JRQZ ="加入群组";
	public static final String FTZ ="发通知";
	
	public static final String SZYQM ="设置邀请码";

	public static byte[] b =null;
	public static  String iconId=null;
	
	protected FragmentPagerAdapter mAdapter;
	// 用于放置Tab页
	protected List<Fragment> mTabs = new ArrayList<Fragment>();
	// Tab的Indicator
	protected List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();

	protected ViewPager mViewPager;
	private KmPopMenu kmMenu;
	protected ImageButton btChoose;
	protected Button btnTitleKm;
	/**
	 * Private "znpc_sp" preferences; menu and subject choices are stored here, several under keys
	 * prefixed with the user id.
	 */
	private SharedPreferences spZyse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.spZyse = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);// 设置界面
		// initView must run before initDatas, because initDatas sets the adapter on the mViewPager
		// that initView looks up.
		initView();
		initDatas();
		initEvent();
		ZnpcApplication.setMainActivity(this);
		// On success the fetched price is stored in the static PayDialogUtils.dj; on failure
		// nothing changes.
		PayDialogUtils.getZsdDj(this, new DataSourceCallBack<Double>() {

			@Override
			public void onSuccess(Double result) {
				PayDialogUtils.dj = result;
			}

			@Override
			public void onFail(Exception e) {
			}
		});
		/** 注册新消息广播 */
		IntentFilter filter = new IntentFilter();
		// Registered with the activity itself, so it must be matched by the unregisterReceiver
		// call in onDestroy.
		filter.addAction("com.dortavo.yxx.hudonghuihua.newmsg");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the red dot from the current unread count instead of waiting for the next
		// broadcast.
		initRedHot();
		ZnpcApplication myApp = (ZnpcApplication) this.getApplication();
		myApp.showMainTab(mTabIndicators, mViewPager);
	}
	private void initEvent() {
		mViewPager.addOnPageChangeListener(this);
	}
	// 初始化数据
	protected void initDatas() {
		// Clearing first stops repeated calls from appending duplicate fragments.
		mTabs.clear();
		// The add order fixes the page indices 0, 1 and 2 that the indicators and redHotPosition
		// refer to.
		MainTabFrament mainTabFrament = new MainTabFrament();
		mTabs.add(mainTabFrament);
		HdTabFrament hdFragment = new HdTabFrament();
		mTabs.add(hdFragment);
		SettingTabFrament settingTabFrament = new SettingTabFrament();
		mTabs.add(settingTabFrament);

		// 初始化ViewPager适配器
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	// 初始化View
	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

		// tab的indicator标签
		ChangeColorIconWithText one = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_one);
		mTabIndicators.add(one);
		ChangeColorIconWithText two = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_two);
		mTabIndicators.add(two);
		ChangeColorIconWithText three = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_three);
		mTabIndicators.add(three);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);

		// Only the first indicator starts fully opaque, matching page 0 shown at start.
		one.setIconAlpha(1.0f);


		btChoose = (ImageButton) findViewById(R.id.btchoose);
		btnTitleKm = (Button) findViewById(R.id.btKm);

	}


	// 加载Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; returning true still lets the menu be shown.
		return true;
	}

	// 显示Menu的图标
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Uses reflection to make icons visible in the overflow menu, and only when the menu's
		// class simple name is MenuBuilder; failures are printed and the menu opens without icons.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}



	// Tab界签的点击监控
	@Override
	public void onClick(View v) {
		clickTab(v);
	}

	protected void clickTab(View v) {
		// All indicators are set to alpha 0 before the clicked one is set to 1;
		// setCurrentItem(..., false) switches without animation.
		resetOtherTabs();
		((ZnpcApplication) this.getApplication()).setTag("设置");
		if (v.getId() == R.id.ccit_indicator_one) {
			mTabIndicators.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
		} else if (v.getId() == R.id.ccit_indicator_two) {
			mTabIndicators.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
		} else if (v.getId() == R.id.ccit_indicator_three) {
			mTabIndicators.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
		}
	}

	/**
	 * 重置其他的Tab
	 */
	protected void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			// 当前索引
			mTabIndicators.get(i).setIconAlpha(0.0f);
		}
	}

	/**
	 * 页面滑动时改变对应的Tab界签的透明度
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// An offset above 0 only occurs between two pages, so position + 1 exists. Swiping from
		// page 0 at offset 0.3 gives the left indicator 0.7 and the right one 0.3.
		if (positionOffset > 0) {
			ChangeColorIconWithText left = mTabIndicators.get(position);
			ChangeColorIconWithText right = mTabIndicators.get(position + 1);
			// 当前索引
			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}
		((ZnpcApplication) this.getApplication()).setTag("设置");
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private long mExitTime;
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first event of a back press counts. Presses at 0 ms and 1500 ms exit the app;
		// presses at 0 ms and 2500 ms show the toast twice.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if ((System.currentTimeMillis() - this.mExitTime) > 2000L) {
					DialogUtils.showShortToast(MainActivity.this, "再按一次返回键退出"
							+ MainActivity.this.getResources().getString(
									R.string.app_name));
					this.mExitTime = System.currentTimeMillis();
				} else {
					ZnpcApplication.getInstance().exit();
					System.exit(0);
				}
			}
			// Returning true consumes the back key, so the default handling does not finish the
			// activity.
			ret = true;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Static so that onDestroy can dismiss the last exit-confirmation dialog shown by the static
	 * menuSettingListener.
	 */
	private static Dialog dlg;
	@Override
	protected void onDestroy() {
		if(dlg!=null){
			dlg.dismiss();
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();

	}
	/**
	 * Compares the bean name with each label in turn, and a name that matches none does nothing.
	 * context starts activities and shows dialogs, and spZyse receives the stored choices.
	 */
	public static void menuSettingListener(TitleMenuBean bean,final Activity context,final SharedPreferences spZyse){
		if (bean.getName().equals(XGCS)) {
			Intent intent = new Intent();
			intent.setClass(context, DefualSetting.class);
			context.startActivity(intent);
		} else if (bean.getName().equals("二维码登录")) {
			Intent intent = new Intent();
			intent.setClass(context, CaptureActivity.class);
			// The scan result is returned to context's onActivityResult with request code
			// GET_CODE.
			context.startActivityForResult(intent, GET_CODE);
		} else if (bean.getName().equals(XGMM)) {
			Intent intent = new Intent();
			intent.setClass(context, UserMsg.class);
			context.startActivity(intent);
		}else if (bean.getName().equals(EXIT)) {
			// On confirm, the IM service is stopped first, then AppMethod.exit and the application
			// exit run; any exception is shown as a toast, and the dialog action still returns
			// true.
			dlg=DialogUtils.showConfirmDialog(context, "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息",new DialogAction(){

				@Override
				public boolean action() {
					try {
						IMManager.stopService();
					AppMethod.exit(context, MyLoginActivity.class);
					ZnpcApplication.getInstance().exit();
					} catch (Exception e) {
						DialogUtils.showShortToast(context, "异常："+e);
					}
					return true;
				}
				
			});
		}else if(bean.getName().equals(QHNJ)){
			// execute asks XzUserService for the grades of the current user id; doResult turns the
			// returned maps into a selection dialog.
			new ProgressExecutor<List<Map<String, Object>>>(context, R.drawable.progress_bar_loading) {
				// Maps each displayed grade name "mc" to its njh; if two rows share a name, the
				// later njh wins.
				Map<String, Short> njhByName = new HashMap<String, Short>();
				@Override
				public List<Map<String, Object>> execute() throws Exception {
					String userid = eb.client.LoginUser.getUserid();

					return ClientFactory
							.createService(XzUserService.class)
							.queryNjs(userid);
				}

				@Override
				public void doResult(List<Map<String, Object>> t) {
					List<String> dataList = new ArrayList<String>();
					for (int i = 0; i < t.size(); i++) {
						// The concatenation with "" turns a missing "mc" into the text "null".
						dataList.add( "" + t.get(i).get("mc"));
						njhByName.put("" + t.get(i).get("mc"),(Short) t.get(i).get("njh"));
					}
					final ListSelectDialog dialog=new ListSelectDialog(context, R.drawable.icon_warning, QHNJ, dataList);
					dialog.show();
					dialog.setListener(new ListSelectDialog.ListenerInterface(){

						@Override
						public void doListSelect(String selectString) {
							// Stored per user as text; a selection absent from njhByName stores "null"
							// via String.valueOf.
							spZyse.edit()
									.putString(eb.client.LoginUser.getUserid() + "defaultNj", "" + String.valueOf( njhByName.get(selectString))).commit();
							dialog.dismiss();
						}

						@Override
						public void doClose() {
							dialog.dismiss();
						}
					});
				
				}
			}.start();
		}
		else if (bean.getName().equals("切换孩子")) {
			String []childName=null;
			if(context!=null){
				childName= AppMethod.getChildsName();
			}
			List<String> dataList = new ArrayList<String>();
			for (int i = 0; i < childName.length; i++) {
				dataList.add(childName[i]);
			}
			final ListSelectDialog	dialog=new ListSelectDialog(context, R.drawable.icon_warning, "选择孩子", dataList);
			dialog.show();
			dialog.setListener(new ListSelectDialog.ListenerInterface() {
				
				@Override
				public void doListSelect(String selectString) {
					
					// commit() writes synchronously, so the choice is saved before the process is
					// ended on the next lines.
					spZyse.edit().putString(eb.client.LoginUser.getUserid()+ "defaultChild",selectString).commit();
					ZnpcApplication.getInstance().exit();
					System.exit(0);
					dialog.dismiss();
				}
				
				@Override
				public void doClose() {
					dialog.dismiss();
				}
			});
		}else if (bean.getName().equals("布置作业")){
			Intent intent = new Intent();
			intent.setClass(context, BuzhizuoyeActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * Index of the indicator whose red dot reflects new messages; 1 is the second tab.
	 */
	public int redHotPosition=1;
	private NewMsgBroadcastReceiver receiver = new NewMsgBroadcastReceiver();

	class NewMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getInt returns 0 when "count" is absent, which hides the dot.
			int count = intent.getExtras().getInt("count");
			setRedDot(count);
		}
	}
	private void setRedDot(int newMsgCount) {
		// Any positive count shows the dot fully; zero or a negative count hides it.
		if (newMsgCount > 0) {
			mTabIndicators.get(redHotPosition).setRedHotAlpha(1);
		} else {
			mTabIndicators.get(redHotPosition).setRedHotAlpha(0);
		}
	}
	public void initRedHot() {
		int newMsgCount = IMApplication.getNewMsgCount();
		setRedDot(newMsgCount);
	}

	/**
	 * Shows the chosen subject's name on the title button and saves its kmh under "defaultKmh", a
	 * key without a user prefix. It then closes the popup and sends TITLE_KM_CHANGE through
	 * LocalBroadcastManager.
	 */
	AdapterView.OnItemClickListener kmItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			Tkmbase tkmbase = (Tkmbase) parent.getItemAtPosition(position);
			btnTitleKm.setText(tkmbase.getMc());

			MainActivity.this.spZyse.edit()
					.putString("defaultKmh", tkmbase.getKmh()).commit();
			if (kmMenu != null) {
				kmMenu.window.dismiss();
			}
			Intent intent =new Intent(TITLE_KM_CHANGE);
			LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

		}
	}; 
	
}
