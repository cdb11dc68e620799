/*
 * Serializable bundle of the login result: the account, a role object typed as Object, and the
 * profile list. The id and name getters return null when no account is held instead of failing.
 */
package eb.user.model;

import java.util.List;

/**
 * 登录成功后客户端持有的用户：账号 TUser、角色对象（Student/TTeacher/Parent/JyjUser）和个人设置。
 */
public class ClientUser implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private TUser user;
	private Object userObject;
	private List<TUserProfile> vProfile;

	public ClientUser(TUser user, Object userObject, List<TUserProfile> vProfile) {
		this.user = user;
		this.userObject = userObject;
		this.vProfile = vProfile;
	}

	public String getUserid() {
		return user != null ? user.getUserid() : null;
	}

	public String getUserName() {
		return user != null ? user.getName() : null;
	}

	public TUser getUser() {
		return user;
	}

	/** 角色对象：学生 Student、教师 TTeacher、家长 Parent 或教育局用户 JyjUser */
	public Object getUserObject() {
		return userObject;
	}

	public List<TUserProfile> getvProfile() {
		return vProfile;
	}
}
