package com.dortavo.oa.im.entity;

/**
 * One step (审批流转) of an OA process instance: who created it, who approves it and the outcome.
 */
public class OAProcessInstFlow implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** spjg: not yet handled (the screens show "--"); any other value means confirmed (已确认) */
	public static final int SPJG_WCL = 0;

	private String id;
	/** 创建人 (user id) */
	private String cjr;
	/** 审批人 (user id) */
	private String spr;
	/** 审批结果, see {@link #SPJG_WCL} */
	private int spjg;

	public OAProcessInstFlow() {
	}

	public String getCjr() {
		return cjr;
	}

	public String getId() {
		return id;
	}

	public int getSpjg() {
		return spjg;
	}

	public String getSpr() {
		return spr;
	}

}
