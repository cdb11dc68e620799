package eb.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import eb.android.update.AppVersion;
import eb.android.update.UpdateService;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：向服务器查询最新版本，比当前安装的新时询问是否更新，同意则下载安装包（显示下载进度）并打开安装。
 * 检查完成后（无论有无新版本、是否更新、是否出错）执行 afterCheck。
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";

	public static void check(Context context, int progressDrawable) {
		check(context, null, progressDrawable);
	}

	public static void check(final Context context, final DialogAction afterCheck, int progressDrawable) {
		new ProgressExecutor<AppVersion>(context, progressDrawable) {
			@Override
			public AppVersion execute() throws Exception {
				return ClientFactory.createService(UpdateService.class).getNewestVersion(context.getPackageName());
			}

			@Override
			public void doResult(AppVersion v) {
				int cur = currentVersionCode(context);
				if (v != null && v.getVersionCode() > cur) {
					askUpdate(context, v, afterCheck);
				} else {
					runAfter(afterCheck);
				}
			}

			@Override
			public void doException(Exception ex) {
				Log.w(TAG, "version check failed: " + ex.getMessage());
				runAfter(afterCheck);
			}
		}.start();
	}

	private static void runAfter(DialogAction afterCheck) {
		if (afterCheck != null) {
			afterCheck.action();
		}
	}

	static int currentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private static void askUpdate(final Context context, final AppVersion v, final DialogAction afterCheck) {
		String msg = "发现新版本 " + (v.getVersionName() != null ? v.getVersionName() : String.valueOf(v.getVersionCode()));
		if (v.getDescription() != null && v.getDescription().length() > 0) {
			msg += "\n" + v.getDescription();
		}
		msg += "\n是否现在更新？";
		Dialog d = DialogUtils.showConfirmDialog(context, "版本更新", msg, new DialogAction() {
			@Override
			public boolean action() {
				download(context, v, afterCheck);
				return true;
			}
		}, new DialogAction() {
			@Override
			public boolean action() {
				runAfter(afterCheck);
				return true;
			}
		});
		if (d == null) {
			// 没有窗口可询问时不更新
			runAfter(afterCheck);
		}
	}

	private static String apkAddress(String apkUrl) {
		if (apkUrl == null) {
			return null;
		}
		if (apkUrl.startsWith("http://") || apkUrl.startsWith("https://")) {
			return apkUrl;
		}
		String base = ParamProviderFactory.getParamProvider().getAppURL();
		if (base == null) {
			return null;
		}
		if (base.endsWith("/") && apkUrl.startsWith("/")) {
			return base + apkUrl.substring(1);
		}
		return base.endsWith("/") || apkUrl.startsWith("/") ? base + apkUrl : base + "/" + apkUrl;
	}

	private static void download(final Context context, final AppVersion v, final DialogAction afterCheck) {
		final Handler ui = new Handler(Looper.getMainLooper());
		final Dialog dlg = new Dialog(context, com.dortavo.R.style.MyDialog);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(com.dortavo.R.layout.new_version_download_apk_dialog);
		dlg.setCancelable(false);
		final ProgressBar bar = (ProgressBar) dlg.findViewById(com.dortavo.R.id.progress);
		final TextView tvNumber = (TextView) dlg.findViewById(com.dortavo.R.id.progress_number);
		final TextView tvPercent = (TextView) dlg.findViewById(com.dortavo.R.id.progress_percent);
		if (bar != null) {
			bar.setMax(100);
		}
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			try {
				dlg.show();
			} catch (Exception e) {
				Log.w(TAG, "download dialog not shown", e);
			}
		}
		final String address = apkAddress(v.getApkUrl());
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = null;
				Exception err = null;
				try {
					if (address == null) {
						throw new Exception("没有安装包地址");
					}
					File dir = new File(ClientLoginUser.getCurDir(), "update");
					dir.mkdirs();
					apk = new File(dir, "app-" + v.getVersionCode() + ".apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					InputStream in = null;
					OutputStream out = null;
					try {
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(60000);
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new Exception("下载失败，服务器应答 " + conn.getResponseCode());
						}
						final long total = conn.getContentLength();
						in = conn.getInputStream();
						out = new FileOutputStream(apk);
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							final long d = done;
							ui.post(new Runnable() {
								@Override
								public void run() {
									int pct = total > 0 ? (int) (d * 100 / total) : 0;
									if (bar != null) {
										bar.setProgress(pct);
									}
									if (tvNumber != null) {
										tvNumber.setText((d / 1024) + "K/" + (total > 0 ? (total / 1024) + "K" : "?"));
									}
									if (tvPercent != null) {
										tvPercent.setText(pct + "%");
									}
								}
							});
						}
					} finally {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
						conn.disconnect();
					}
				} catch (Exception e) {
					err = e;
				}
				final File file = apk;
				final Exception error = err;
				ui.post(new Runnable() {
					@Override
					public void run() {
						try {
							dlg.dismiss();
						} catch (Exception e) {
							// 窗口已关闭
						}
						if (error != null) {
							Log.w(TAG, "apk download failed", error);
							DialogUtils.showShortToast(context, "新版本下载失败：" + error.getMessage());
						} else {
							install(context, file);
						}
						runAfter(afterCheck);
					}
				});
			}
		}, "UpdateManager-download").start();
	}

	private static void install(Context context, File apk) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			Log.w(TAG, "installer not started", e);
			DialogUtils.showShortToast(context, "无法打开安装程序：" + apk.getAbsolutePath());
		}
	}
}
