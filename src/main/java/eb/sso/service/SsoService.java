package eb.sso.service;

/**
 * 单点登录服务（远程）。
 */
public interface SsoService {
	/**
	 * 为当前登录用户（按请求携带的令牌识别）生成打开 url 的单点登录地址：在 url 后附上一次性票据。
	 * appid、param 可为 null。不能生成（未登录、url 为空）时返回 ""。
	 */
	String genSsoUrl(String url, String appid, String param) throws Exception;
}
