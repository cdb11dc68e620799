/*
 * A single shared instance holds the client parameters, read from the private "eb_app_param"
 * preferences of EBApplication.app. getInstance reloads whenever the current app object differs
 * from the one last loaded from. So an instance made before the app exists is filled in once it
 * does. Setters change memory only; save() writes all six values together.
 */
package eb.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客户端持久参数：所选区域及其服务器地址、IM 应用号，记住的账号和密码。
 * 修改后调用 save() 写入 SharedPreferences，下次启动时读回。
 */
public class AppParam {
	private static final String PREFS = "eb_app_param";
	private static AppParam instance;
	/** 读入参数时所用的应用（应用换了或先前没有应用时重新读入） */
	private EBApplication loadedFrom;

	private String qy;
	private String specAppUrl;
	private String specImAppID;
	private String rememberAccount;
	private String rememberPassword;
	private boolean loginUseAccount;

	public static synchronized AppParam getInstance() {
		if (instance == null) {
			instance = new AppParam();
		}
		// While app is still null, loadedFrom (also null) matches and no load happens.
		if (instance.loadedFrom != EBApplication.app) {
			instance.load();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		EBApplication app = EBApplication.app;
		return app != null ? app.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
	}

	private void load() {
		// loadedFrom is set before the null check, so a load without an app is retried only after
		// the app changes.
		loadedFrom = EBApplication.app;
		SharedPreferences sp = prefs();
		if (sp == null) {
			return;
		}
		// Missing keys read as null or false and overwrite anything set in memory before the
		// reload.
		qy = sp.getString("qy", null);
		specAppUrl = sp.getString("specAppUrl", null);
		specImAppID = sp.getString("specImAppID", null);
		rememberAccount = sp.getString("rememberAccount", null);
		rememberPassword = sp.getString("rememberPassword", null);
		loginUseAccount = sp.getBoolean("loginUseAccount", false);
	}

	/** 写入持久存储；没有 Application 或写入失败时抛出异常 */
	public synchronized void save() throws Exception {
		SharedPreferences sp = prefs();
		if (sp == null) {
			throw new Exception("应用未初始化，参数无法保存");
		}
		// commit writes synchronously and reports success. A null field removes its key, so it
		// reads back as null.
		boolean ok = sp.edit().putString("qy", qy).putString("specAppUrl", specAppUrl)
				.putString("specImAppID", specImAppID).putString("rememberAccount", rememberAccount)
				.putString("rememberPassword", rememberPassword).putBoolean("loginUseAccount", loginUseAccount).commit();
		if (!ok) {
			throw new Exception("参数保存失败");
		}
	}

	/** 区域名称 */
	public String getQy() {
		return qy;
	}

	public void setQy(String qy) {
		this.qy = qy;
	}

	/** 所选区域的服务器地址 */
	public String getSpecAppUrl() {
		return specAppUrl;
	}

	public void setSpecAppUrl(String specAppUrl) {
		this.specAppUrl = specAppUrl;
	}

	/** 所选区域的 IM 应用号 */
	public String getSpecImAppID() {
		return specImAppID;
	}

	public void setSpecImAppID(String specImAppID) {
		this.specImAppID = specImAppID;
	}

	public String getRememberAccount() {
		return rememberAccount;
	}

	public void setRememberAccount(String rememberAccount) {
		this.rememberAccount = rememberAccount;
	}

	public String getRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(String rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	/** 是否用账号（而非其他方式）登录 */
	public void setLoginUseAccount(boolean loginUseAccount) {
		this.loginUseAccount = loginUseAccount;
	}

	/**
	 * 是否处于未登录状态：没有记住可用于自动登录的账号和密码（从未登录成功过，或记住的已被清除）。
	 */
	public boolean isLogout() {
		// An empty string counts as missing, so an account with a blank password is treated as
		// logged out.
		return rememberAccount == null || rememberAccount.length() == 0 || rememberPassword == null
				|| rememberPassword.length() == 0;
	}
}
