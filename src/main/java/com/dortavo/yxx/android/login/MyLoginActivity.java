/*
 * Runs the app's login screen. After the runtime permission check, it either tries a background
 * auto-login (when the user has not logged out) or shows the login form. The form loads the region
 * list, possibly asking to turn on GPS first, keeps the chosen region in AppParam, checks the
 * input and calls Login.login. Each successful path ends in gotoMain, which sets up IM, starts the
 * IM service, refreshes empty caches and then opens the mobile/email setup screen, a forwarded
 * intent or the main screen before finishing. qyList and tRegister_qy hold the region list and
 * current region that the form, the popup menu and onActivityResult all share.
 */
package com.dortavo.yxx.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.dialog.MyDialog;
import com.android.controls.permission.PermissionsUtil;
import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.cache.PushTypeCache;
import com.dortavo.yxx.android.cache.RegisterQyCache;
import com.dortavo.yxx.android.cache.TxClientCache;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.SetEmailMobile;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.GetLocationUtils;
import com.dortavo.yxx.func.service.YxxIndexService;
import com.dortavo.znpc.main.shared.model.TRegister_qy;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.android.AndroidUtils;
import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.UpdateManager;
import eb.android.user.Login;
import eb.android.view.button.CheckButton;
import eb.cache.android.SysparamCache;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MyLoginActivity extends Activity {
	/**
	 * onCreate runs initCreate only when PermissionChecker reports nothing missing; the only other
	 * call to initCreate here comes from onActivityResult for request 876 with result 555.
	 */
	static final String[] PERMISSIONS = new String[]{
		    "android.permission.WRITE_EXTERNAL_STORAGE",
		    "android.permission.READ_EXTERNAL_STORAGE",
		    "android.permission.READ_PHONE_STATE",
		    "android.permission.CALL_PHONE",
		    "android.permission.ACCESS_FINE_LOCATION"};
	private final static Logger log = Logger.getLogger(MyLoginActivity.class);
	/**
	 * Set in initLoginForm; onTouchEvent uses it to hide the soft keyboard.
	 */
	private InputMethodManager manager;
	/**
	 * Private preferences where initParent stores the chosen child under the key userid +
	 * "defaultChild".
	 */
	private SharedPreferences spZyse;
	/**
	 * Target forwarded in the launching intent's extras; when non-null, gotoMain opens it instead
	 * of MainActivity.
	 */
	protected Intent desIntent;
	private LocationManager locationManager;

	/**
	 * Makes sure the GPS prompt in initViewData appears at most once for each instance of this
	 * activity, so reloading the regions skips it.
	 */
	private boolean isCheckedGPS = false;
	protected EditText tvUserName;
	protected EditText tvUserPwd;
	protected TextView tvZhmm;
	/**
	 * Filled by initQyData; stays null until the background region load returns a non-null list.
	 */
	protected List<TRegister_qy> qyList;
	/**
	 * Region currently in use; gotoMain falls back to its IM app id when no prefix system
	 * parameter exists.
	 */
	protected TRegister_qy tRegister_qy;
	// 记住密码
	private CheckButton btRemember;
	protected Button btnDq; // 所在地区
	private ImageView imgDq;
	/**
	 * A new menu is built on each click of the region button; the list listener closes it after a
	 * pick.
	 */
	private PopMenu menu;
	private Button btLogin;
	private Button btnReg; // 注册
	/**
	 * Holds the last gotoMain result seen by initParent, which returns it.
	 */
	private boolean flag;
	/**
	 * Last validation dialog shown by the login button, dismissed in onDestroy.
	 */
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spZyse = this.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		// PermissionChecker returns true when something is still missing, so the screen is built
		// only once every permission is granted.
		boolean isLack = PermissionsUtil.PermissionChecker(this, PERMISSIONS);
		if (!isLack) {
			initCreate();
		}

	}

	private void initCreate() {

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Auto-login is tried only when the user has not logged out; otherwise the form shows at
		// once.
		if (!AppParam.getInstance().isLogout()) {
			this.getAutoLoginLayout();
			// execute calls Login.autoLogin; a true result leads to doLogin (update check, then
			// gotoMain), while false or an exception falls back to the login form.
			ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(this,
					R.drawable.progress_bar_loading) {
				@Override
				public Boolean execute() throws Exception {
					log.info("自动登录！");
					return Login.autoLogin();
				}

				@Override
				public void doResult(Boolean t) {
					if (t) {
						log.warn("自动登录成功！");
						doLogin();
					} else {
						log.warn("自动登录失败！");
						initLoginForm();
					}
				}

				@Override
				public void doException(Exception ex) {
					log.warn("自动登录异常！");
					initLoginForm();
				}
			};
			pe.start();
		} else {
			initLoginForm();
		}
	}

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		// Removes the location listener that formListenerGetLocation registers while regions load.
		GetLocationUtils.removeListener(MyLoginActivity.this);
		super.onDestroy();

	}

	private void initLoginForm() {
		// getLoginLayout is the layout hook; the auto-login layout is replaced here.
		this.setContentView(this.getLoginLayout());
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		initViewData();
		initListener();

		// The login form reads the forwarded target from the "desIntent" extra; anything that is
		// not an Intent is ignored.
		Intent it = this.getIntent();
		if (it != null) {
			Bundle bl = it.getExtras();
			if (bl != null) {
				Object obj = bl.get("desIntent");
				if (obj instanceof Intent) {
					// Stays null when the intent resolves outside this package, so gotoMain then
					// opens MainActivity.
					desIntent = toOwnActivityIntent((Intent) obj);
				}
			}
		}
		UpdateManager.check(this,R.drawable.progress_bar_loading);
	}
	private Intent toOwnActivityIntent(Intent intent) {
		// Returns null when no activity handles the intent, and the method then gives up.
		ComponentName cn = intent.resolveActivity(getPackageManager());
		if (cn == null || !getPackageName().equals(cn.getPackageName())) {
			return null;
		}
		// Pins the resolved component so the intent cannot resolve to a different activity later.
		intent.setComponent(cn);
		// Clears only the URI grant flags; for example, NEW_TASK together with
		// GRANT_READ_URI_PERMISSION keeps just NEW_TASK.
		intent.setFlags(intent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		return intent;
	}
	public void getAutoLoginLayout(){
		this.setContentView(R.layout.auto_login);
	}
	public void getLoginLayouts(){

	}
	/**
	 * Overridable layout for the login form.
	 */
	public int getLoginLayout() {
		
		return R.layout.login;
	}

	/**
	 * Does nothing here; initView calls it before any view is looked up.
	 */
	public void fzjyBack() {

	}

	private void initView() {
		fzjyBack();
		btnDq = (Button) findViewById(R.id.btn_dq);
		imgDq = ((ImageView) findViewById(R.id.img_dq));
		tvUserName =  findViewById(R.id.edUserId);
		tvUserPwd = findViewById(R.id.edPwd);
		// Applied to both fields before any listener reads their text.
		AndroidUtils.setEditTextInhibitInputSpeChat(this.tvUserName);
		AndroidUtils.setEditTextInhibitInputSpeChat(this.tvUserPwd);
		btLogin = findViewById(R.id.btLogin);
		btnReg = findViewById(R.id.btReg);
		tvZhmm =  findViewById(R.id.tv_zhmm);
		btRemember = findViewById(R.id.btRemember);
		// The remember checkbox is hidden; the account is saved by the login action anyway.
		btRemember.setVisibility(View.GONE);
		btRemember.setResource(R.drawable.btn_check_on,
				R.drawable.btn_check_off);
	}

	protected void initListener() {
		
		btLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String userid = tvUserName.getText().toString();
				final String pwd = tvUserPwd.getText().toString();
				// The user name is checked before the password, so only one warning dialog appears
				// at a time, and it returns focus to the empty field.
				if (Utils.isEmpty(userid)) {
					dlg = DialogUtils.showMessageDialog(MyLoginActivity.this,
							"警告", "请输入用户名", new DialogAction() {
								@Override
								public boolean action() {
									tvUserName.requestFocus();
									return true;

								}
							});
				} else if (Utils.isEmpty(pwd)) {
					dlg = DialogUtils.showMessageDialog(MyLoginActivity.this,
							"警告", "请输入密码", new DialogAction() {
								@Override
								public boolean action() {
									tvUserPwd.requestFocus();
									return true;
								}
							});
				} else {
					AppParam.getInstance().setLoginUseAccount(true);
					// Passed to Login.login as its callback; when run, it saves the account and
					// password before leaving the screen.
					DialogAction action = new DialogAction() {

						@Override
						public boolean action() {
							AppParam.getInstance()
									.setRememberAccount(userid);
							AppParam.getInstance()
									.setRememberPassword(pwd);
							try {
								AppParam.getInstance().save();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Parents go through initParent to pick a default child first; all
							// other users go straight to gotoMain.
							return LoginUser.isParent()?initParent():	gotoMain();
						}
					};
					Login.login(userid, pwd, false, MyLoginActivity.this,
							action, true,
							R.drawable.progress_bar_loading);

				}
			}

		
		});
		// Pre-fills the last saved account.
		tvUserName.setText(AppParam.getInstance()
				.getRememberAccount());

	}
	protected void initViewData() {

		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyLoginActivity.this,
						RegisterActitvty.class);
				startActivity(intent);
			}
		});

		if (tvZhmm != null) {
			// Adds the underline flag to the existing paint flags without clearing the others.
			tvZhmm.getPaint().setFlags(tvZhmm.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);// 下划线
			tvZhmm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyLoginActivity.this,
							FoundPwd.class);
					// qyList may still be null if the region load has not finished yet.
					intent.putExtra("qyList", (Serializable) qyList);
					// Request code 0; onActivityResult reacts to it by running initViewData again,
					// which reloads the regions.
					startActivityForResult(intent, 0);
				}
			});
		}

		ProgressExecutor<List<TRegister_qy>> getRegQy = new ProgressExecutor<List<TRegister_qy>>(
				MyLoginActivity.this, R.drawable.progress_bar_loading) {

			@Override
			public List<TRegister_qy> execute() throws Exception {
				Location location = null;
				String locationStr = "";
				try{
					// With GPS off and no earlier prompt, a dialog is shown and execute returns
					// null, so doResult loads nothing. Cancel reruns initViewData through the
					// handler after 100 ms, and OK opens location settings with request code 0,
					// which reruns it from onActivityResult; either way isCheckedGPS is now true,
					// so the prompt is skipped.
					GetLocationUtils.formListenerGetLocation(MyLoginActivity.this);
					if(!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && !isCheckedGPS){

						final MyDialog localMyDialog = new MyDialog(MyLoginActivity.this);
						localMyDialog.setType(MyDialog.SURE_TYPE);
						localMyDialog.setTitle("提示");
						localMyDialog.setMessage("GPS未打开，是否打开?");
						localMyDialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
							@Override
							public void onNoClick() {
								gpsCloseHandler.sendEmptyMessageDelayed(1,100);
								localMyDialog.dismiss();
							}
						});
						localMyDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
							@Override
							public void onYesClick() {
								Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS);
								localMyDialog.dismiss();
							}});
						localMyDialog.show();
						isCheckedGPS = true;
						return null;

					}
					// GPS is preferred, then the network provider; if neither is enabled,
					// locationStr stays "".
					if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
						location = GetLocationUtils.getLocation(MyLoginActivity.this);
					}else if(locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)){
						location = GetLocationUtils.getNetWorkLocation(MyLoginActivity.this);
					}
					if(location != null){
						locationStr = GetLocationUtils.updateWithNewLocation(location, MyLoginActivity.this);
					}
				}catch (Throwable e) {
					e.printStackTrace();
				}
				List<TRegister_qy> list ;
				try {
					// The cached regions are used in their stored order, and the defaults are used
					// when the cache is empty.
					list = RegisterQyCache.cache.sequenceValues();
					if (list == null || list.isEmpty()) {
						list = RegisterQyCache.cache.getDefaultQys();
					}
					// When the resolved location text contains the city name checked here, one
					// extra region entry is added to the end of the list.
					if(locationStr != null && locationStr.indexOf("福州") != -1){
						TRegister_qy qy = new TRegister_qy();
						qy.setQymc("示例学校");
						qy.setQyurl("http://region.example:81/app");
						qy.setPxh("50");
						qy.setImAppID("YOUR_IM_APP_ID");
						list.add(qy);
					}
				} catch (Exception e) {
					Log.i("TAG","",e);
					list = null;
				}
				return list;
			}

			@Override
			public void doResult(List<TRegister_qy> _qyList) {
				if (_qyList != null) {
					initQyData(_qyList);
				}
			}
		};
		getRegQy.start();
	}

	protected void initQyData(List<TRegister_qy> _qyList) {
		qyList = new ArrayList<TRegister_qy>();
		// An empty or null list only shows a toast; tRegister_qy and the button stay unchanged.
		if (_qyList != null && _qyList.size() > 0) {
			qyList = _qyList;
			tRegister_qy = qyList.get(0);
			if (AppParam.getInstance().getQy() != null) {
				boolean saveQyInList = false;
				// Saved and listed regions are matched by name.
				for (TRegister_qy qy : qyList) {
					if (qy.getQymc().equals(AppParam.getInstance().getQy())) {
						saveQyInList = true;
						break;
					}
				}
				// Example: a saved region "B" with list [A, C] saves a placeholder region named
				// "地区" with an empty URL and IM id through changeDq, so the button then shows
				// "地区".
				if (!saveQyInList) {
					tRegister_qy = new TRegister_qy();
					tRegister_qy.setQymc("地区");
					tRegister_qy.setImAppID("");
					tRegister_qy.setQyurl("");
					changeDq();
				}
				btnDq.setText(AppParam.getInstance().getQy());
			} else {
				// With no saved region, the first entry is saved as the region.
				changeDq();
			}
			int[] location = new int[2];
			if (location != null && btnDq != null) {
				this.btnDq.getLocationOnScreen(location);
			}

			// The region popup is enabled only after a non-empty list has loaded.
			btnDq.setOnClickListener(new DqPop());
		} else {
			DialogUtils.showShortToast(MyLoginActivity.this, "无法获取所在地区，请与管理员联系！");
		}
	}

	/**
	 * Returns true once IM setup is done and the background task has started; the screen change
	 * happens later in doResult. It returns false only when the setup steps throw.
	 */
	protected boolean gotoMain() {
		boolean flag = false;
		try {

			String domain = SysparamCache.cache.getValue("im", "app", "domain");
			String appid_ = SysparamCache.cache.getValue("im", "app", "prefix");
			// The IM domain is overwritten only when the system parameter is present and
			// different.
			if(domain != null){				
				String dm  = ParamProviderFactory.getParamProvider().getImDomain();
				if(!domain.equals(dm)){
				ParamProviderFactory.getParamProvider().setImDomain(domain);
			}
			}
			if(appid_ != null){
				// The last character of the prefix is dropped, so "abc_" becomes "abc"; an empty
				// prefix throws, and the outer catch shows a toast and returns false.
				ParamProviderFactory.getParamProvider().setImAppID(appid_.substring(0,appid_.length()-1));
			}else{
				// After auto-login the form never chose a region: the saved region's id is used.
				ParamProviderFactory.getParamProvider().setImAppID(tRegister_qy != null
						? tRegister_qy.getImAppID() : AppParam.getInstance().getSpecImAppID());
			}
			IMManager.startService();
			new ProgressExecutor<Boolean>(this,R.drawable.progress_bar_loading){

				@Override
				public Boolean execute() throws Exception {
					try{
					// Each cache is refreshed only when it reports an empty key set; a null key
					// set skips the refresh.
					if(IMFriendCache.cache.keys() != null && IMFriendCache.cache.keys().size() <=0){
						IMFriendCache.cache.refresh();
					}
					if(KmClientCache.cache.keys() != null && KmClientCache.cache.keys().size() <=0){					
						KmClientCache.cache.refresh() ;
					}
					if(IMQunAndDiscusCache.cache.keys() != null && IMQunAndDiscusCache.cache.keys().size() <=0){
						IMQunAndDiscusCache.cache.refresh() ;
					}
					if(PushTypeCache.cache.keys() != null && PushTypeCache.cache.keys().size() <=0){
						PushTypeCache.cache.refresh() ;	
					}
					if(RegisterQyCache.cache.keys() != null && RegisterQyCache.cache.keys().size() <=0){
						RegisterQyCache.cache.refresh() ;
					}
					if(TxClientCache.cache.keys() != null && TxClientCache.cache.keys().size() <=0){
						TxClientCache.cache.refresh() ;  
					}
					if(XdcodeCache.cache.keys() != null && XdcodeCache.cache.keys().size() <=0){
						XdcodeCache.cache.refresh() ;
					}
					}catch(Exception e){
						DialogUtils.showShortToast(MyLoginActivity.this,e.getMessage());
					}
					// True means the user must set up a mobile number or email first; this check
					// takes priority over desIntent and MainActivity.
					boolean gotoUpdateTelAndEmail = ClientFactory.createService(
							YxxIndexService.class).showSetupMobiEmail();
					return gotoUpdateTelAndEmail;
				}
				@Override
				public void doException(Exception ex) {
					// Only shows a toast; this callback neither navigates nor finishes the
					// activity.
					DialogUtils.showLongToast(MyLoginActivity.this,ex.getMessage());
				}

				@Override
				public void doResult(Boolean t)  {
					
					if(t){
						startMyActivity(SetEmailMobile.class);
					}else{
						if(desIntent!=null){
							MyLoginActivity.this.startActivity(desIntent);							
						}else{
							startMyActivity(MainActivity.class);
						}
					}
					// The login screen is closed after any of the three destinations is started.
					MyLoginActivity.this.finish();
				}

				
			}.start();
			flag=true;
		} catch (Exception e) {
			DialogUtils.showLongToast(
					MyLoginActivity.this,
					"系统错误！发生异常="
							+ e.getMessage());
		}
		return flag;
	}

	protected void startMyActivity(Class c) {
		Intent intent = new Intent(this, c);
		startActivity(intent);
	}

	protected List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> city;

		// Each map holds the region name under "key" in the same order as qyList, so a menu
		// position indexes qyList directly.
		for (TRegister_qy qy : qyList) {
			city = new HashMap<String, Object>();
			city.put("key", qy.getQymc());
			data.add(city);
		}
		return data;
	}

	class ListClickListenerDq implements AdapterView.OnItemClickListener {
		public ListClickListenerDq() {

		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The picked region becomes current and is saved at once through changeDq.
			tRegister_qy = qyList.get(position);
			changeDq();
			menu.closeMenu();

		}
	}

	class DqPop implements android.view.View.OnClickListener {
		public DqPop() {

		}

		public void onClick(View v) {
			try {
				int width = AppMethod.getWidthandHeight(MyLoginActivity.this)[0];
				// The popup is half the screen width.
				width = (int) (width * 0.5);
				menu = new PopMenu(v, MyLoginActivity.this, getData(),
						new ListClickListenerDq(), width);
				menu.changPopState(imgDq);
			} catch (Exception e) {
				Log.i("TAG", "E=" + e);
			}
		}
	}

	// 家长登录：未设置默认孩子时先选择孩子，再进主页
	private boolean initParent() {
		// With zero children, the list is empty and the flow also goes straight to gotoMain.
		if (AppMethod.getDefaultChildName(MyLoginActivity.this).isEmpty()) {
			List<Student> listStu = LoginUser.getParent().getStudents();
			List<String> listName = new ArrayList<String>();
			for (int i = 0; i < listStu.size(); i++) {
				listName.add(listStu.get(i).getName());
			}
			if (listName.size() >= 2) { // 两个及以上孩子时弹出选择框
				// In this branch the method returns before a child is chosen, so it returns
				// whatever flag already held, false on the first call.
				final String[] strArray = listName
						.toArray(new String[listName.size()]);
				final AlertDialog.Builder choose = new AlertDialog.Builder(
						MyLoginActivity.this);
				choose.setItems(strArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String childName = strArray[id];
						// The choice is committed before gotoMain runs.
						spZyse.edit()
								.putString(
										LoginUser.getUserid() + "defaultChild",
										childName).commit();
						flag = gotoMain();
						choose.create().dismiss();
					}
				});
				choose.create().show();
			} else {
				flag = gotoMain(); // 只有一个孩子直接进主页
			}
			return flag;
		}
		return flag = gotoMain(); // 已有默认孩子直接进主页
	}

	protected void changeDq() {
		// Requires tRegister_qy to be non-null.
		btnDq.setText(tRegister_qy.getQymc());
		AppParam appParam = AppParam.getInstance();
		if (appParam != null) {
			// The "" + prefix turns a null field into the text "null"; for example, a region with
			// no URL is saved as "null".
			AppParam.getInstance().setQy(
					"" + tRegister_qy.getQymc());
			AppParam.getInstance().setSpecAppUrl(
					"" + tRegister_qy.getQyurl());
			AppParam.getInstance().setSpecImAppID(
					"" + tRegister_qy.getImAppID());
			System.out.println(tRegister_qy.getQymc() + ":"
					+ tRegister_qy.getQyurl() + ":" + tRegister_qy.getImAppID());
			// A save failure only shows a toast; the in-memory values are already set.
			try {
				AppParam.getInstance().save();
			} catch (Exception e) {
				DialogUtils.showShortToast(MyLoginActivity.this, "区域保存失败");
			}
		} else {
			DialogUtils.showShortToast(MyLoginActivity.this, "区域保存失败");
		}
	}

	protected void doLogin() {
		// The update check runs first; its action enters the app through gotoMain.
		UpdateManager.check(this, new DialogAction() {
			@Override
			public boolean action() {
				gotoMain();
				return false;
			}
		}, R.drawable.progress_bar_loading);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on an empty area of the screen hides the soft keyboard for the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	// 监听返回的默认选择地区
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 876: result 556 closes the screen, and result 555 runs the whole startup again.
		if (requestCode == 876 && resultCode == 556) {
			this.finish();
		} else if (requestCode == 876 && resultCode == 555) {
			initCreate();
		}else if(requestCode == 0){			
			initViewData();
		}
		// Runs after every result: it sets the button to the saved region name and makes
		// tRegister_qy the matching entry; with duplicate names, the last match wins.
		if (btnDq != null && AppParam.getInstance() != null
				&& AppParam.getInstance().getQy() != null) {
			btnDq.setText(AppParam.getInstance().getQy());
			if (qyList != null) {
				for (TRegister_qy t : qyList) {
					if (t != null && t.getQymc() != null
							&& t.getQymc().equals(AppParam.getInstance().getQy())) {
						tRegister_qy = t;
					}
				}
			}
		}
	}
	/**
	 * Same value as the FoundPwd request code, so both results go to the requestCode == 0 branch.
	 */
	private final int ACTION_LOCATION_SOURCE_SETTINGS = 0;

	/**
	 * Any message reloads the regions; the message's contents are not read.
	 */
	private Handler gpsCloseHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initViewData();
		}
	};

}
