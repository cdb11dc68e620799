package eb.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 常驻后台服务：启动后一直运行（被系统回收后自动重启），记录网络连接状态，使应用进程保持在后台。
 */
public class TestService extends Service {
	private static final String TAG = "TestService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "started, network " + (AndroidUtils.isNetworkConnect(this) ? "connected" : "not connected"));
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "stopped");
		super.onDestroy();
	}
}
