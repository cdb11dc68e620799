/*
 * Shows the app name in the title and in the body, and the installed version read from the package
 * manager.
 */
package com.dortavo.yxx.android.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.BaseTopActivity;

/**
 * "关于" (about): the app's logo, name and installed version.
 */
public class GuanyuActivity extends BaseTopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanyu);
		// The name comes from the app_name resource, so the title and the label stay the same if
		// that name changes.
		String appName = getString(R.string.app_name);
		if (tvTitle != null) {
			tvTitle.setText("关于" + appName);
		}
		((TextView) findViewById(R.id.tv_guanyu_appname)).setText(appName);
		((TextView) findViewById(R.id.tv_guanyu_version)).setText("版本 " + getVersionName());
	}

	/**
	 * The installed version name, "" when the package cannot be read.
	 */
	String getVersionName() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName can be null when the package declares none; "" is shown then, as when
			// the package is not found.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
