package com.android.controls.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查。缺少权限时打开 {@link PermissionsActivity} 去申请，申请结果以
 * requestCode {@link #REQUEST_CODE} 回到调用的 Activity：全部授予为 {@link #PERMISSIONS_GRANTED}，
 * 被拒绝为 {@link #PERMISSIONS_DENIED}。
 */
public class PermissionsUtil {

	/** 申请权限时 startActivityForResult 用的请求码 */
	public static final int REQUEST_CODE = 876;
	/** 权限已全部授予 */
	public static final int PERMISSIONS_GRANTED = 555;
	/** 权限被拒绝 */
	public static final int PERMISSIONS_DENIED = 556;

	/**
	 * 检查权限，缺少时去申请。
	 * @param activity 申请结果回到这个 Activity 的 onActivityResult
	 * @param permissions 需要的权限
	 * @return true 表示缺少权限（已开始申请），false 表示权限齐全
	 */
	public static boolean PermissionChecker(Activity activity, String[] permissions) {
		String[] lacking = lackPermissions(activity, permissions);
		if (lacking.length == 0) {
			return false;
		}
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, lacking);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return true;
	}

	/** 返回尚未授予的权限 */
	static String[] lackPermissions(Activity activity, String[] permissions) {
		List<String> lacking = new ArrayList<String>();
		if (permissions != null) {
			for (String p : permissions) {
				if (p != null && ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
					lacking.add(p);
				}
			}
		}
		return lacking.toArray(new String[lacking.size()]);
	}
}
