package com.dortavo.oa.im.entity;

import java.util.List;

/**
 * An OA process instance: its type (pid), the filled-in form (formval, JSON) and its flow steps.
 */
public class OAProcessInst implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<OAProcessInstFlow> flowList;
	private String formval;
	private String id;
	private String pid;

	public OAProcessInst() {
	}

	public List<OAProcessInstFlow> getFlowList() {
		return flowList;
	}

	public String getFormval() {
		return formval;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}
}
