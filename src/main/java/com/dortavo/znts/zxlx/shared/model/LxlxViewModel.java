package com.dortavo.znts.zxlx.shared.model;

import eb.dao.paging.PagingRowSet;

/**
 * A started practice: the student's result id and the paper's questions.
 */
public class LxlxViewModel implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String cjid;
	private PagingRowSet prs;

	public LxlxViewModel() {
	}

	public String getCjid() {
		return cjid;
	}

	public PagingRowSet getPrs() {
		return prs;
	}
}
