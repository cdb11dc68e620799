/*
 * Forwards either of two broadcast actions to one settable callback, ignoring other actions and
 * doing nothing while no callback is set.
 */
package com.dortavo.yxx.android.ts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TsFinishReceiver extends BroadcastReceiver {
	private TsFinishCallBack callBack;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent.getAction().equals("com.txx.tsxxb.uoloadsj") || intent
				.getAction().equals("com.txx.tsxxb.uoloadzgtzt"))
				&& callBack != null) {
			callBack.onFinish();
		}
	}

	public TsFinishReceiver.TsFinishCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(TsFinishReceiver.TsFinishCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Implemented by the listening screen; onFinish runs once per matching broadcast.
	 */
	public interface TsFinishCallBack {
		public void onFinish();
	}
}
