package com.dortavo.znts.tsxl.shared.model;

import java.sql.Timestamp;

/**
 * An error type (错误类型) of a subject, standard or defined by the student.
 */
public class Ts_Cwlx implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp cjsj;
	private String id;
	private String mc;

	public Ts_Cwlx() {
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public String getId() {
		return id;
	}

	public String getMc() {
		return mc;
	}
}
