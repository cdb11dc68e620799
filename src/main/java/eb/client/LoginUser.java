package eb.client;

/**
 * 登录用户的静态入口：会话状态来自 ClientLoginUser，角色判断与取角色对象来自应用的 LoginUser。
 */
public class LoginUser extends com.dortavo.yxx.android.main.LoginUser {

	/** 角色名：学生、教师、家长、教育局；未登录或未知类型为 "" */
	public static String getRole() {
		if (isStudent()) {
			return "学生";
		}
		if (isTeacher()) {
			return "教师";
		}
		if (isParent()) {
			return "家长";
		}
		if (isJyjUser()) {
			return "教育局";
		}
		return "";
	}
}
