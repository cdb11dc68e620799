package eb.cache;

import java.util.Map;

/**
 * 服务器缓存服务（远程）：客户端缓存按名称取回服务器端缓存的内容。
 */
public interface CacheService {
	/**
	 * 取回名为 cacheName 的服务器缓存（实现类 implClassName，可为 null）在条件 env 下的全部内容，
	 * 键 → 值，按服务器的顺序（返回 LinkedHashMap）。没有此缓存时抛出异常。
	 */
	Map<Object, Object> load(String cacheName, String implClassName, Map<Object, Object> env) throws Exception;

	/**
	 * 系统参数：键为 "应用|平台|参数名"（如 "im|app|domain"），值为参数值。
	 */
	Map<String, String> loadSysparams() throws Exception;
}
