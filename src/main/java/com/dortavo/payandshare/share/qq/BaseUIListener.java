package com.dortavo.payandshare.share.qq;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * The QQ share result listener of ShareUntils: tells the user in a toast whether the share went
 * through, failed (with the reason) or was cancelled. The toast is shown on the UI thread of the
 * given activity.
 */
public class BaseUIListener implements IUiListener {
	private final Activity activity;

	public BaseUIListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		show("分享成功");
	}

	@Override
	public void onError(UiError e) {
		show("分享失败：" + (e != null && e.errorMessage != null ? e.errorMessage : "未知错误"));
	}

	@Override
	public void onCancel() {
		show("取消分享");
	}

	private void show(final String msg) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
