package eb.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import eb.android.view.DefaultProgressDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务：start() 后在后台线程执行 execute()，完成后在主线程回调 doResult（成功）或
 * doException（出错）。给了 Context（Activity）时执行期间显示等待框；Context 为 null 则不显示。
 * doException 默认弹出错误消息（无窗口时 Toast）。
 */
public abstract class ProgressExecutor<T> {
	private static final String LOG_TAG = "ProgressExecutor";
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		private int n;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ProgressExecutor-" + (++n));
			t.setDaemon(true);
			return t;
		}
	});
	private static Handler uiHandler;

	private final Context peContext;
	private final boolean peCancelable;
	private final int peDrawable;
	private DefaultProgressDialog peDialog;

	public ProgressExecutor(Context context) {
		this(context, true, 0);
	}

	public ProgressExecutor(Context context, int progressDrawable) {
		this(context, true, progressDrawable);
	}

	/**
	 * @param cancelable 等待框能否用返回键取消（取消只关闭等待框，任务照常完成并回调）
	 */
	public ProgressExecutor(Context context, boolean cancelable, int progressDrawable) {
		this.peContext = context;
		this.peCancelable = cancelable;
		this.peDrawable = progressDrawable;
	}

	/** 构造时给的 Context（可为 null） */
	public Context getContext() {
		return peContext;
	}

	/** 在后台线程执行，返回值交给 doResult */
	public abstract T execute() throws Exception;

	/** 主线程：execute 正常完成 */
	public void doResult(T result) {
	}

	/** 主线程：execute 抛出异常。默认显示错误消息。 */
	public void doException(Exception ex) {
		Log.e(LOG_TAG, "execute failed", ex);
		if (peContext != null) {
			DialogUtils.showMessageDialog(peContext, ex);
		} else {
			DialogUtils.showShortToast(EBApplication.app, DialogUtils.errorMessage(ex));
		}
	}

	private static synchronized Handler ui() {
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		return uiHandler;
	}

	/** 开始执行 */
	public void start() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			peShowDialog();
		} else {
			ui().post(new Runnable() {
				@Override
				public void run() {
					peShowDialog();
				}
			});
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				T r = null;
				Exception err = null;
				try {
					r = execute();
				} catch (Exception e) {
					err = e;
				} catch (Throwable t) {
					err = new Exception(t.getMessage() != null ? t.getMessage() : t.toString(), t);
				}
				final T result = r;
				final Exception error = err;
				ui().post(new Runnable() {
					@Override
					public void run() {
						peDismissDialog();
						if (error != null) {
							doException(error);
						} else {
							doResult(result);
						}
					}
				});
			}
		});
	}

	private void peShowDialog() {
		if (!(peContext instanceof Activity) || ((Activity) peContext).isFinishing()) {
			return;
		}
		try {
			peDialog = new DefaultProgressDialog(peContext, peDrawable, peCancelable);
			peDialog.show();
		} catch (Exception e) {
			Log.w(LOG_TAG, "progress dialog not shown", e);
			peDialog = null;
		}
	}

	private void peDismissDialog() {
		if (peDialog != null) {
			try {
				if (peDialog.isShowing()) {
					peDialog.dismiss();
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "progress dialog not dismissed", e);
			}
			peDialog = null;
		}
	}
}
