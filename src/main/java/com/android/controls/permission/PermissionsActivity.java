/*
 * Requests the permissions given in EXTRA_PERMISSIONS, then closes with a result code. The
 * isRequireCheck flag controls when onResume checks and requests. The flag is cleared before the
 * system request and set again when the user opens settings. So returning from the system prompt
 * waits for onRequestPermissionsResult, while returning from settings checks again. A denial opens
 * a dialog: "退出" ends with PERMISSIONS_DENIED, and "设置" opens the app's details page.
 */
package com.android.controls.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * 申请 {@link PermissionsUtil} 交来的权限。全部授予后以 555 结束；被拒绝时提示去设置里打开，
 * 用户选择退出则以 556 结束，从设置回来后重新检查。
 */
public class PermissionsActivity extends Activity {

	static final String EXTRA_PERMISSIONS = "com.android.controls.permission.extra_permission";
	private static final int PERMISSION_REQUEST = 0;

	private String[] permissions;
	/** 为 true 时在 onResume 里检查/申请；申请进行中或提示框打开时为 false */
	private boolean isRequireCheck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		// A launch without the extra gets an empty array, which lacks nothing, so onResume
		// finishes at once as granted.
		if (permissions == null) {
			permissions = new String[0];
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isRequireCheck) {
			return;
		}
		String[] lacking = PermissionsUtil.lackPermissions(this, permissions);
		if (lacking.length == 0) {
			allGranted();
		} else {
			// Cleared first because the system prompt pauses and resumes this activity; without
			// it, that resume would request a second time instead of waiting for the result.
			isRequireCheck = false;
			ActivityCompat.requestPermissions(this, lacking, PERMISSION_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, perms, grantResults);
		if (requestCode != PERMISSION_REQUEST) {
			return;
		}
		// A null or empty result counts as denied and leads to the dialog, not to a granted
		// result.
		boolean granted = grantResults != null && grantResults.length > 0;
		if (grantResults != null) {
			for (int r : grantResults) {
				if (r != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
		}
		if (granted) {
			allGranted();
		} else {
			showMissingPermissionDialog();
		}
	}

	private void allGranted() {
		setResult(PermissionsUtil.PERMISSIONS_GRANTED);
		finish();
	}

	private void showMissingPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("帮助");
		builder.setMessage("当前应用缺少必要权限。\n请点击\"设置\"-\"权限\"打开所需权限。");
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(PermissionsUtil.PERMISSIONS_DENIED);
				finish();
			}
		});
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 从设置页回来时 onResume 重新检查
				isRequireCheck = true;
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}
		});
		// Not cancelable, so the dialog ends only through one of its buttons; the activity cannot
		// sit open with no dialog and isRequireCheck still false.
		builder.setCancelable(false);
		builder.show();
	}
}
