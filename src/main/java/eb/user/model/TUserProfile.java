/*
 * Serializable name/value setting tagged with the app it belongs to; values stay as strings and
 * there are no setters, so each record is fixed once built.
 */
package eb.user.model;

/**
 * 用户的一项个人设置（按应用分组的名/值），登录时随用户一起取回，由各应用解析（如题库的默认科目、学段）。
 */
public class TUserProfile implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String app;
	private String name;
	private String value;

	public TUserProfile() {
	}

	public TUserProfile(String app, String name, String value) {
		this.app = app;
		this.name = name;
		this.value = value;
	}

	/** 所属应用，如 "zntk" */
	public String getApp() {
		return app;
	}

	/** 设置项名，如 "kmh"、"xd" */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
