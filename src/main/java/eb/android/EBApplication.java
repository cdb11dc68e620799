package eb.android;

import android.app.Application;

/**
 * 框架的 Application 基类：创建时记下自身，供没有 Context 的地方（缓存、数据库、参数）使用。
 */
public class EBApplication extends Application {

	/** 当前应用，onCreate 后有效 */
	public static EBApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
}
