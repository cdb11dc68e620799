/*
 * Process names for the student app, the teacher app and the IM service, kept as shared string
 * constants.
 */
package com.dortavo.yxx.android.common;

public class Constants {
	/**
	 * 云校讯应用的进程名称
	 */
	public static final String APP_PROCESS_NAME = "com.dortavo.yxx.android";
	public static final String APP_PROCESS_NAME_TEACHER = "com.dortavo.yxx.bxbs.teacher";
	/**
	 * IM服务的进程名称
	 */
	public static final String IM_SERVICE_PROCESS_NAME = "com.dortavo.jsxx.imc.android.IMService";
}
