/*
 * Serializable account record filled only by its constructor, with no setters; uty is a boxed
 * Short, so it can be null, and the token travels with the record.
 */
package eb.user.model;

/**
 * 登录账号：用户号、姓名、用户类型 uty（学生/教师/家长/教育局，取值见 userParam Constants）和本次登录的令牌。
 */
public class TUser implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String name;
	private Short uty;
	private String token;

	public TUser() {
	}

	public TUser(String userid, String name, Short uty, String token) {
		this.userid = userid;
		this.name = name;
		this.uty = uty;
		this.token = token;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public Short getUty() {
		return uty;
	}

	public String getToken() {
		return token;
	}
}
