/*
 * Supplies onFailure for callbacks: logs the error as a warning and shows a short toast.
 */
package eb.android;

import android.content.Context;
import android.util.Log;

import eb.pub.Callback;

/**
 * 默认失败处理的回调：失败时在 context 上提示原因（context 为 null 时只记日志）。
 */
public abstract class DefaultCallback<T> extends Callback<T> {
	private final Context dcContext;

	public DefaultCallback(Context context) {
		this.dcContext = context;
	}

	@Override
	public void onFailure(Throwable caught) {
		Log.w("DefaultCallback", "failed", caught);
		if (dcContext != null) {
			// A null throwable, or one without a message, shows the generic failure text.
			DialogUtils.showShortToast(dcContext, caught != null && caught.getMessage() != null ? caught.getMessage() : "操作失败");
		}
	}
}
