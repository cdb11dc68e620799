/*
 * Toasts and alert dialogs that any thread may call. Off the main thread the work is posted to a
 * main-looper Handler and the dialog methods return null. Toasts use the toast_view layout and
 * fall back to a plain toast when that fails. Dialogs without a live Activity turn into a long
 * toast. Buttons dismiss the dialog, then run their DialogAction and ignore its result. The log
 * wrappers turn a null message into the text "null".
 */
package eb.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示工具：自定义样式的 Toast、消息框、确认框（按钮执行 DialogAction），以及日志。
 * 可在任意线程调用，界面操作都转到主线程执行（非主线程调用时对话框返回 null）。
 */
public class DialogUtils {
	private static final String TAG = "eb";
	private static Handler mainHandler;

	/**
	 * Built lazily under the class lock, so only one Handler is ever created.
	 */
	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static boolean onMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void showShortToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, final String msg, final int duration) {
		// A null context falls back to the application. The message is logged even when there is
		// no context and nothing can be shown.
		final Context ctx = context != null ? context : EBApplication.app;
		Log.i(TAG, "toast: " + msg);
		if (ctx == null) {
			return;
		}
		if (!onMainThread()) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					makeToast(ctx, msg, duration);
				}
			});
			return;
		}
		makeToast(ctx, msg, duration);
	}

	private static void makeToast(Context ctx, String msg, int duration) {
		try {
			// Any failure here, including the exception thrown for a missing TextView, ends in the
			// catch, which shows a standard toast.
			View v = LayoutInflater.from(ctx).inflate(com.dortavo.R.layout.toast_view, null);
			TextView tv = (TextView) v.findViewById(com.dortavo.R.id.tv_message_toast);
			if (tv == null) {
				throw new IllegalStateException("toast_view has no tv_message_toast");
			}
			tv.setText(msg);
			// The application context is used when there is one, so the toast is not tied to the
			// calling Activity.
			Toast t = Toast.makeText(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx, msg,
					duration);
			t.setView(v);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} catch (Exception e) {
			Toast.makeText(ctx, msg, duration).show();
		}
	}

	/** 提示消息框，只有“确定”按钮 */
	public static Dialog showMessageDialog(Context context, String msg) {
		return showDialog(context, "提示", msg, null, null, false);
	}

	/** 显示异常的消息 */
	public static Dialog showMessageDialog(Context context, Exception ex) {
		showELog(TAG, "error", ex);
		return showDialog(context, "错误", errorMessage(ex), null, null, false);
	}

	/** 消息框，按“确定”后执行 action */
	public static Dialog showMessageDialog(Context context, String title, String msg, DialogAction action) {
		return showDialog(context, title, msg, action, null, false);
	}

	/** 确认框：“确定”执行 ok，“取消”执行 cancel（可为 null） */
	public static Dialog showConfirmDialog(Context context, String title, String msg, DialogAction ok) {
		return showDialog(context, title, msg, ok, null, true);
	}

	public static Dialog showConfirmDialog(Context context, String title, String msg, DialogAction ok,
			DialogAction cancel) {
		return showDialog(context, title, msg, ok, cancel, true);
	}

	/** 异常的可读消息：异常消息，没有时用类名 */
	static String errorMessage(Throwable ex) {
		if (ex == null) {
			return "未知错误";
		}
		Throwable t = ex;
		// Walks the cause chain until it finds a message, stopping at a cause that points to
		// itself. A wrapper with no message around an exception saying "timeout" gives "timeout".
		// With no message anywhere, the innermost class's simple name is used.
		while (t.getMessage() == null && t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
	}

	private static Dialog showDialog(final Context context, final String title, final String msg,
			final DialogAction ok, final DialogAction cancel, final boolean confirm) {
		if (!onMainThread()) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					// The posted call runs on the main thread, so the dialog it builds never
					// reaches the caller.
					showDialog(context, title, msg, ok, cancel, confirm);
				}
			});
			return null;
		}
		// When a toast is shown instead, neither ok nor cancel ever runs.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			// 没有可依附的窗口时改用 Toast 提示
			showLongToast(context, msg);
			return null;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title);
		b.setMessage(msg);
		// Confirm dialogs cannot be closed with back or an outside tap, so a button must be
		// pressed. Message dialogs can be closed that way, and then ok does not run.
		b.setCancelable(!confirm);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (ok != null) {
					ok.action();
				}
			}
		});
		if (confirm) {
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (cancel != null) {
						cancel.action();
					}
				}
			});
		}
		AlertDialog d = b.create();
		d.show();
		return d;
	}

	public static void showILog(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void showDLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void showDLog(String tag, String msg, Exception e) {
		Log.d(tag, String.valueOf(msg), e);
	}

	public static void showELog(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void showELog(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
