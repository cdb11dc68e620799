package com.dortavo.znpc.userParam.shared;

/**
 * User types (uty) of the platform's users, as the login answer's user row carries them.
 */
public class Constants {

	/** 学生 */
	public static final short UTY_XS = 1;
	/** 教师 */
	public static final short UTY_JS = 2;
	/** 家长 */
	public static final short UTY_JZ = 3;
	/** 教育局用户 */
	public static final short UTY_JYJ = 4;

	private Constants() {
	}
}
