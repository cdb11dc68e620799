package eb.client;

import android.content.Context;
import android.os.Environment;

import eb.android.EBApplication;
import eb.pub.Utils;
import eb.user.model.ClientUser;

import java.io.File;

/**
 * 客户端登录会话：登录成功后由 eb.android.user.Login 设置当前用户和用户目录，各处静态读取。
 */
public class ClientLoginUser {

	/** 当前登录用户，未登录为 null */
	public static ClientUser user;
	/** 当前用户的本地目录（工作目录下以用户号命名的子目录） */
	public static String userDir;

	/** 设置登录用户并准备其本地目录；传 null 即退出会话 */
	public static void setClientUser(ClientUser u) {
		user = u;
		if (u != null && u.getUserid() != null) {
			File dir = new File(getCurDir(), u.getUserid());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			userDir = dir.getAbsolutePath();
		} else {
			userDir = null;
		}
	}

	public static ClientUser getClientUser() {
		return user;
	}

	public static String getUserid() {
		return user != null ? user.getUserid() : null;
	}

	public static String getUserDir() {
		return userDir;
	}

	/** 当前用户类型 uty，未登录为 null */
	public static Short getUty() {
		return user != null && user.getUser() != null ? user.getUser().getUty() : null;
	}

	/** 带上当前登录令牌的单点登录地址 */
	public static String genSsoUrl(String url) {
		String token = user != null && user.getUser() != null ? user.getUser().getToken() : null;
		return Utils.genSsoUrl(url, token);
	}

	/**
	 * 程序的工作目录（日志、用户数据所在）：优先外部存储上的应用目录，其次内部 files 目录，
	 * 没有 Application 时用 java 的当前目录。目录不存在时建立。
	 */
	public static String getCurDir() {
		File dir = null;
		Context ctx = EBApplication.app;
		if (ctx != null) {
			try {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					dir = ctx.getExternalFilesDir(null);
				}
			} catch (Exception e) {
				dir = null;
			}
			if (dir == null) {
				dir = ctx.getFilesDir();
			}
		}
		if (dir == null) {
			dir = new File(System.getProperty("user.dir"), "eb");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
