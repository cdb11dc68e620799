package eb.android.user;

import android.app.Activity;
import android.util.Log;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.cache.android.SysparamCache;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.user.LoginService;
import eb.user.model.ClientUser;

/**
 * 登录：经服务器的登录服务校验账号密码；成功后设置会话（当前用户、用户目录）、取回系统参数并保存 AppParam。
 */
public class Login {
	private static final String TAG = "Login";

	/**
	 * 用记住的账号和密码自动登录（远程调用，须在后台线程执行）。没有记住的账号密码时返回 false；
	 * 服务器拒绝（如密码已改）时抛出其异常。
	 */
	public static Boolean autoLogin() throws Exception {
		AppParam p = AppParam.getInstance();
		if (p.isLogout()) {
			return false;
		}
		ClientUser u = ClientFactory.createService(LoginService.class).login(p.getRememberAccount(),
				p.getRememberPassword());
		if (u == null) {
			return false;
		}
		onLogin(u);
		return true;
	}

	/**
	 * 在后台登录，成功后在主线程执行 onSuccess。
	 *
	 * @param silent       true 时失败不弹出提示（只记日志）；false 时显示失败原因（如“用户名或密码错误”）
	 * @param activity     显示等待框和失败提示的界面
	 * @param showProgress 登录期间是否显示等待框
	 * @param progressDrawable 等待框的进度图
	 */
	public static void login(final String userid, final String pwd, final boolean silent, final Activity activity,
			final DialogAction onSuccess, boolean showProgress, int progressDrawable) {
		new ProgressExecutor<ClientUser>(showProgress ? activity : null, false, progressDrawable) {
			@Override
			public ClientUser execute() throws Exception {
				ClientUser u = ClientFactory.createService(LoginService.class).login(userid, pwd);
				if (u == null) {
					throw new Exception("用户名或密码错误");
				}
				onLogin(u);
				return u;
			}

			@Override
			public void doResult(ClientUser u) {
				Log.i(TAG, "login ok: " + u.getUserid());
				if (onSuccess != null) {
					onSuccess.action();
				}
			}

			@Override
			public void doException(Exception ex) {
				Log.w(TAG, "login failed: " + ex.getMessage());
				if (!silent) {
					DialogUtils.showMessageDialog(activity, "登录失败", "登录失败：" + errorText(ex), null);
				}
			}
		}.start();
	}

	private static String errorText(Exception ex) {
		Throwable t = ex;
		while (t.getMessage() == null && t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
	}

	/** 登录成功（后台线程）：设置会话、取回系统参数、保存参数（所选区域等） */
	private static void onLogin(ClientUser u) {
		ClientLoginUser.setClientUser(u);
		try {
			SysparamCache.cache.refresh();
		} catch (Exception e) {
			Log.w(TAG, "sysparams not loaded: " + e.getMessage());
		}
		try {
			AppParam.getInstance().save();
		} catch (Exception e) {
			Log.w(TAG, "AppParam not saved: " + e.getMessage());
		}
	}
}
