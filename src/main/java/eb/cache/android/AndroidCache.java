package eb.cache.android;

import android.util.Log;

import eb.cache.CacheService;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客户端缓存：服务器端某个命名缓存在本机的副本。refresh() 从服务器取回全部内容（条件由 getEnv() 给出，
 * 默认含当前用户号）；取值时若从未取过则先自动取一次（失败则为空，直到下次 refresh）。每个子类一个实例，用 getCache(子类) 取得。
 */
public abstract class AndroidCache<K, V> implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final Map<Class<?>, AndroidCache<?, ?>> caches = new HashMap<Class<?>, AndroidCache<?, ?>>();

	private final String serverCacheName;
	private transient Map<K, V> data = new LinkedHashMap<K, V>();
	private transient boolean loaded;
	/** 已自动取过一次（失败后不再自动重试，等显式 refresh） */
	private transient boolean autoTried;

	protected AndroidCache(String serverCacheName) {
		this.serverCacheName = serverCacheName;
	}

	/** 取某缓存类的唯一实例 */
	@SuppressWarnings("unchecked")
	protected static <C> C getCache(Class<C> cacheClass) {
		synchronized (caches) {
			AndroidCache<?, ?> c = caches.get(cacheClass);
			if (c == null) {
				try {
					c = (AndroidCache<?, ?>) cacheClass.newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("cannot create cache " + cacheClass.getName(), e);
				}
				caches.put(cacheClass, c);
			}
			return (C) c;
		}
	}

	/** 服务器端缓存的实现类名，null 表示按名称查找 */
	protected String getImplClassName() {
		return null;
	}

	/** 取数条件，默认含当前用户号 userid；子类可加入更多条件 */
	protected Map<?, ?> getEnv() {
		Map<Object, Object> env = new HashMap<Object, Object>();
		String userid = ClientLoginUser.getUserid();
		if (userid != null) {
			env.put("userid", userid);
		}
		return env;
	}

	/** 从服务器重新取回全部内容（远程调用，应在后台线程执行） */
	@SuppressWarnings("unchecked")
	public void refresh() throws Exception {
		Map<Object, Object> env = new HashMap<Object, Object>();
		Map<?, ?> conditions = getEnv();
		if (conditions != null) {
			env.putAll(conditions);
		}
		Map<Object, Object> m = ClientFactory.createService(CacheService.class).load(serverCacheName,
				getImplClassName(), env);
		Map<K, V> d = new LinkedHashMap<K, V>();
		if (m != null) {
			for (Map.Entry<Object, Object> en : m.entrySet()) {
				d.put((K) en.getKey(), (V) en.getValue());
			}
		}
		synchronized (this) {
			data = d;
			loaded = true;
		}
	}

	private Map<K, V> data() {
		if (!loaded && !autoTried) {
			autoTried = true;
			try {
				refresh();
			} catch (Exception e) {
				Log.w("AndroidCache", "load " + serverCacheName + " failed: " + e.getMessage());
			}
		}
		synchronized (this) {
			return data;
		}
	}

	/** 已取回的键（不触发远程调用；未取回时为空） */
	public synchronized Set<K> keys() {
		return Collections.unmodifiableSet(data.keySet());
	}

	public V get(K key) {
		return data().get(key);
	}

	/** 全部值 */
	public List<V> values() {
		return new ArrayList<V>(data().values());
	}

	/** 全部值，按服务器给出的顺序 */
	public List<V> sequenceValues() {
		return values();
	}
}
