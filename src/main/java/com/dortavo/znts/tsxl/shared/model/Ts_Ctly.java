package com.dortavo.znts.tsxl.shared.model;

import java.sql.Timestamp;

/**
 * A source of wrong answers (错题来源), standard or defined by the student.
 */
public class Ts_Ctly implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp cjsj;
	private String id;
	private String mc;

	public Ts_Ctly() {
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
