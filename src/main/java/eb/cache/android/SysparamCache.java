package eb.cache.android;

import android.util.Log;

import eb.cache.CacheService;
import eb.client.ClientFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统参数缓存：登录后从服务器取回全部系统参数，留在内存中按 (应用, 平台, 参数名) 取值。
 */
public class SysparamCache {

	public static final SysparamCache cache = new SysparamCache();

	private Map<String, String> values;

	/** 从服务器重新取回（远程调用，应在后台线程执行） */
	public void refresh() throws Exception {
		Map<String, String> m = ClientFactory.createService(CacheService.class).loadSysparams();
		synchronized (this) {
			values = m != null ? new HashMap<String, String>(m) : new HashMap<String, String>();
		}
	}

	/** 参数值，没有此参数时为 null；尚未取回时先取一次（取不到则在下次 refresh 前都为 null） */
	public String getValue(String app, String platform, String key) {
		Map<String, String> m;
		synchronized (this) {
			m = values;
		}
		if (m == null) {
			try {
				refresh();
			} catch (Exception e) {
				// 取不到时先当作没有参数，下次 refresh（登录时）再取
				Log.w("SysparamCache", "load failed: " + e.getMessage());
				synchronized (this) {
					if (values == null) {
						values = new HashMap<String, String>();
					}
				}
			}
			synchronized (this) {
				m = values;
			}
		}
		return m.get(app + "|" + platform + "|" + key);
	}
}
