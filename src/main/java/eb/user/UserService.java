package eb.user;

/**
 * 用户账号服务（远程）。
 */
public interface UserService {
	/**
	 * 校验密码后修改用户的手机号和电子邮箱（空串表示不修改该项）；返回修改的记录数，密码错误返回 0。
	 */
	int changeMobileEmail(String userid, String pwd, String mobile, String email) throws Exception;

	/**
	 * 校验旧密码后改为新密码；返回修改的记录数（1 成功），旧密码错误返回 0。
	 */
	int changePassword(String userid, String oldPwd, String newPwd) throws Exception;
}
