package eb.user;

import eb.user.model.ClientUser;

/**
 * 登录服务（远程）。
 */
public interface LoginService {
	/**
	 * 用账号和密码登录，返回登录用户（含新令牌）。账号不存在或密码错误时抛出异常，消息为 "用户名或密码错误"。
	 */
	ClientUser login(String userid, String pwd) throws Exception;

	/**
	 * 为当前登录用户（按请求携带的令牌识别）生成一个供其他应用单点登录的一次性令牌；appid 可为 null。
	 */
	String createRpcSsoLogin(String appid) throws Exception;
}
